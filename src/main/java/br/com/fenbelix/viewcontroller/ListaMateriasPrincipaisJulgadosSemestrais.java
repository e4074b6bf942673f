/*
 * Shows the subject list of a semester bulletin's main rulings. onResume reads the bulletin,
 * subject and court from the launching Intent, then runs Loader, which either rebuilds the list
 * from stored data or first downloads the rulings, saves them and then builds the adapter. The
 * loader reads and writes this Activity's fields (isBusca, tipoBusca, boletimSemestral,
 * materiasVH, the adapter), so initObjects must run before it starts, and row clicks rely on
 * materiasVH being filled by montarLista. The remaining methods are navigation handlers and two
 * confirm dialogs (login and Wi-Fi settings) that share the one dialog field.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.boletim.negocio.JulgadosVH;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemestralNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.PrincipaisJulgadosAdapter;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * executeOnExecutor in init needs Honeycomb; this annotation quiets the API-level check while init
 * guards the call at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListaMateriasPrincipaisJulgadosSemestrais extends FragmentActivity {

	private ListView listView;
	private PrincipaisJulgadosAdapter principaisJulgadosAdapter;
	private TextView txtViewTituloArtigo;
	private CustomProgressDialog pd;
	private Loader loader;
	private Dialog dialog;
	private Intent intent;

	private BoletimSemestralVH boletimSemestralVH;
	private JulgadosVH julgadosVH;
	/**
	 * Both this and the adapter come from julgadosVH.getMaterias(), so a clicked row position
	 * indexes straight into it.
	 */
	private List<MateriaJulgadosVH> materiasVH;

	private BoletimSemestral boletimSemestral;

	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private String urlString;
	private Gson gson;
	private List<Julgado> julgados;

	private JulgadoNegocio julgadoNegocio;
	private BoletimSemestralNegocio boletimSemestralNegocio;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	/**
	 * Loaded from the bulletin in doInBackground; null there is read as false.
	 */
	private Boolean jaExiste;
	private Boolean isAtualizarNoServer;
	private Boolean isBusca;
	private TipoBusca tipoBusca;
	/**
	 * Stays null unless isBusca; combines the bulletin, subject and court ids (each may be null)
	 * into one key for the search cache check.
	 */
	private Long idBusca = null;
	private Tribunal tribunal;
	private Materia materia;
	private Sessao sessao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built once here, while data loading sits in onResume so it reruns whenever the
		// screen comes back.
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// Creates a fresh Loader each time, since an AsyncTask instance can only execute once.
		initObjects();
		init();
	}

	private void init() {
		txtViewTituloArtigo.setText(boletimSemestral.getNome() + " - "
				+ boletimSemestral.getDescricao());
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool keeps
		// this load from queuing behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loader.execute();
		}
		// Set again on every resume; each call replaces the previous listener. Until the loader
		// attaches the adapter the list is empty and no click can arrive.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				MateriaJulgadosVH m = materiasVH.get(position);
				Intent it = new Intent(getBaseContext(), ListaCapitulosPrincipais.class);
				it.putExtra("materia", m.getMateria());
				it.putExtra("boletim", boletimSemestral);
				startActivity(it);
			}
		});
	}

	private void initObjects() {
		sessao = Sessao.getInstance(this);
		intent = getIntent();
		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");
		boletimSemestral = (BoletimSemestral) intent
				.getSerializableExtra("boletim");
		isBusca = intent.getBooleanExtra("isBusca", false);
		// Search mode narrows the load by subject and court, and its freshness is checked per
		// combination through tipoBusca.
		if (isBusca) {
			Long idMateria = null;
			Long idTribunal = null;
			Long idBoletim = null;
			if (materia != null) {
				idMateria = materia.getId();
			}
			if (tribunal != null) {
				idTribunal = tribunal.getId();
			}
			if (boletimSemestral != null) {
				idBoletim = boletimSemestral.getId();
			}
			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			tipoBusca = new TipoBusca();
			tipoBusca.setIdMateriaIdTribunal(idBusca);
		}
		try {
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			boletimSemestralNegocio = BoletimSemestralNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		httpclient = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		loader = new Loader(this);
	}

	private void initViews() {
		setContentView(R.layout.tela_lista_materias_boletim_semestral);
		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		listView = (ListView) findViewById(R.id.listBoletinsSemanais);
	}

	public void voltar(View v) {
		finish();
	}

	public void toHome(View v) {
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// Clearing the task makes the home screen the only Activity left, so Back will not return
		// here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	public void toInfo(View v) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}
	
	/**
	 * Overwrites the shared dialog field on each call; "Sim" dismisses first because irLogin may
	 * open the Wi-Fi dialog into the same field.
	 */
	public void dialogLogar() {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				irLogin(v);
			}
		});
		
		dialogButtonNao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void dialogWiFi(String mensagem) {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only opens the system Wi-Fi settings; connectivity is checked again only on the
				// next action.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		
		dialogButtonNao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void toBuscaAvancada(View v) {
		// Advanced search is only opened for an active session; otherwise the login prompt is
		// shown.
		if (sessao.getUsuarioAtivo()) {
	    	intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
	    } else {
			dialogLogar();
		}
	}
	
	public void irLogin(View v) {
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	/**
	 * Progress values are messages shown in pd. The result is the downloaded list, or null when
	 * nothing was downloaded; onPostExecute ignores it and attaches the adapter built by
	 * montarLista.
	 */
	public class Loader extends AsyncTask<Void, String, List<Julgado>> {

		private Context context;
		/**
		 * Assigned only when isBusca; the condition in doInBackground reads it only after !isBusca
		 * is false, so it is never unboxed while null.
		 */
		private Boolean isAtualizarBuscaNoServer;

		public Loader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context,
					"Por favor aguarde!", "Buscando o conteúdo...");
			// Not cancelable, so the user cannot close the dialog and act on the screen while the
			// load runs.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected List<Julgado> doInBackground(Void... params) {
			jaExiste = boletimSemestral.getJulgadosJaBaixados();
			if (jaExiste == null) {
				jaExiste = false;
			}
			isAtualizarNoServer = boletimSemestralNegocio
					.isAtualizar(boletimSemestral);
			if (isBusca) {
				isAtualizarBuscaNoServer = tipoDeBuscaNegocio
						.isBuscarServer(tipoBusca);
			}
			// Stored data is used only when it was already downloaded, the bulletin needs no
			// update, and either this is not a search or the search needs no server call. Example:
			// jaExiste true, isAtualizarNoServer false, isBusca true, isAtualizarBuscaNoServer
			// true goes to the server.
			if (jaExiste && !isAtualizarNoServer
					&& (!isBusca || !isAtualizarBuscaNoServer)) {

				publishProgress("organizando conteúdo...");
				montarLista();
			} else {
				// Without internet it falls back to stored data even when that data is stale or
				// missing.
				if (AppPropertiesNegocio.temInternet()) {
					try {
						conectToServer();
						publishProgress("organizando conteúdo...");
						montarLista();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						publishProgress("falha, verifique sua conexão com a internet...");
					} catch (SocketTimeoutException e) {
						publishProgress("falha, verifique sua conexão com a internet...");
						e.printStackTrace();
					}
				} else {
					publishProgress("organizando conteúdo...");
					montarLista();
				}
			}
			return julgados;
		}

		@SuppressWarnings("deprecation")
		private void conectToServer() throws ConnectTimeoutException,
				SocketTimeoutException {
			gerarUrl();
			try {
				httpget = new HttpGet(urlString);
				// Any failure from here on, including timeouts, is caught below, so doInBackground
				// goes on to montarLista with whatever is stored.
				response = httpclient.execute(httpget);
				entity = response.getEntity();
				Thread.sleep(300);
				if (entity != null) {

					InputStream instream = entity.getContent();
					// The whole body is read into one string before Gson parses it.
					String json = getStringFromInputStream(instream);
					instream.close();
					julgados = deserializar(json);
					// Saving the rulings lets later loads take the stored-data path.
					julgadoNegocio.addList(julgados);
					// só o download sem busca tem o semestre inteiro
					if (!isBusca) {
						// Updating the flag and timestamp is what makes jaExiste true on the next
						// load of this bulletin.
						boletimSemestral.setJulgadosJaBaixados(true);
						boletimSemestral.setDataAtualizacao(Uteis.converterDataToLong(new Date()));
						boletimSemestralNegocio.alterar(boletimSemestral);
					}
				}
			} catch (Exception e) {
				Log.i("WS", e.toString());
				publishProgress("Falha ao acessar o servidor! Verifique sua internet.");
				// Closes the progress dialog early; onPostExecute calls dismiss again.
				pd.dismiss();
			}
		}

		/**
		 * Builds the path as bulletin/court/subject, sending "0" in any slot with no filter.
		 * Example: bulletin 5, a search with court 3 and no subject, gives .../5/3/0, while a
		 * non-search load always ends in /0/0.
		 */
		private void gerarUrl() {
			String idMateria = "0";
			String idTribunal = "0";

			if (isBusca) {
				if (tribunal != null) {
					idTribunal = tribunal.getId().toString();
				}
				if (materia != null) {
					idMateria = materia.getId().toString();
				}
			}

			urlString = "http://www.boletins.example/rest/julgado/listar-julgados-por-periodo-bsm/"
					+ boletimSemestral.getId()
					+ "/"
					+ idTribunal
					+ "/"
					+ idMateria;
			Log.i("URL", urlString);
		}

		private void montarLista() {

			// The search constructor scopes the rows to the chosen subject and court; the other
			// one uses the context for the whole bulletin.
			if (isBusca) {
				try {
					boletimSemestralVH = new BoletimSemestralVH(
							boletimSemestral, materia, tribunal);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					boletimSemestralVH = new BoletimSemestralVH(
							boletimSemestral, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			julgadosVH = boletimSemestralVH.getPrincipaisJulgados();
			materiasVH = julgadosVH.getMaterias();

			// The adapter is only built here; attaching it waits for onPostExecute on the UI
			// thread.
			listView = (ListView) findViewById(R.id.listBoletinsSemanais);
			principaisJulgadosAdapter = new PrincipaisJulgadosAdapter(
					ListaMateriasPrincipaisJulgadosSemestrais.this,
					julgadosVH.getMaterias());
		}

		@Override
		protected void onPostExecute(List<Julgado> result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Attaching the adapter here, after the dialog closes, is what shows the rows built by
			// montarLista.
			listView.setAdapter(principaisJulgadosAdapter);
		}

		private List<Julgado> deserializar(String json) {
			// Arrays.asList returns a fixed-size list backed by the parsed array.
			return Arrays.asList(gson.fromJson(json,
					Julgado[].class));
		}

		// convert inputstream to String
		private String getStringFromInputStream(InputStream is) {

			BufferedReader reader = null;
			StringBuilder sb = new StringBuilder();
			try {
				// Uses the platform default charset; readLine drops line breaks, which JSON treats
				// as ordinary whitespace.
				reader = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// After an IOException this returns whatever was read so far.
			return sb.toString();

		}
	}
}
