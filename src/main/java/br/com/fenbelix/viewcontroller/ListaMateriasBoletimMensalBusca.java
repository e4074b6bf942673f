/*
 * Shows the judgments of one monthly bulletin, grouped by subject, in an expandable list filtered
 * by the subject and/or court passed in the launching intent. On each resume a LoaderMateria task
 * asks TipoDeBuscaNegocio whether to go to the server; if so it downloads JSON from a URL built
 * from the bulletin, court and subject ids, stores the judgments locally and records the search,
 * otherwise it reads the judgments stored for the bulletin's period. Both paths end in
 * montarLista, which groups them through BoletimMensalVH, keeps the matching groups and builds the
 * adapter that onPostExecute attaches. Tapping a judgment opens its content along with the ids of
 * its whole group.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.BoletimMensalVH;
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.util.ComparatorJulgados;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class ListaMateriasBoletimMensalBusca extends FragmentActivity {
	private HttpGet httpget;
	private HttpClient httpclient;
	private InputStream instream;
	private HttpResponse response;
	private HttpEntity entity;
	private String json;
	private String urlString;
	private Sessao sessao;
	private ProgressBar pb;
	private LinearLayout lPd;
	private CustomProgressDialog pd;
	private JulgadoNegocio julgadoNegocio;
	private LoaderMateria loader;

	private ExpandableListView expandableListView;

	private ExpandableAdapter adapter;

	private List<MateriaVH> materias;
	private HashMap<MateriaVH, List<Julgado>> mapMateriasJulgados;
	private List<Julgado> julgados;

	private Intent intent;
	private Dialog dialog;

	private BoletimMensal boletimMensal;
	private BoletimMensalVH boletimVH;
	private Materia materia;
	private Tribunal tribunal;
	private TipoBusca tipoBusca;
	/**
	 * Key for this bulletin/subject/court combination, built by Uteis.concatenarLong and stored in
	 * tipoBusca so the search record identifies the combination.
	 */
	private Long idBusca = null;
	private TextView txtViewTituloArtigo;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading does not start here; onResume, which follows onCreate, calls initObjects again
		// and replaces the loader created here before executing it.
		initViews();
		initObjects();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// Otherwise runs again on every resume because an AsyncTask can execute only once, so a fresh
		// LoaderMateria is needed before each execute; intent extras and the list of judgments are
		// reloaded too.
		initObjects();
		init();
	}

	private void init() {
		// Each id stays null when the intent carried no such extra.
		Long idMateria = null, idTribunal = null, idBoletim = null;
		if (materia != null)
			idMateria = materia.getId();
		if (tribunal != null)
			idTribunal = tribunal.getId();
		if (boletimMensal != null)
			idBoletim = boletimMensal.getId();
		idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
		tipoBusca.setIdMateriaIdTribunal(idBusca);
		// Stamps the search with the current time; incluirOuAtualizar saves this record only after
		// a download with a body.
		tipoBusca.setDataUltimaAtualizacao(Uteis.converterDataToLong(new Date()));
		// The "boletim" extra is required: without it this call throws a NullPointerException.
		txtViewTituloArtigo.setText(boletimMensal.getNome());
		// Loading runs in the background while the listeners below are set; the click listener
		// reads materias, which only holds the filtered groups once montarLista has run.
		loader.execute();
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// groupPosition indexes materias, which montarLista replaced with the same
				// filtered list given to the adapter, so the positions line up.
				Julgado julgado = materias.get(groupPosition).getJulgados()
						.get(childPosition);

				List<Integer> idsJulgados = gerarIdsJulgados(materias.get(
						groupPosition).getJulgados());
				Intent it = new Intent(ListaMateriasBoletimMensalBusca.this,
						TelaConteudoJulgado.class);
				it.putExtra("Julgado", julgado);
				// The cast holds because gerarIdsJulgados always builds an ArrayList.
				it.putIntegerArrayListExtra("idsJulgados",
						(ArrayList<Integer>) idsJulgados);
				startActivity(it);
				// Returning false leaves the click unmarked as handled.
				return false;
			}
		});
		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}

		});
		expandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});
	}

	/**
	 * Never returns null: null input gives an empty list; otherwise ids follow the order of the
	 * group's judgments.
	 */
	private List<Integer> gerarIdsJulgados(List<Julgado> julgados) {
		List<Integer> idsJulgados = new ArrayList<Integer>();
		if (julgados != null) {
			for (Julgado j : julgados) {
				idsJulgados.add(j.getId());
			}
			return idsJulgados;
		} else
			return idsJulgados;
	}

	/**
	 * Reloads the intent extras and resets julgados to an empty list and tipoBusca to a new
	 * object. A SQLException from getInstance is only printed, leaving the business objects as
	 * they were, or null on first run.
	 */
	private void initObjects() {
		sessao = Sessao.getInstance(ListaMateriasBoletimMensalBusca.this);
		intent = getIntent();
		boletimMensal = (BoletimMensal) intent.getSerializableExtra("boletim");
		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");
		julgados = new ArrayList<Julgado>();
		tipoBusca = new TipoBusca();
		try {
			julgadoNegocio = JulgadoNegocio
					.getInstance(ListaMateriasBoletimMensalBusca.this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio
					.getInstance(ListaMateriasBoletimMensalBusca.this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		httpclient = HttpClientSingleton.getHttpClientInstace();
		// The task gets this activity as context for its progress dialog and for BoletimMensalVH.
		loader = new LoaderMateria(this);

	}

	private void initViews() {
		setContentView(R.layout.tela_lista_materias);
		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		lPd = (LinearLayout) findViewById(R.id.layoutDoPb);
		pb = (ProgressBar) findViewById(R.id.progressBarBoletimSemanalList);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	public void irBusca(View v) {
		// The refined search receives only the bulletin, not the subject or court.
		intent = new Intent(this, TelaBuscaRefinadaMensal.class);
		intent.putExtra("boletim", boletimMensal);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	}

	public void voltar(View v) {
		finish();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// NEW_TASK with CLEAR_TASK empties the back stack so the home screen becomes the task's
		// root; CLEAR_TASK needs API 11, hence the TargetApi annotation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	public void toInfo(View v) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}

	public void dialogLogar() {
		// Both dialog methods store their dialog in the same field, so a later call replaces the
		// reference the button listeners dismiss.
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
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

	public void irLogin(View v) {
		// Without internet, the WiFi-settings dialog is offered instead of the login screen.
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	public void toBuscaAvancada(View v) {
		// Advanced search opens only for an active session user; others are asked to log in.
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			this.dialogLogar();
		}
	}

	/**
	 * Runs on a background thread and writes the activity's fields (julgados, materias, boletimVH,
	 * adapter); onPostExecute reads them on the UI thread after doInBackground returns.
	 */
	public class LoaderMateria extends AsyncTask<Void, String, Void> {
		private Context context;

		public LoaderMateria(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!",
					"Buscando o conteúdo...");
			// Not cancelable, so the user cannot dismiss it mid-load; onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// values[0] is the status text passed to publishProgress from doInBackground.
			pd.setChangeMessage(values[0]);

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (tipoDeBuscaNegocio.isBuscarServer(tipoBusca)) {
				gerarUrl();

				try {
					conectToServer();
					publishProgress("organizando conteúdo...");
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
					// toda falha do download chega aqui: filtra os julgados guardados do mês
					julgados = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimMensal);
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				}
				// After a successful download julgados holds the server list; after a
				// ConnectTimeoutException it holds the locally stored judgments of the month.
				montarLista();
			} else {
				// Appends to the empty list created in initObjects.
				julgados.addAll(julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimMensal));
				publishProgress("organizando conteúdo...");
				montarLista();
			}
			return null;
		}

		private void gerarUrl() {
			// Path segments are bulletin id, court id, subject id, with 0 for the absent one:
			// bulletin 5 with court 3 and no subject gives ".../5/3/0", bulletin 5 with subject 8
			// and no court gives ".../5/0/8".
			if (materia == null) {
				urlString = "http://api.server.example/rest/julgado/listar-julgados-por-periodo/"
						+ boletimMensal.getId() + "/" + tribunal.getId()
						+ "/0";
			} else if (tribunal == null) {
				urlString = "http://api.server.example/rest/julgado/listar-julgados-por-periodo/"
						+ boletimMensal.getId() + "/0/" + materia.getId();
			} else {
				urlString = "http://api.server.example/rest/julgado/listar-julgados-por-periodo/"
						+ boletimMensal.getId() + "/" + tribunal.getId() + "/"
						+ materia.getId();
			}
		}

		private void conectToServer() throws ConnectTimeoutException, SocketTimeoutException {
			try {
				httpget = new HttpGet(urlString);
				response = httpclient.execute(httpget);
				entity = response.getEntity();
				Thread.sleep(300);
				if (entity != null) {
					instream = entity.getContent();
					json = getStringFromInputStream(instream);
					instream.close();
					// Arrays.asList gives a fixed-size list backed by the array; montarLista only
					// sorts it in place, which such a list allows.
					julgados = deserializar(json);
					// Judgments are stored before the search record is saved; with no response
					// body neither happens and julgados keeps its previous contents.
					julgadoNegocio.addList(julgados);
					tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);
				}
			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			}
		}

		private void montarLista(){
			// Sorts with ComparatorJulgados before BoletimMensalVH groups the list into subjects.
			Collections.sort(julgados, new ComparatorJulgados());
			if (julgados != null) {
				try {
					boletimVH = new BoletimMensalVH(julgados, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				materias = boletimVH.getMateriasVH();
				mapMateriasJulgados = new HashMap<MateriaVH, List<Julgado>>();

				List<MateriaVH> auxMaterias = new ArrayList<>();

				// keep only the groups matching the selected materia and/or tribunal
				for (MateriaVH m : materias) {

					// Groups are matched by substring of their name, so a subject name or court
					// acronym contained in a longer group name also matches; with both set, a
					// group must contain both.
					if (materia != null && tribunal != null) {
						if (m.getNome().contains(materia.getNome()) && m.getNome().contains(tribunal.getSigla())) {
							auxMaterias.add(m);
							mapMateriasJulgados.put(m, m.getJulgados());
						}
					} else if (materia != null) {
						if (m.getNome().contains(materia.getNome())) {
							auxMaterias.add(m);
							mapMateriasJulgados.put(m, m.getJulgados());
						}
					} else if (m.getNome().contains(tribunal.getSigla())) {
						auxMaterias.add(m);
						mapMateriasJulgados.put(m, m.getJulgados());
					}

				}
				// o clique num julgado lê a mesma lista filtrada que o adapter mostra
				materias = auxMaterias;

				// The adapter is built on the background thread but attached only in
				// onPostExecute, on the UI thread.
				adapter = new ExpandableAdapter(
						ListaMateriasBoletimMensalBusca.this,
						auxMaterias,
						mapMateriasJulgados);
				expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
			}
		}

		@Override
		protected void onPostExecute(Void resuldado) {
			if (pd != null) {
				pd.dismiss();
			}

			// Hides the inline progress layout and bar once the list has its adapter.
			expandableListView.setAdapter(adapter);
			lPd.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

		private List<Julgado> deserializar(String json) {
			Gson gson = new Gson();
			// Gson maps the JSON array of the body onto a Julgado array.
			return Arrays.asList(gson.fromJson(json,	Julgado[].class));
		}

		/**
		 * Reads line by line and appends without separators, so line breaks are dropped. An
		 * IOException is only printed and whatever text was read so far is returned. Closing the
		 * reader in finally also closes the stream, which conectToServer closes again.
		 */
		private String getStringFromInputStream(InputStream is) {

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try {

				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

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
