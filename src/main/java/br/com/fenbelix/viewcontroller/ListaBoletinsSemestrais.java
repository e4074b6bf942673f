/*
 * Shows the semester bulletins in a list. On creation it starts Loader, which shows a blocking
 * dialog and downloads the full list only when none is stored or the update flag is set. After
 * storing, it stamps the update date and then always reads the rows back from the database. The
 * list and its adapter are set when the task ends, and a tap opens the bulletin's menu under the
 * "Boletim" extra.
 */
package br.com.fenbelix.viewcontroller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemestralNegocio;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.BoletimSemestralAdapter;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Lista os boletins semestrais: os guardados, ou baixados e guardados quando não há nenhum ou já
 * passou um dia, como ListaBoletinsMensais faz com os mensais.
 */
public class ListaBoletinsSemestrais extends FragmentActivity {

	private BoletimSemestralNegocio boletimSemestralNegocio;
	private AppPropertiesNegocio appPropertiesNegocio;
	/**
	 * Filled only in onPostExecute; until then the list has no adapter, so no tap can index into
	 * it.
	 */
	private List<BoletimSemestral> boletinsSemestrais;
	private ListView listView;
	private CustomProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The weekly list layout is reused, which is why its search footer has to be hidden.
		setContentView(R.layout.tela_lista_boletins_semanais);
		listView = (ListView) findViewById(R.id.listBoletinsSemanais);
		// A busca dos semestrais parte do menu de um boletim, não desta lista
		findViewById(R.id.rodapeLupa).setVisibility(View.GONE);
		boletimSemestralNegocio = BoletimSemestralNegocio.getInstance(this);
		appPropertiesNegocio = AppPropertiesNegocio.getInstance(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent(ListaBoletinsSemestrais.this, TelaMenuBoletinsSemestrais.class);
				intent.putExtra("Boletim", boletinsSemestrais.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
			}
		});
		new Loader().execute();
	}

	public void voltar(View v) {
		finish();
	}

	public void toHome(View v) {
		Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// Clearing the task leaves the type selection screen as the only one, so pressing back
		// from there leaves the app.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	public void toInfo(View v) {
		startActivity(new Intent(this, TelaInfo.class));
	}

	public class Loader extends AsyncTask<Void, Void, List<BoletimSemestral>> {

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(ListaBoletinsSemestrais.this, "Por favor aguarde!", "Buscando o conteúdo...");
			// The dialog cannot be cancelled, so the user cannot reach an empty list before the
			// task ends.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected List<BoletimSemestral> doInBackground(Void... params) {
			if (!boletimSemestralNegocio.boletinsJaBaixados() || appPropertiesNegocio.isAtualizarBoletinsSemestrais()) {
				try {
					HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(new HttpGet(
							"http://www.nortedados.example/rest/boletim-semestral/listar-todos-boletins-semestrais"));
					String json = EntityUtils.toString(response.getEntity(), "UTF-8");
					// If Gson yields null, as it does for an empty body, Arrays.asList throws and
					// the catch below handles it.
					List<BoletimSemestral> baixados = Arrays.asList(new Gson().fromJson(json, BoletimSemestral[].class));
					boletimSemestralNegocio.addList(baixados);
					// The date is stamped only when something arrived, so an empty answer leaves
					// the stored date as it was.
					if (baixados.size() > 0) {
						AppProperties appProperties = appPropertiesNegocio.buscar();
						// When there is no properties row yet, a new one is made, and
						// incluirOuAtualizar then inserts it.
						if (appProperties == null) {
							appProperties = new AppProperties();
						}
						appProperties.setDataUltimaAtualizacaoTodosBoletimSemestral(Uteis.converterDataToLong(new Date()));
						appPropertiesNegocio.incluirOuAtualizar(appProperties);
					}
				} catch (Exception e) {
					// Any failure, from the network, parsing or storing, is only logged, and the
					// list still shows what is stored.
					Log.e("Erro", "Falha ao acessar Web service", e);
				}
			}
			// Read from the database even after a download, so the list shows what was stored
			// rather than the raw answer.
			return boletimSemestralNegocio.buscarTodos();
		}

		@Override
		protected void onPostExecute(List<BoletimSemestral> result) {
			boletinsSemestrais = result;
			listView.setAdapter(new BoletimSemestralAdapter(ListaBoletinsSemestrais.this, result));
			pd.dismiss();
		}
	}
}
