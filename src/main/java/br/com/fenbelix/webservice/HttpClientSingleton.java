/*
 * Builds the shared client lazily on the first request and returns the same instance on every
 * later call.
 */
package br.com.fenbelix.webservice;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient shared by every screen. Its connection manager is thread safe, because several
 * AsyncTasks use it at once.
 */
public class HttpClientSingleton {

	private static HttpClient httpClient;

	/**
	 * synchronized, so two threads asking at the same moment still build only one client.
	 */
	public static synchronized HttpClient getHttpClientInstace() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			// Only plain http on port 80 is registered, so a URL with another scheme has no socket
			// factory.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}
}
