/*
 * Shows the result of an advanced search of julgados as an expandable list, with one group per
 * capitulo of the searched materia and that capitulo's julgados as its children. onCreate builds
 * the views once. While loaded is false, onResume reads the search filters from the launching
 * Intent and starts LoaderMateria. The loader asks TipoDeBuscaNegocio whether the stored results
 * must be refreshed; if so and there is a connection, it downloads the julgados as JSON, stores
 * them through JulgadoNegocio, and then builds the list from the local store with all filters
 * applied. The adapter is attached on the UI thread when loading ends, and the buttons lead to the
 * home screen, a julgado's content or the resumo screen.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.CapituloJulgadosVH;
import br.com.fenbelix.boletim.negocio.JulgadosVH;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.boletim.negocio.TribunalJulgadosVH;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.ExpandableAdapterCapitulos;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class TelaResultadoBuscaAvancada extends FragmentActivity {
	private Intent intent;
	private ExpandableListView expandableListView;
	private ExpandableAdapterCapitulos adapter;
	private MateriaJulgadosVH materiaVh;
	/**
	 * Julgados shown under each group, keyed by the same CapituloJulgadosVH objects held in
	 * capituloJulgadosVHList; montarLista fills it and the child-click handler reads it.
	 */
	private HashMap<CapituloJulgadosVH, List<Julgado>> mapCapitulosJulgados;
	private List<MateriaJulgadosVH> materiasVH;
	/**
	 * Group order of the list: group position n in the view is element n here. It starts empty in
	 * initObjects, so a search with no julgados shows no groups.
	 */
	private List<CapituloJulgadosVH> capituloJulgadosVHList = null;
	/**
	 * Filter bounds as returned by Uteis.converterDateStringToDateLong; each one stays null when
	 * its extra is absent.
	 */
	private Long dataInicial, dataFinal;
	private HttpEntity entity;
	private InputStream instream;
	/**
	 * Built from the boletim, materia and tribunal ids and set into tipoBusca, which is passed to
	 * TipoDeBuscaNegocio.isBuscarServer and saved after a download.
	 */
	private Long idBusca = null;
	private BoletimSemestral boletimSemestral;
	private Materia materia;
	private Capitulo capitulo;
	private Tribunal tribunal;
	private JulgadosVH julgadosVH;
	private LinearLayout layoutRodape;
	private JulgadoNegocio julgadoNegocio;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private String urlString;
	private Gson gson;
	private TextView txtViewTituloMateria;
	private TextView txtViewTituloArtigo;
	private CustomProgressDialog pd;
	private List<Julgado> julgados;
	private String dataInicio;
	private String dataFim;
	private TipoBusca tipoBusca;
	private LoaderMateria loader;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private String palavraChave;
	private Boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// initObjects and init run only while loaded is false, so a plain resume keeps the lists
		// that the rows come from. Child clicks, toHome and resumo reset the flag, so coming back
		// from those screens loads the list again.
		if (!loaded) {
			initObjects();
			init();
			loaded = true;
		}

	}

	/**
	 * Does only layout work: it sets the content view, hides the rodapeLupa footer and looks up
	 * the list and both titles, which initObjects and init then use.
	 */
	private void initViews() {
		setContentView(R.layout.tela_lista_capitulos);

		layoutRodape = (LinearLayout) findViewById(R.id.rodapeLupa);
		layoutRodape.setVisibility(View.GONE);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		txtViewTituloMateria = (TextView) findViewById(R.id.TvTituloMateria);

	}

	/**
	 * Creates the state for one load from the Intent extras. A new empty list and map are made
	 * each time, so a reload does not keep groups from the previous one. "materia" must be
	 * present, since its name is read at the end without a check; the other extras are guarded or
	 * passed on as null.
	 */
	private void initObjects() {
		intent = getIntent();
		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");
		capitulo = (Capitulo) intent.getSerializableExtra("capitulo");
		dataInicio = intent.getStringExtra("dataInicial");
		dataFim = intent.getStringExtra("dataFinal");
		palavraChave = intent.getStringExtra("palavraChave");
		httpclient = HttpClientSingleton.getHttpClientInstace();
		capituloJulgadosVHList = new ArrayList<CapituloJulgadosVH>();
		gson = new Gson();

		if (dataInicio != null) {
			dataInicial = Uteis.converterDateStringToDateLong(dataInicio,
					"dd/MM/yyyy");
		}
		if (dataFim != null) {
			// até o fim do dia final, para que os julgados desse dia também entrem
			dataFinal = Uteis.converterDateStringToDateLong(dataFim + " 23:59:59",
					"dd/MM/yyyy HH:mm:ss");
		}
		julgados = new ArrayList<Julgado>();

		// Each id stays null when its object is absent and is passed to Uteis.concatenarLong as
		// null.
		Long idMateria = null;
		Long idTribunal = null;
		Long idBoletim = null;
		if (materia != null)
			idMateria = materia.getId();
		if (tribunal != null)
			idTribunal = tribunal.getId();
		if (boletimSemestral != null)
			idBoletim = boletimSemestral.getId();

		idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
		tipoBusca = new TipoBusca();
		tipoBusca.setIdMateriaIdTribunal(idBusca);

		// On SQLException only the stack trace is printed, and the helper fields keep whatever
		// they held before.
		try {
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		loader = new LoaderMateria(this);

		mapCapitulosJulgados = new HashMap<CapituloJulgadosVH, List<Julgado>>();

		txtViewTituloMateria.setText(materia.getNome());

		txtViewTituloArtigo.setText("Resultado da Busca");

	}

	/**
	 * Must run after initObjects, which creates a new loader on each reload, because an AsyncTask
	 * can be executed only once. The expand and collapse listeners do nothing.
	 */
	private void init() {

		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// groupPosition indexes capituloJulgadosVHList and childPosition indexes
						// that capitulo's list in the map, which are the same list and map that
						// montarLista gave the adapter.
						CapituloJulgadosVH cVH = capituloJulgadosVHList
								.get(groupPosition);
						Julgado julgado = mapCapitulosJulgados.get(cVH).get(
								childPosition);
						// The ids of all julgados of the clicked capitulo are sent along with the
						// chosen julgado; the cast holds because gerarIdsJulgados returns an
						// ArrayList.
						List<Integer> idsJulgados = gerarIdsJulgados(mapCapitulosJulgados
								.get(cVH));

						intent = new Intent(TelaResultadoBuscaAvancada.this,
								TelaConteudoJulgado.class);
						intent.putExtra("Julgado", julgado);
						intent.putIntegerArrayListExtra("idsJulgados",
								(ArrayList<Integer>) idsJulgados);
						intent.putExtra("palavraChave", palavraChave);
						startActivity(intent);
						// Cleared so that onResume rebuilds the list when the user comes back from
						// the julgado screen.
						loaded = false;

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

		loader.execute();
	}

	/**
	 * Runs one load. The dialog is shown on the UI thread, the query and the optional download run
	 * on a worker thread, and the adapter is attached back on the UI thread. It writes the
	 * activity's julgados, capituloJulgadosVHList, mapCapitulosJulgados, materiaVh and adapter
	 * fields.
	 */
	public class LoaderMateria extends AsyncTask<Void, String, Void> {
		private Context context;
		private Boolean isAtualizarBuscaNoServer;

		public LoaderMateria(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!",
					"Buscando o conteúdo...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// values[0] is the message passed to publishProgress in doInBackground; the dialog
			// shows it in place of the first text.
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When this is false, or when there is no connection, only the local store is read.
			isAtualizarBuscaNoServer = tipoDeBuscaNegocio.isBuscarServer(tipoBusca);

			if (isAtualizarBuscaNoServer) {
				if (AppPropertiesNegocio.temInternet()) {
					// conectToServer logs any failure inside its request under the tag "WS" and
					// returns normally, so the list built next comes from whatever is already
					// stored.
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
					} catch (Exception e) {

					}
				} else {

					publishProgress("organizando conteúdo...");
					montarLista();
				}
			} else {
				publishProgress("organizando conteúdo...");
				montarLista();
			}
			return null;
		}

		private void conectToServer() throws ConnectTimeoutException,
				SocketTimeoutException {
			gerarUrl();
			try {
				httpget = new HttpGet(urlString);
				response = httpclient.execute(httpget);

				entity = response.getEntity();
				Thread.sleep(300);
				// A response without a body skips parsing, storage and the list rebuild inside
				// this method.
				if (entity != null) {
					instream = entity.getContent();
					julgados = deserealizarAndParseJson(instream);
					instream.close();
					// The parsed julgados are stored first. The search's update time is recorded
					// only when at least one julgado came back, so an empty answer leaves the
					// stored search as it was.
					julgadoNegocio.addList(julgados);
					if (julgados != null && julgados.size() > 0)
						atualizarTipoDeBusca();
					montarLista();
				}
			} catch (Exception e) {
				Log.i("WS", e.toString());
			}
		}

		/**
		 * Reads a top-level JSON array one element at a time and maps each element into a Julgado
		 * with the shared Gson instance. An empty array gives an empty list, and a reply that is
		 * not an array makes beginArray throw, which conectToServer catches.
		 */
		public List<Julgado> deserealizarAndParseJson(InputStream in)
				throws IOException {

			JsonReader reader = new JsonReader(new InputStreamReader(in,
					"UTF-8"));
			List<Julgado> messages = new ArrayList<Julgado>();
			reader.beginArray();
			while (reader.hasNext()) {
				Julgado message = gson.fromJson(reader, Julgado.class);
				messages.add(message);
			}
			reader.endArray();
			reader.close();
			return messages;
		}

		/**
		 * Stamps tipoBusca with the current time, as converted by Uteis.converterDataToLong, and
		 * saves it by insert or update.
		 */
		private void atualizarTipoDeBusca() {
			tipoBusca.setDataUltimaAtualizacao(Uteis
					.converterDataToLong(new Date()));
			tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);

		}

		/**
		 * The path segments are boletim, tribunal and materia in that order. An absent tribunal or
		 * materia becomes "0", and the boletim segment is always "0"; for materia id 12 and no
		 * tribunal, the path ends in /0/0/12.
		 */
		private void gerarUrl() {
			String idMateria = "0", idTribunal = "0", idBoletim = "0";

			if (tribunal != null) {
				idTribunal = tribunal.getId().toString();
			}
			if (materia != null) {
				idMateria = materia.getId().toString();
			}

			urlString = "http://www.boletim.example/rest/julgado/listar-julgados/"
					+ idBoletim + "/" + idTribunal + "/" + idMateria;
		}

		/**
		 * Rebuilds the groups from the local store with every filter, including the keyword.
		 * JulgadosVH groups by materia, then capitulo, then tribunal; only the capitulos of the
		 * last materia become groups, and materiaVh ends as that materia. If the query returns
		 * null, the list and map keep their contents and the adapter is built from them.
		 */
		private void montarLista() {
			List<Julgado> aux = new ArrayList<Julgado>();
			julgados = julgadoNegocio.listarJulgadosBuscaAvancada(materia,
					capitulo, tribunal, dataInicial, dataFinal, palavraChave);
			if (julgados != null) {
				julgadosVH = new JulgadosVH(julgados);
				materiasVH = julgadosVH.getMaterias();
				// sem julgados encontrados, o resumo fica vazio
				materiaVh = new MateriaJulgadosVH(materia);
				for (MateriaJulgadosVH m : materiasVH) {
					capituloJulgadosVHList = m.getCapitulos();
					materiaVh = m;
				}

				// agrupa os julgados de todos os tribunais de cada capitulo
				for (CapituloJulgadosVH c : capituloJulgadosVHList) {
					for (TribunalJulgadosVH t : c.getTribunais()) {
						aux.addAll(t.getJulgados());
						// aux collects across tribunals, so a capitulo's final entry is its last
						// put and holds all its julgados: with tribunals of 2 and 3 julgados, the
						// map gets a copy of 2 and then of 5. A capitulo with no tribunals gets no
						// entry.
						mapCapitulosJulgados.put(c, new ArrayList<Julgado>(
								aux));
					}
					// Clearing after each capitulo keeps its julgados out of the next one.
					aux.clear();
				}
			}
			adapter = new ExpandableAdapterCapitulos(
					TelaResultadoBuscaAvancada.this, capituloJulgadosVHList,
					mapCapitulosJulgados, palavraChave);
		}

		@Override
		protected void onPostExecute(Void resuldado) {
			if (pd != null)
				pd.dismiss();
			// Runs here because views may be touched only on the UI thread.
			expandableListView.setAdapter(adapter);

		}
	}

	/**
	 * Collects the ids in list order; a null list gives an empty list.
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

	public void voltar(View v) {
		finish();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		// NEW_TASK with CLEAR_TASK starts the home screen as the root of a new task and removes
		// this screen and the ones under it. CLEAR_TASK exists from Honeycomb on, the level the
		// annotation names.
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		loaded = false;
		finish();

	}

	public void resumo(View v) {
		intent = new Intent(this, TelaResumoDosPrincipaisJulgados.class);
		// Lets the resumo screen use this search's grouping instead of a boletim; materiaVh is
		// null until montarLista has found julgados.
		intent.putExtra("materiaVh", materiaVh);
		intent.putExtra("materia", materia);
		loaded = false;
		startActivity(intent);

	}

}
