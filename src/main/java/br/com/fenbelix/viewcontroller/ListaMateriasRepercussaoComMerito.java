/*
 * Lists, in an expandable list, the subjects that the bulletin's repercussaoGeralVH returns from
 * getMateriasComDecisaoDeMerito, with each subject's rulings as its children; tapping a ruling
 * opens TelaConteudoJulgado. Every resume reads the bulletin, subject, court and search flag from
 * the launching intent, then runs LoaderMateria. On a background thread the loader either
 * downloads rulings from the web service and stores them, or reuses the stored ones. Either way
 * montarLista builds the groups and adapter, and onPostExecute attaches the adapter on the UI
 * thread. The activity and the inner loader share state through fields: the bulletin, search flag,
 * Negocio objects, list data and the progress dialog.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.boletim.negocio.MateriaRepercussaoGeralVH;
import br.com.fenbelix.boletim.negocio.RepercussaoGeralVH;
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
import br.com.fenbelix.viewcontroller.adapters.ExpandableAdapterMateriasReconhecida;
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

public class ListaMateriasRepercussaoComMerito extends FragmentActivity{

	private TextView txtViewTituloArtigo;
	private TextView txtViewTituloRepercussao;
	private LoaderMateria loader;
	private Gson gson;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private InputStream instream;
	private HttpEntity entity;
	private String json;
	private List<MateriaRepercussaoGeralVH> materiasVH;
	private String urlString;
	private Tribunal tribunal;
	private Materia materia;
	private List<Julgado> julgados;
	/**
	 * Whether the bulletin's rulings were downloaded before; a null from the bulletin is treated
	 * as false in doInBackground.
	 */
	private Boolean jaExiste;
	private BoletimSemestral boletimSemestral;
	private JulgadoNegocio julgadoNegocio;
	private BoletimSemestralNegocio boletimSemestralNegocio;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private TipoBusca tipoBusca;
	private Dialog dialog;
	/**
	 * True when the screen was opened from a search, which narrows the download and local list to
	 * the given subject and court.
	 */
	private Boolean isBusca;
	/**
	 * Key built from the bulletin, subject and court ids, stored in tipoBusca so each search
	 * combination keeps its own last-update record.
	 */
	private Long idBusca = null;
	private Sessao sessao;
	/**
	 * Each subject paired with its own rulings list, handed to the adapter together with
	 * materiasVH.
	 */
	private HashMap<MateriaRepercussaoGeralVH, List<Julgado>> mapMateriasJulgados;
	private CustomProgressDialog pd;
	private ExpandableAdapterMateriasReconhecida adapter;
	private ExpandableListView expandableListView;
	/**
	 * Result of boletimSemestralNegocio.isAtualizar, written by the loader; true forces a download
	 * even when rulings were already stored.
	 */
	private Boolean isBuscarServer;
	private BoletimSemestralVH boletimSemestralVH;
	private RepercussaoGeralVH repercussaoGeralVH;
	/**
	 * Reused for every screen change, so it only holds the most recently built intent.
	 */
	private Intent intent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// initObjects also runs again in onResume, so the loader created here is replaced before
		// it is ever executed.
		initViews();
		initObjects();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// An AsyncTask can be executed only once, so each resume builds a fresh loader and reloads
		// the extras before init executes it.
		initObjects();
		init();
	}
	
	private void initViews(){
		setContentView(R.layout.tela_lista_materias_repercussao);
		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		txtViewTituloRepercussao = (TextView) findViewById(R.id.TvTitleRepercussao);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}
	
	private void init() {
		txtViewTituloRepercussao.setText("REPERCUSSÃO GERAL COM DECISÃO DE MÉRITO");
		txtViewTituloRepercussao.setTextSize(12);
		txtViewTituloArtigo.setText(boletimSemestral.getNome() + " - " + boletimSemestral.getDescricao());
		
		// Starts the load before the listeners are set; the click listener reads materiasVH only
		// when a child is tapped, after the adapter exists.
		loader.execute();

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View view,
					int mPosition, int cPosition, long id) {

				// mPosition indexes materiasVH, the same list given to the adapter as its groups,
				// and cPosition indexes that subject's rulings list, which is also the list stored
				// in mapMateriasJulgados.
				Julgado julgado = materiasVH.get(mPosition).getJulgados().get(cPosition);
				List<Integer> idsJulgados = gerarIdsJulgados(materiasVH.get(mPosition).getJulgados());

				intent = new Intent(ListaMateriasRepercussaoComMerito.this, TelaConteudoJulgado.class);
				intent.putExtra("Julgado", julgado);
				// The cast holds because gerarIdsJulgados always returns an ArrayList, even for a
				// null input.
				intent.putIntegerArrayListExtra("idsJulgados", (ArrayList<Integer>) idsJulgados);
				startActivity(intent);

				return false;
			}

		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
			}
		});

		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			public void onGroupCollapse(int groupPosition) {
			}
		});
	}
	

	/**
	 * Collects the ids in list order so the detail screen receives the ruling ids of the tapped
	 * subject; a null list gives an empty one rather than null.
	 */
	private List<Integer> gerarIdsJulgados(List<Julgado> julgados) {
		List<Integer> idsJulgados = new ArrayList<Integer>();
		if (julgados != null) {
			for (Julgado j : julgados)
				idsJulgados.add(j.getId());
			return idsJulgados;
		}

		return idsJulgados;
	}
	
	private void initObjects() {
		sessao = Sessao.getInstance(this);
		intent = getIntent();
		boletimSemestral = (BoletimSemestral) intent.getSerializableExtra("boletim");
		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");
		isBusca = intent.getBooleanExtra("isBusca", false);
		
		// Only a search needs the key; missing subject, court or bulletin ids are passed on as
		// null.
		if (isBusca) {
			Long idMateria = null, idTribunal = null, idBoletim = null;

			if (materia != null)
				idMateria = materia.getId();
			if (tribunal != null)
				idTribunal = tribunal.getId();
			if (boletimSemestral != null)
				idBoletim = boletimSemestral.getId();

			this.idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			tipoBusca = new TipoBusca();
			tipoBusca.setIdMateriaIdTribunal(idBusca);
		}
			
		// If a SQLException is thrown, it is only logged, and the Negocio fields left unassigned
		// are later read by the loader.
		try {
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			boletimSemestralNegocio = BoletimSemestralNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		julgados = new ArrayList<Julgado>();
		httpclient = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		loader = new LoaderMateria(this, boletimSemestral);
	}
	
	/**
	 * Ação de voltar a tela anterior atraves dos Botões de
	 * rodapé. <b>Botão de voltar</b>
	 * 
	 * @param v
	 */
	public void voltar(View v) {
		finish();
	}

	/**
	 * Ação de ir para a tela HOME através do Botão de rodapé
	 * <b>Botão de home</b>
	 * @param v
	 */
	@SuppressLint("InlinedApi")
	public void toHome(View v) {
		// NEW_TASK together with CLEAR_TASK drops the whole back stack, so the selection screen
		// becomes the only activity in the task.
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	/**
	 * Ação de ir para a tela INFO através do Botão de rodapé
	 * <b>Botão de info</b>
	 * 
	 * @param v
	 */
	public void toInfo(View v) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}

	/**
	 * Para realizar essa ação é necessário estar logado.
	 * 
	 * <b> Deseja se logar? </b>
	 */
	public void dialogLogar() {
		// Stored in the shared dialog field, which the button listeners read when clicked, so they
		// act on whichever dialog the field holds at that moment.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog); // Aqui mudamos o
														// layout para nosso
														// layout custom
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before irLogin because irLogin may open dialogWiFi, which overwrites
				// the shared dialog field.
				dialog.dismiss();
				irLogin(v);

			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Obter mensagem
	 * @param mensagem
	 */
	public void dialogWiFi(String mensagem) {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog); // Aqui mudamos o layout para nosso layout custom
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The settings screen is started before the dismiss, so the dialog is closed once
				// the user returns.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Ir para a tela de login
	 */
	public void irLogin(View v) {
		// Login needs a connection; without one the user is offered the WiFi settings instead.
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			this.dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	/**
	 * Ir para tela de busca avançada
	 * @param v
	 */
	public void toBuscaAvancada(View v) {
		// Advanced search is only opened for an active user; otherwise the login prompt is shown.
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else
			dialogLogar();
	}
	

	/**
	 * Carregar matérias
	 *
	 */
	public class LoaderMateria extends AsyncTask<Void, String, Void> {
		
		private Context context;
		private Boolean isAtualizarBuscaNoServer;
		
		/**
		 * The boletim argument is ignored; the task reads the activity's boletimSemestral field
		 * directly.
		 */
		public LoaderMateria(Context context, BoletimSemestral boletim) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
			// Not cancelable, so the user cannot dismiss the dialog while the list is loading;
			// onPostExecute closes it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			// Shows only the first published string; each publishProgress call in doInBackground
			// sends one.
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			jaExiste = boletimSemestral.getJulgadosJaBaixados();

			if (jaExiste == null)
				jaExiste = false;

			// When isBusca is false, isAtualizarBuscaNoServer stays null, but the check below
			// reads it only after !isBusca is false, so the null is never unboxed.
			isBuscarServer = boletimSemestralNegocio.isAtualizar(boletimSemestral);

			if (isBusca)
				isAtualizarBuscaNoServer = tipoDeBuscaNegocio.isBuscarServer(tipoBusca);
	
			// Example: rulings already stored, no bulletin update due and not a search gives the
			// local path; the same state in a search whose record asks for a server update goes to
			// the download branch when there is internet.
			if (jaExiste && !isBuscarServer && (!isBusca || !isAtualizarBuscaNoServer)) {
				publishProgress("organizando conteúdo...");
				
				montarLista();
			} else if (AppPropertiesNegocio.temInternet()) {
				try {
					conectToServer();
					publishProgress("organizando conteúdo...");
					
					montarLista();
				} catch (ConnectTimeoutException e1) {
					e1.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
					// toda falha do download chega aqui: mostra os julgados guardados
					montarLista();
				} catch (SocketTimeoutException e) {
					// This path shows the failure message but builds no list, so adapter keeps
					// whatever value it held before.
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				}
			} else {
				publishProgress("organizando conteúdo...");
				
				montarLista();
			}
			return null;
		}

		private void montarLista() {
			// A search builds the view model from the bulletin, subject and court; otherwise it is
			// built from the bulletin and the context.
			if (isBusca) {
				try {
					boletimSemestralVH = new BoletimSemestralVH(boletimSemestral, materia, tribunal);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					boletimSemestralVH = new BoletimSemestralVH(boletimSemestral, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			repercussaoGeralVH = boletimSemestralVH.getRepercussaoGeral();
			materiasVH = repercussaoGeralVH.getMateriasComDecisaoDeMerito();

			mapMateriasJulgados = new HashMap<MateriaRepercussaoGeralVH, List<Julgado>>();

			// Every subject key maps to the same list object its view model returns, not to a
			// copy.
			for (MateriaRepercussaoGeralVH m : materiasVH)
				mapMateriasJulgados.put(m, m.getJulgados());

			adapter = new ExpandableAdapterMateriasReconhecida(ListaMateriasRepercussaoComMerito.this, materiasVH, mapMateriasJulgados);
			expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		}
		
		@Override
		protected void onPostExecute(Void resultado) {
			// Runs on the UI thread, which is why the adapter is only built in montarLista and
			// attached here.
			expandableListView.setAdapter(adapter);
			
			if (pd != null)
				pd.dismiss();
		}
		
		

		private List<Julgado> deserializar(String json) {
			// Arrays.asList returns a fixed-size list backed by the parsed array, and it replaces
			// the julgados field.
			return Arrays.asList(gson.fromJson(json, Julgado[].class));
		}

		private void conectToServer() throws ConnectTimeoutException, SocketTimeoutException {
			gerarUrl();

			try {
				httpget = new HttpGet(urlString);

				response = httpclient.execute(httpget);
				entity = response.getEntity();

				// Waits one second after the response arrives and before reading its body.
				Thread.sleep(1000);

				if (entity != null) {
					instream = entity.getContent();
					json = getStringFromInputStream(instream);
					instream.close();

					julgados = deserializar(json);

					// Rulings are saved before the update marks below, so those marks are set only
					// after the save call returns without an exception.
					julgadoNegocio.addList(julgados);

					if (isBusca)
						inserirOuAtualizarBusca();
					else {
						// Marks the bulletin as downloaded and stamps the current time, which
						// doInBackground reads on later loads through getJulgadosJaBaixados and
						// isAtualizar.
						boletimSemestral.setJulgadosJaBaixados(true);
						boletimSemestral.setDataAtualizacao(Uteis.converterDataToLong(new Date()));
						boletimSemestralNegocio.alterar(boletimSemestral);
					}
				}
			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
				
			}
		}

		private void inserirOuAtualizarBusca() {
			// Stamps the current time on this search's record, so each search combination is
			// refreshed separately from the bulletin.
			tipoBusca.setDataUltimaAtualizacao(Uteis.converterDataToLong(new Date()));
			tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);
		}

		private void gerarUrl() {
			// Zero stands in for court and subject whenever they are not part of the request;
			// example: bulletin id 7 with no search gives the path ending in 7/0/0.
			String idMateria = "0";
			String idTribunal = "0";

			if (isBusca) {
				if(tribunal != null)
					idTribunal = tribunal.getId().toString();
				
				if(materia != null)
					idMateria = materia.getId().toString();
			}

			// Path segments go in the order bulletin, court, subject.
			urlString = "http://www.boletim.example/rest/julgado/listar-julgados-por-periodo-bsm/" + 
						boletimSemestral.getId() + "/" + 
						idTribunal + "/" + 
						idMateria;
		}
		
		private String getStringFromInputStream(InputStream is) {
			BufferedReader leitor = null;
			StringBuilder conteudo = new StringBuilder();
			
			try {
				leitor = new BufferedReader(new InputStreamReader(is));
			    String line;
			    
			    // readLine strips the line breaks, so the lines are joined with no separator
			    // between them.
			    while ((line = leitor.readLine()) != null)
			        conteudo.append(line);
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
			    // Closing the reader also closes the wrapped stream.
			    if (leitor != null) {
			        try {
			        	leitor.close();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			}
			
			return conteudo.toString();
		}
		
	}
}
