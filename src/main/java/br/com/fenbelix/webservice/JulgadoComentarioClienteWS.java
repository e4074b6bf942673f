/*
 * Fetches a judgment's comments on a background task, parses them as a JSON array and inserts
 * those not yet stored.
 */
package br.com.fenbelix.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.negocio.JulgadoComentarioNegocio;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Baixa os comentários de um julgado e os guarda no banco, onde ListaComentarios os lê.
 */
public class JulgadoComentarioClienteWS {

	/**
	 * Kept only so the background thread can reach the DAO.
	 */
	private Context context;

	public JulgadoComentarioClienteWS(Context context) {
		this.context = context;
	}

	/**
	 * Cada chamada roda uma nova tarefa, pois TelaConteudoJulgado chama de novo a cada onResume.
	 */
	public void execute(String url) {
		new Loader().execute(url);
	}

	private class Loader extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			try {
				HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(new HttpGet(urls[0]));
				String json = EntityUtils.toString(response.getEntity(), "UTF-8");
				// An empty body gives a null array, so the loop then throws, and the catch only
				// logs it.
				JulgadoComentario[] comentarios = new Gson().fromJson(json, JulgadoComentario[].class);
				JulgadoComentarioNegocio julgadoComentarioNegocio = JulgadoComentarioNegocio.getInstance(context);
				for (JulgadoComentario comentario : comentarios) {
					// incluirSeNaoExistir skips comments already stored, so repeated calls add no
					// duplicates.
					julgadoComentarioNegocio.incluirSeNaoExistir(comentario);
				}
			} catch (Exception e) {
				// The task has no onPostExecute, so the caller is never told whether the download
				// worked.
				Log.e("Erro", "Falha ao acessar Web service", e);
			}
			return null;
		}
	}
}
