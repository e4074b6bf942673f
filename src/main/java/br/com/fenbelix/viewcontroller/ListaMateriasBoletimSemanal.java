/*
 * Shows a weekly bulletin's judgments grouped by subject in an expandable list, either for the
 * whole bulletin or filtered by subject and court when opened as a search. On every resume,
 * initObjects rereads the launching Intent's extras and builds a fresh LoaderMateria, and init
 * starts it. In the background the loader either reuses judgments already stored locally or
 * downloads them as JSON and stores them; in search mode it also records the search's update time.
 * Either way, montarLista rebuilds the groups from storage through BoletimVH. Back on the UI
 * thread, onPostExecute attaches the adapter and closes the progress dialog, and a child click
 * opens that judgment along with the ids of its siblings.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.BoletimVH;
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.ExpandableAdapter;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class ListaMateriasBoletimSemanal extends FragmentActivity {

	private TextView txtViewTituloArtigo;
	private ExpandableListView expandableListView;
	private ExpandableAdapter adapter;
	private List<MateriaVH> materias;
	private List<Julgado> julgados;
	private BoletimSemanal boletimSemanal;
	/**
	 * Set in init before the loader starts and read in doInBackground: true when this bulletin's
	 * judgments are already stored locally.
	 */
	private Boolean jaExiste;
	private Boolean isBuscarServer;
	private TipoBusca tipoBusca;
	private JulgadoNegocio julgadoNegocio;
	private BoletimSemanalNegocio boletimSemanalNegocio;
	private CustomProgressDialog pd;
	private LoaderMateria loader;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private String json;
	private String urlString;
	private Intent intent;
	private HashMap<MateriaVH, List<Julgado>> mapMateriasJulgados;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private Dialog dialog;
	private Sessao sessao;
	/**
	 * Read from the "isBusca" extra, defaulting to false; when true the screen shows a filtered
	 * search instead of the whole bulletin.
	 */
	private Boolean isBusca;
	private Materia materia;
	private Tribunal tribunal;
	private BoletimVH boletimVH;
	/**
	 * Search key built from the bulletin, subject and court ids; it stays null outside search
	 * mode.
	 */
	private Long idBusca = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initObjects();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// An AsyncTask can run only once, so each resume needs the new loader that initObjects
		// creates before init calls execute; the loader built in onCreate is replaced here without
		// ever running.
		initObjects();
		init();
	}

	private void init() {

		txtViewTituloArtigo.setText(boletimSemanal.getNome() + " - "
				+ boletimSemanal.getDescricao());
		// Must be computed before execute, because doInBackground reads it to choose between local
		// and remote data.
		jaExiste = julgadoNegocio.julgadosSemanaisJaBaixados(boletimSemanal);
		loader.execute();

		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosiition, int childPosition,
							long id) {

						// Both positions index the materias list that montarLista handed to the
						// adapter, so group and child line up with what is displayed.
						Julgado julgado = materias.get(groupPosiition)
								.getJulgados().get(childPosition);

						List<Integer> idsJulgados = gerarIdsJulgados(materias.get(groupPosiition).getJulgados());

						Intent it = new Intent(ListaMateriasBoletimSemanal.this, TelaConteudoJulgado.class);
						it.putExtra("Julgado", julgado);
						// The cast holds because gerarIdsJulgados always builds an ArrayList,
						// returning an empty one when the group has no list.
						it.putIntegerArrayListExtra("idsJulgados", (ArrayList<Integer>) idsJulgados );
						startActivity(it);

						return false;
					}
				});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int arg0) {

			}
		});
		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int arg0) {

					}
				});
	}

	private void initObjects() {
		sessao = Sessao.getInstance(this);
		intent = getIntent();
		boletimSemanal = (BoletimSemanal) intent
				.getSerializableExtra("boletim");
		isBusca = intent.getBooleanExtra("isBusca", false);
		tipoBusca = (TipoBusca) intent.getSerializableExtra("tipoBusca");
		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");

		httpclient = HttpClientSingleton.getHttpClientInstace();

		try {
			boletimSemanalNegocio = BoletimSemanalNegocio
					.getInstance(ListaMateriasBoletimSemanal.this);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// In search mode any tipoBusca sent in the Intent is replaced by a new one keyed on
		// idBusca; a missing subject, court or bulletin contributes a null id.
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
			if (boletimSemanal != null) {
				idBoletim = boletimSemanal.getId();
			}

			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			tipoBusca = new TipoBusca();
			tipoBusca.setIdMateriaIdTribunal(idBusca);

		}

		try {
			julgadoNegocio = JulgadoNegocio
					.getInstance(ListaMateriasBoletimSemanal.this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Captures boletimSemanal as read just above, so the loader works on this resume's
		// bulletin.
		loader = new LoaderMateria(ListaMateriasBoletimSemanal.this,
				boletimSemanal);

	}

	private List<Integer> gerarIdsJulgados(List<Julgado> julgados) {
		List<Integer> idsJulgados = new ArrayList<Integer>();
		if(julgados != null){
			for (Julgado j : julgados) {
				idsJulgados.add(j.getId());
			}
			return idsJulgados;
		}
		return idsJulgados;
	}
	private void initViews() {
		setContentView(R.layout.tela_lista_materias);

		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	public void irBusca(View v) {
		Intent it = new Intent(ListaMateriasBoletimSemanal.this,
				TelaBuscaRefinadaSemanal.class);
		it.putExtra("boletim", boletimSemanal);
		startActivity(it);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	}

	public void voltar(View v) {
		finish();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		Intent intent = new Intent(ListaMateriasBoletimSemanal.this,
				TelaSelecionaTipoBoletim.class);
		// FLAG_ACTIVITY_CLEAR_TASK needs API 11, hence the annotation; it empties the back stack
		// so the selection screen becomes its root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	public void toInfo(View v) {
		intent = new Intent(ListaMateriasBoletimSemanal.this, TelaInfo.class);
		startActivity(intent);
	}

	public void dialogLogar() {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\n"
				+ "Deseja realizar o login?");

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);

		// Dismisses first because irLogin may open dialogWiFi, which reassigns the shared dialog
		// field.
		dialogButtonSim.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				irLogin(v);
			}
		});

		dialogButtonNao.setOnClickListener(new Button.OnClickListener() {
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

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void irLogin(View v) {
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(ListaMateriasBoletimSemanal.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	public void toBuscaAvancada(View v) {

		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(ListaMateriasBoletimSemanal.this,
					TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			dialogLogar();
		}
	}

	/**
	 * Runs in onPreExecute, doInBackground, then onPostExecute, sharing its results with the
	 * activity through outer fields such as julgados, materias and adapter rather than a return
	 * value.
	 */
	public class LoaderMateria extends AsyncTask<Void, String, Void> {

		private Context context;
		private BoletimSemanal boletim;

		public LoaderMateria(Context context, BoletimSemanal boletim) {
			this.context = context;
			this.boletim = boletim;
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			pd = new CustomProgressDialog(this.context,
					"Por favor aguarde!", "Buscando o conteúdo...");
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
		protected Void doInBackground(Void... params) {

			Boolean isAtualizarBuscaNoServer = null;
			isBuscarServer = boletimSemanalNegocio
					.isAtualizar(boletimSemanal);

			// isAtualizarBuscaNoServer is computed only in search mode and stays null otherwise;
			// the condition below never unboxes it then, because !isBusca short-circuits. For
			// example, with data already stored, no pending update and no search, the stored
			// judgments are used; if any of these fail and the device is online, the content is
			// downloaded.
			if (isBusca) {
				isAtualizarBuscaNoServer = tipoDeBuscaNegocio
						.isBuscarServer(tipoBusca);
			}
			// usa os julgados locais quando já baixados e sem atualização pendente
			if (jaExiste && !isBuscarServer
					&& (!isBusca || !isAtualizarBuscaNoServer)) {

				julgados = julgadoNegocio
						.buscarJulgadosBoletimSemanal(boletimSemanal);
				if (julgados != null) {
					montarLista();
				}
			} else if (AppPropertiesNegocio.temInternet()) {
				try {
					conectToServer();
					publishProgress("organizando conteúdo...");
					montarLista();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
					// toda falha do download chega aqui: mostra os julgados guardados
					montarLista();
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				}
			} else {
				// Offline with nothing usable in storage: the list is still built from whatever is
				// stored.
				publishProgress("organizando conteúdo...");
				montarLista();
			}
			return null;
		}

		private void montarLista() {

			// Groups come from storage through BoletimVH, not from the downloaded list, so both
			// the local and remote paths end with the same view of the data.
			if (isBusca) {
				try {
					boletimVH = new BoletimVH(boletimSemanal, materia,
							tribunal, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					boletimVH = new BoletimVH(boletim, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			materias = boletimVH.getMateriasVO();

			// Keyed by each subject group, mapping it to its own judgments, which the adapter uses
			// as children.
			mapMateriasJulgados = new HashMap<MateriaVH, List<Julgado>>();

			for (MateriaVH m : materias) {
				mapMateriasJulgados.put(m, m.getJulgados());
			}

			adapter = new ExpandableAdapter(ListaMateriasBoletimSemanal.this,
					materias, mapMateriasJulgados);
			expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		}

		private void conectToServer() throws ConnectTimeoutException,
				SocketTimeoutException {

			gerarUrl();

			// Any exception here, including socket timeouts and JSON parsing errors, is rethrown
			// as ConnectTimeoutException.
			try {
				httpget = new HttpGet(urlString);
				response = httpclient.execute(httpget);
				entity = response.getEntity();

				Thread.sleep(300);
				if (entity != null) {
					instream = entity.getContent();
					json = getStringFromInputStream(instream);
					instream.close();
					// The judgments are saved before the search is stamped, so a failure while
					// saving leaves the search's stored update time unchanged.
					julgados = deserializar(json);
					julgadoNegocio.addList(julgados);

					if (isBusca) {
						inserirOuAtualizarBusca();
					}

				}

			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			}
		}

		private void inserirOuAtualizarBusca() {
			// Stamps the search with the current time, converted by Uteis, before saving or
			// updating it under idBusca.
			tipoBusca.setDataUltimaAtualizacao(Uteis
					.converterDataToLong(new Date()));
			tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);
		}

		private void gerarUrl() {
			// Filters stay "0" outside search mode or when absent; for example bulletin 5 with
			// subject 12 and no court ends the path in 5/0/12, court before subject.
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
			urlString = "http://api.boletim.example/rest/julgado/listar-julgados/"
					+ boletimSemanal.getId() + "/" + idTribunal + "/"
					+ idMateria;

		}

		@Override
		protected void onPostExecute(Void resuldado) {
			// Runs on the UI thread, so the adapter built in the background is attached only here.
			expandableListView.setAdapter(adapter);
			if (pd != null) {
				pd.dismiss();
			}
		}

		private List<Julgado> deserializar(String json) {
			Gson gson = new Gson();
			// Arrays.asList returns a fixed-size list backed by the parsed array.
			return Arrays.asList(gson.fromJson(json,
					Julgado[].class));
		}

		private String getStringFromInputStream(InputStream is) {

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try {

				br = new BufferedReader(new InputStreamReader(is));
				// readLine drops line terminators, so lines are joined with nothing between them;
				// on an IOException the text read so far is returned.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the reader also closes the underlying stream it wraps.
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
