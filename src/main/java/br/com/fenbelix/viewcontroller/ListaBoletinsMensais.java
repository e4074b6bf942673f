/*
 * Lists the monthly bulletins and routes the user from them to their matérias, searches, login and
 * Wi-Fi settings. onCreate inflates the layout, builds the business objects, then starts the
 * Loader, which either reads stored bulletins or downloads them as JSON from a remote server,
 * saves them and records the update time. The Loader fills the shared boletinsMensais list and
 * bAdapter off the UI thread and attaches the adapter in onPostExecute, so positions in the click
 * handler index the same list the adapter shows. Before opening a bulletin's matérias the screen
 * checks whether its julgados are stored and what connection exists, asking through one reusable
 * Dialog field.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimMensalNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.BoletimMensalAdapter;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class ListaBoletinsMensais extends FragmentActivity {

	private BoletimMensalNegocio boletimMensalNegocio;
	private JulgadoNegocio julgadoNegocio;
	private AppPropertiesNegocio appPropertiesNegocio;
	private BoletimMensalAdapter bAdapter;
	private List<BoletimMensal> boletinsMensais;
	private ListView listView;
	private CustomProgressDialog pd;
	private Loader loader;
	private String json;
	private Intent intent;
	private String urlString;
	private AppProperties appProperties;
	private HttpClient httpclient;
	private Gson gson;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private Boolean boletinsJaBaixados, isAtualizarComServer,
			julgadosJaBaixados;
	private Dialog dialog;
	private Sessao sessao;

	/**
	 * initViews must run before init because init attaches the click listener to listView, and
	 * initObjects before init because it creates the Loader that init executes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initObjects();
		init();
	}

	private void init() {
		// An AsyncTask can be executed only once, so the Loader built in initObjects is started
		// here a single time per activity instance.
		loader.execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				BoletimMensal b = boletinsMensais
						.get(position);
				// Set immediately before validateConectionForToListMateria reads it, since that
				// method unboxes this field and relies on the value for the clicked bulletin.
				julgadosJaBaixados = julgadoNegocio
						.julgadosMensaisJaBaixados(b);
				validateConectionForToListMateria(b);

			}
		});
	}

	private void initObjects() {
		httpclient = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		sessao = Sessao.getInstance(ListaBoletinsMensais.this);
		boletinsMensais = new ArrayList<BoletimMensal>();
		try {
			boletimMensalNegocio = BoletimMensalNegocio
					.getInstance(ListaBoletinsMensais.this);
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			appPropertiesNegocio = AppPropertiesNegocio
					.getInstance(ListaBoletinsMensais.this);
			appProperties = appPropertiesNegocio.buscar();
			// When no properties row is stored a fresh AppProperties is used, so conectToServer
			// can still set the update date on it and save it.
			if (appProperties == null) {
				appProperties = new AppProperties();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		loader = new Loader(ListaBoletinsMensais.this);
	}

	private void initViews() {
		setContentView(R.layout.tela_lista_boletins_semanais);
		listView = (ListView) findViewById(R.id.listBoletinsSemanais);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK needs API 11, hence the target annotation; with NEW_TASK it clears
	 * the back stack so the bulletin-type screen becomes the only activity.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(@SuppressWarnings("unused") View v) {
		intent = new Intent(ListaBoletinsMensais.this,
				TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	public void toInfo(@SuppressWarnings("unused") View v) {

		intent = new Intent(ListaBoletinsMensais.this, TelaInfo.class);
		startActivity(intent);

	}

	/**
	 * Stored julgados open without any network; otherwise Wi-Fi opens directly, any other
	 * connection asks before using mobile data, and no connection offers the Wi-Fi settings.
	 */
	private void validateConectionForToListMateria(BoletimMensal b) {
		if (julgadosJaBaixados) {
			toMateriasBoletimMensal(b);
		} else {
			if (AppPropertiesNegocio.temInternet()) {
				if (AppPropertiesNegocio.conectadoWIFI()) {
					toMateriasBoletimMensal(b);
				} else {
					dialog3GForMaterias("Essa ação poderá realizar um download no servidor Nortedados, o que implicará em consumo do serviço de dados! Deseja continuar?",b);
				}
			} else {
				dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
			}
		}

	}

	/**
	 * Confirming opens the matérias and also finishes this list, so going back from them does not
	 * return to this screen.
	 */
	public void dialog3GForMaterias(String mensagem, final BoletimMensal b) {
		dialog = new Dialog(ListaBoletinsMensais.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		// if button is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMateriasBoletimMensal(b);
				finish();
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void toMateriasBoletimMensal(BoletimMensal b) {
		intent = new Intent(getBaseContext(), ListaMateriasBoletimMensal.class);
		intent.putExtra("boletim", b);
		startActivity(intent);
	}

	public void irBusca(@SuppressWarnings("unused") View view) {
		toBusca();
	}

	public void toBusca() {

		intent = new Intent(ListaBoletinsMensais.this,
				TelaBuscaRefinadaMensal.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();

	}

	/**
	 * Uses the same confirmation layout as dialog3GForMaterias, but confirming goes to the refined
	 * monthly search instead.
	 */
	public void dialog3G(String mensagem) {
		dialog = new Dialog(ListaBoletinsMensais.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		// if button is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toBusca();
				finish();
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/* -----------------------Metodos para os botoes----------------- */

	@SuppressWarnings("unused")
	public void voltar(View v) {
		finish();
	}

	/* ------------------- metodos para geração de dialog --------------- */

	public void dialogLogar() {
		dialog = new Dialog(ListaBoletinsMensais.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		// if button is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before irLogin because irLogin may build a Wi-Fi dialog into the same
				// dialog field; in the reverse order that new dialog would be the one dismissed.
				dialog.dismiss();
				irLogin(v);
			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Confirming opens the system Wi-Fi settings screen on top of this activity, which stays open
	 * underneath.
	 */
	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(ListaBoletinsMensais.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		// if button is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void irLogin(View view) {
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(ListaBoletinsMensais.this, LoginActivity.class);
			startActivity(intent);
		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	/**
	 * The advanced search opens only for an active session user; anyone else gets the login
	 * prompt.
	 */
	public void toBuscaAvancada(@SuppressWarnings("unused") View v) {
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(ListaBoletinsMensais.this,
					TelaBuscaAvancada.class);
			startActivity(intent);
		}
		else {
			dialogLogar();
		}

	}

	// Loader
	public class Loader extends AsyncTask<String, String, List<BoletimMensal>> {

		private Context context;

		public Loader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Built here on the UI thread so the dialog's Handler belongs to the main looper;
			// being non-cancelable, the back key cannot close it before onPostExecute does.
			pd = new CustomProgressDialog(context, "Por favor aguarde!",
					"Buscando o conteúdo...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Only the first published value is used; it replaces the dialog's message line and
			// keeps the title.
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected List<BoletimMensal> doInBackground(
				@SuppressWarnings("unused") String... params) {

			// Stays null on the download path, which does no harm because onPostExecute attaches
			// bAdapter and ignores the returned result.
			List<BoletimMensal> list = null;
			boletinsJaBaixados = boletimMensalNegocio.boletinsJaBaixados();
			isAtualizarComServer = appPropertiesNegocio
					.isAtualizarBoletinsMensais();
			// Use the local copy unless an update from the server is due
			if (boletinsJaBaixados && !isAtualizarComServer) {
				// Worked case: bulletins stored and no update due reads them from the database and
				// never touches the network; if either test fails, the server is tried first.
				boletinsMensais = boletimMensalNegocio.buscarTodos();
				publishProgress("organizando conteúdo...");
				montarLista();
				list = boletinsMensais;
			} else {
				try {
					conectToServer();
					publishProgress("organizando conteúdo...");

					montarLista();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
					// toda falha do download chega aqui: mostra os boletins guardados
					boletinsMensais = boletimMensalNegocio.buscarTodos();
					montarLista();
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				}
				catch (Exception e) {
				}
			}

			return list;
		}

		/**
		 * Runs on the background thread and only prepares bAdapter over the current
		 * boletinsMensais; the adapter is attached to the list view later, in onPostExecute on the
		 * UI thread.
		 */
		private void montarLista() {
			// Create the adapter to convert the array to views
			bAdapter = new BoletimMensalAdapter(context, boletinsMensais);
			// Find the ListView the adapter will be attached to
			listView = (ListView) findViewById(R.id.listBoletinsSemanais);
		}

		/**
		 * Failures of any kind inside, such as a failed request, a JSON parse error, a database
		 * error or an interrupted sleep, are logged and rethrown as ConnectTimeoutException.
		 */
		private void conectToServer() throws ConnectTimeoutException, SocketTimeoutException {
			urlString = "http://www.nortedados.example/rest/boletim-mensal/listar-todos-boletins-mensais";
			httpget = new HttpGet(urlString);
			try {
				response = httpclient.execute(httpget);
				entity = response.getEntity();
				// Waits one second after the response arrives before reading the body; an
				// interruption here is handled like any other failure.
				Thread.sleep(1000);
				if (entity != null) {
					instream = entity.getContent();
					json = getStringFromInputStream(instream);
					instream.close();
					// The downloaded list replaces boletinsMensais and is passed to addList even
					// when empty; only a non-empty result stamps the last-update date, so an empty
					// reply leaves the stored date unchanged.
					boletinsMensais = deserializar(json);
					boletimMensalNegocio.addList(boletinsMensais);
					if (boletinsMensais != null && boletinsMensais.size() > 0) {
						appProperties
								.setDataUltimaAtualizacaoTodosBoletimMensal(Uteis
										.converterDataToLong(new Date()));
						appPropertiesNegocio
								.incluirOuAtualizar(appProperties);
					}
				}
			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			}
		}

		@Override
		protected void onPostExecute(@SuppressWarnings("unused") List<BoletimMensal> result) {
			// Runs on the UI thread after doInBackground and attaches whichever adapter
			// montarLista last built; pd is null-checked before being dismissed.
			listView.setAdapter(bAdapter);
			if (pd != null)
				pd.dismiss();
		}

		/**
		 * Parses a JSON array of bulletins; Arrays.asList returns a fixed-size list backed by that
		 * array, so items cannot later be added to or removed from boletinsMensais.
		 */
		private List<BoletimMensal> deserializar(String json) {
			return Arrays.asList(gson.fromJson(json,
					BoletimMensal[].class));
		}

		/**
		 * Reads the body line by line and joins the lines without separators, which JSON tolerates
		 * because line breaks may only fall between tokens; on an IOException it returns what was
		 * read so far, and closing the reader also closes the stream.
		 */
		private String getStringFromInputStream(InputStream is) {

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();
			String inputStr = null;
			try {
				br = new BufferedReader(new InputStreamReader(is));
				while ((inputStr = br.readLine()) != null)
					sb.append(inputStr);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return sb.toString();

		}
	}
}
