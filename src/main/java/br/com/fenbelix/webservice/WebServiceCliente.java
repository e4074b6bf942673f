/*
 * Posts JSON bodies through the shared HttpClient and reports the outcome as two strings instead
 * of throwing.
 */
package br.com.fenbelix.webservice;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Envia JSON ao servidor REST.
 */
public class WebServiceCliente {

	/**
	 * Envia o json por POST e devolve {código de status, corpo da resposta}; numa falha de rede,
	 * {"0", mensagem do erro}.
	 */
	public String[] post(String url, String json) {
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entity = new StringEntity(json, "UTF-8");
			// Set after the UTF-8 entity is built, this replaces the entity's default text content
			// type.
			entity.setContentType("application/json");
			httpPost.setEntity(entity);
			HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(httpPost);
			String corpo = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Error statuses come back too, for example {"404", body}, so callers must compare the
			// first string.
			return new String[] { String.valueOf(response.getStatusLine().getStatusCode()), corpo };
		} catch (Exception e) {
			Log.e("Erro", "Falha ao acessar Web service", e);
			// "0" is never an HTTP status, so it marks a failure that happened before any answer.
			return new String[] { "0", e.toString() };
		}
	}
}
