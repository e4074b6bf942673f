/*
 * Shows the materias with recognized general repercussion of a semestral boletim as an expandable
 * list, where each group is a materia and its children are its julgados, and opens a julgado's
 * content screen when one is tapped. Each time the screen resumes, it rereads the intent extras,
 * builds a fresh LoaderMateria and runs it. The task downloads julgados from the web service when
 * the local copy is missing or due for refresh, stores them, and then builds the list from local
 * data. Task and activity share results through fields: montarLista fills materiasVH and adapter
 * on the worker thread, onPostExecute attaches the adapter, and the child-click listener reads
 * materiasVH. The remaining methods are button handlers for navigation, login and Wi-Fi prompts.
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

public class ListaMateriasRepercussaoReconhecida extends FragmentActivity{
	
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private LoaderMateria loader;
	private ExpandableListView expandableListView;
	private TextView  txtViewTituloArtigo, txtViewTituloRepercussao;
	private BoletimSemestralNegocio boletimSemestralNegocio;
	private BoletimSemestralVH boletimSemestralVH;
	private BoletimSemestral boletimSemestral;
	private RepercussaoGeralVH repercussaoGeralVH;
	/**
	 * Filled by montarLista on the loader's thread and read by the child-click listener; the list
	 * shows no groups until onPostExecute sets the adapter, so clicks only arrive after this is
	 * filled.
	 */
	private List<MateriaRepercussaoGeralVH> materiasVH;
	private JulgadoNegocio julgadoNegocio;
	/**
	 * jaExiste and isBuscarServer are set in doInBackground from the boletim's downloaded flag and
	 * its refresh check; isBusca comes from the intent and selects filtered search mode.
	 */
	private Boolean isBuscarServer, jaExiste, isBusca;
	private Sessao sessao;
	private Dialog dialog;
	private Materia materia;
	private Tribunal tribunal;
	private Intent intent;
	private TipoBusca tipoBusca;
	/**
	 * Key combining boletim, materia and tribunal ids, built only in search mode.
	 */
	private Long idBusca = null;
	private HttpEntity entity;
	private InputStream instream;
	private String json, urlString;
	private List<Julgado> julgados;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private Gson gson;
	private HashMap<MateriaRepercussaoGeralVH, List<Julgado>> mapMateriasJulgados;
	private ExpandableAdapterMateriasReconhecida  adapter; 
	/**
	 * Progress dialog of the current loader: created in onPreExecute, its text changed through
	 * publishProgress, dismissed in onPostExecute.
	 */
	private CustomProgressDialog pd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		// The layout and title views must exist before init writes the titles; the load itself
		// starts in onResume, which always follows onCreate.
		initViews();
		initObjects();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// A new LoaderMateria is needed on every resume because an AsyncTask can be executed only
		// once; initObjects also rereads the intent extras and the search key.
		initObjects();
		init();
	}
	
	private void init(){
		this.txtViewTituloRepercussao.setText("REPERCUSSÃO GERAL RECONHECIDA");
		this.txtViewTituloArtigo.setText(this.boletimSemestral.getNome()+" - "+ this.boletimSemestral.getDescricao());
		// The load runs asynchronously, so the listeners below are registered before any data
		// arrives.
		this.loader.execute();
		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
				{
					// Positions index straight into materiasVH, the same list given to the
					// adapter, so group and child indexes match the rows shown.
					Julgado julgado = materiasVH.get(groupPosition).getJulgados().get(childPosition);
					List<Integer> idsJulgados = gerarIdsJulgados(materiasVH.get(groupPosition).getJulgados());
					Intent it = new Intent(ListaMateriasRepercussaoReconhecida.this, TelaConteudoJulgado.class);
					it.putExtra("Julgado", julgado);
					// The cast holds because gerarIdsJulgados always returns an ArrayList.
					it.putIntegerArrayListExtra("idsJulgados",(ArrayList<Integer>) idsJulgados);
					startActivity(it);
					// Returning false reports the click as not consumed.
					return false;
				}
			});
		
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() 
		{
			
			@Override
			public void onGroupExpand(int groupPosition) 
			{
			}
		});

		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() 
		{
			@Override
			public void onGroupCollapse(int groupPosition) 
			{
			}
		});
	}
	
	/**
	 * Returns the ids in list order; a null list yields an empty list, so the extra is never null.
	 */
	private List<Integer> gerarIdsJulgados(List<Julgado> julgados){
		List<Integer> idsJulgados = new ArrayList<Integer>();
		if(julgados!=null){
			for(Julgado j : julgados){
				idsJulgados.add(j.getId());
			}
			return idsJulgados;
		}else{
			return idsJulgados;
		}
	}
	
	private void initViews(){
		setContentView(R.layout.tela_lista_materias_repercussao);
		this.txtViewTituloRepercussao =   (TextView) findViewById(R.id.TvTitleRepercussao);
		this.txtViewTituloArtigo =   (TextView) findViewById(R.id.txtViewTituloArtigo);
	}
	
	private void initObjects(){
		
		sessao = Sessao.getInstance(ListaMateriasRepercussaoReconhecida.this);
		intent = getIntent();
		boletimSemestral = (BoletimSemestral) intent.getSerializableExtra("boletim");
		materia =(Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal) intent.getSerializableExtra("tribunal");
		isBusca = intent.getBooleanExtra("isBusca", false);
		// Outside search mode tipoBusca and idBusca keep their earlier values, null on the first
		// pass; only search mode reads them.
		if(isBusca){
			// Each id stays null when its object is absent from the intent.
			Long idMateria = null, idTribunal = null, idBoletim = null;
			if(materia != null)
				idMateria = materia.getId();
			if(tribunal != null)
				idTribunal = tribunal.getId();
			if(boletimSemestral != null)
				idBoletim = boletimSemestral.getId();
			
			// passa-se como parâmetro idBoletimSemestral, idMateria, idTribunal
			//para verificar por data da última atualização esse parâmetro específico
			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			tipoBusca = new TipoBusca();
			tipoBusca.setIdMateriaIdTribunal(idBusca);		
		}
		// A SQLException here is only logged, leaving the business fields as they were, null on
		// the first pass.
		try {
			julgadoNegocio = JulgadoNegocio.getInstance(ListaMateriasRepercussaoReconhecida.this);
			boletimSemestralNegocio = BoletimSemestralNegocio.getInstance(ListaMateriasRepercussaoReconhecida.this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(ListaMateriasRepercussaoReconhecida.this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reset on every call; conectToServer replaces it with the downloaded list.
		julgados = new ArrayList<Julgado>();
		httpclient  = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		// The activity is passed as context so the loader's dialog and the non-search view holder
		// are tied to this screen.
		loader = new LoaderMateria(ListaMateriasRepercussaoReconhecida.this);
	}
	
/**
 * doInBackground decides whether to download and builds the list on a worker thread; onPreExecute,
 * onProgressUpdate and onPostExecute run on the UI thread and drive pd.
 */
public class LoaderMateria extends AsyncTask<Void, String, Void> {
		
		private Context context;
		/**
		 * Assigned only in search mode; doInBackground reads it only after isBusca is true, so a
		 * null value is never unboxed.
		 */
		private Boolean isAtualizarBuscaNoServer;
		
		public LoaderMateria(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!","Buscando o conteúdo...");
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pd.setCancelable(false); 
			pd.setIndeterminate(true); 
			pd.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call passes a single message, read as values[0].
			pd.setChangeMessage(values[0]);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			 jaExiste = boletimSemestral.getJulgadosJaBaixados();
			 isBuscarServer = boletimSemestralNegocio.isAtualizar(boletimSemestral);
			 // A missing flag counts as not downloaded, which forces a download attempt.
			 if(jaExiste==null) jaExiste=false;
			 if(isBusca){
				 isAtualizarBuscaNoServer = tipoDeBuscaNegocio.isBuscarServer(tipoBusca);
			 }
			 // Downloads when the boletim was never downloaded, when it is due for refresh, or in
			 // search mode when that search is due. Example: jaExiste true, isBuscarServer false
			 // and isBusca false skip the server and go straight to local data.
			 if(!jaExiste || isBuscarServer || (isBusca && isAtualizarBuscaNoServer)){
				 // Without internet the stored julgados are shown as they are.
				 if(AppPropertiesNegocio.temInternet()){
					 try{
						conectToServer();
						publishProgress("organizando conteúdo...");
						// montarLista reads from local storage, so it runs after conectToServer
						// has saved the new julgados.
						montarLista();
					 }catch(ConnectTimeoutException e){
						e.printStackTrace();
						publishProgress("falha, verifique sua conexão com a internet...");
						// toda falha do download chega aqui: mostra os julgados guardados
						montarLista();
					 }catch(SocketTimeoutException e){
						publishProgress("falha, verifique sua conexão com a internet...");
						e.printStackTrace();
					 }
				 }else{
					 publishProgress("organizando conteúdo...");
					 montarLista();
				 }
					 
			 }else{
				 publishProgress("organizando conteúdo...");
				 montarLista();
			 }
			 return null;
		}
		
		private void conectToServer() throws ConnectTimeoutException,SocketTimeoutException{
			 
			 gerarUrl();
			 
				try
				{
					httpget = new HttpGet(urlString);
					response = httpclient.execute(httpget);
					entity = response.getEntity();
					
					// Pauses the worker thread one second after the response arrives, before its
					// body is read.
					Thread.sleep(1000);

					// With no body nothing is saved and neither the boletim flag nor any update
					// date changes.
					if (entity != null) {
						instream = entity.getContent();
						json=getStringFromInputStream(instream);
						instream.close();
						// The body is parsed as a JSON array of Julgado objects.
						julgados=deserializar(json);
						// Saved before the flags are updated, so an error while saving leaves the
						// boletim flags untouched.
						julgadoNegocio.addList(julgados);
						// Search mode records the date under the search key; otherwise the whole
						// boletim is marked downloaded with the current date.
						if(isBusca){
							inserirOuAtualizarBusca();
						}else{
							boletimSemestral.setJulgadosJaBaixados(true);
							boletimSemestral.setDataAtualizacao(Uteis.converterDataToLong(new Date()));
							boletimSemestralNegocio.alterar(boletimSemestral);
						}
					}
				}catch (Exception e) 
				{
					// Any exception ends up here, parse and storage errors included, so the caller
					// sees a single exception type.
					Log.e("Erro", "Falha ao acessar Web service", e);
					// a falha chega aos tratadores do chamador, que avisam o usuário
					throw new ConnectTimeoutException(e.toString());
				}
		}
		
		private void inserirOuAtualizarBusca(){
			//seta a data da última atualização
			tipoBusca.setDataUltimaAtualizacao(Uteis.converterDataToLong(new Date()));
			//inclui a busca, se ela já existe, atualiza a mesma
			tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);
		}
		
		private void gerarUrl(){
			String idMateria 	= "0",
				   idTribunal 	= "0";
				   
			if(isBusca){
				if(tribunal != null)
					idTribunal = tribunal.getId().toString();
				if(materia != null)
					idMateria = materia.getId().toString();
			}
			// Path order is boletim, tribunal, materia, with 0 for any id not given. Example:
			// boletim 5 in search mode with only materia 12 ends in /5/0/12; outside search mode
			// it ends in /5/0/0.
			urlString = "http://www.boletim-juridico.example/rest/julgado/listar-julgados-por-periodo-bsm/"+boletimSemestral.getId()+"/"+idTribunal+"/"+idMateria;
		}
		
		/**
		 * In search mode the view holder is built from the boletim with the materia and tribunal
		 * filters, otherwise from the boletim and the context.
		 */
		private void montarLista(){
			
			if(isBusca){
				try {
					boletimSemestralVH = new BoletimSemestralVH(boletimSemestral,materia, tribunal);
				} catch (SQLException e) {
					e.printStackTrace();
				}					
		    }else{
				try {
					boletimSemestralVH = new BoletimSemestralVH(boletimSemestral, context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
		    }
			
			repercussaoGeralVH = boletimSemestralVH.getRepercussaoGeral();
			materiasVH = repercussaoGeralVH.getMateriasReconhecida();
			// The map gives the adapter each materia's julgados as children, while materiasVH
			// fixes the group order.
			mapMateriasJulgados = new HashMap<MateriaRepercussaoGeralVH, List<Julgado>>(); 
			
			for (MateriaRepercussaoGeralVH m : materiasVH){
				 mapMateriasJulgados.put(m, m.getJulgados());
			}
			
			adapter = new ExpandableAdapterMateriasReconhecida(ListaMateriasRepercussaoReconhecida.this, materiasVH,mapMateriasJulgados);
			// Only looked up here; the adapter is attached later, on the UI thread, in
			// onPostExecute.
			expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
		}
		
		@Override
		protected void onPostExecute(Void resuldado) {
			// Attaching the adapter here, on the UI thread, is what makes the list appear.
			expandableListView.setAdapter(adapter);
			if(pd!=null)
				pd.dismiss();
		}
		
		private List<Julgado> deserializar(String json)
		{
			// Arrays.asList gives a fixed-size list backed by the parsed array.
			return Arrays.asList(gson.fromJson(json, Julgado[].class));
		}
		
		/**
		 * Lines are joined without their line breaks, which leaves JSON meaning unchanged; on an
		 * IOException the text read so far is returned.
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
		    	// br is null when the reader could not be created, so there is nothing to close.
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
	
	public void voltar(View view){
		// Ends this screen and returns to the one below it.
		finish();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome( View view ){
		final Intent intent = new Intent(ListaMateriasRepercussaoReconhecida.this, TelaSelecionaTipoBoletim.class);
		// NEW_TASK with CLEAR_TASK removes every activity of the task, so the home screen becomes
		// its only entry; CLEAR_TASK exists from Honeycomb on, which is why TargetApi is set.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Called right after startActivity so the fade animations replace the default transition.
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}
	
	public void toInfo( View view ){
		// Overwrites the intent field; initObjects calls getIntent again on resume, so the load is
		// not affected.
		intent = new Intent(ListaMateriasRepercussaoReconhecida.this, TelaInfo.class);
		startActivity(intent);
	}
	
	/**
	 * Asks whether to log in; Sim closes the dialog and calls irLogin, which itself checks
	 * connectivity.
	 */
	public void dialogLogar(){
		//Cria um novo dialog  
		dialog = new Dialog(ListaMateriasRepercussaoReconhecida.this);  

		// The window feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		dialog.setContentView(R.layout.custom_dialog);  
		
		//Obtém a referência para os widgets do dialog  
		TextView text = (TextView) dialog.findViewById(R.id.text);  
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");  
		
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);  
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);  
		
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {  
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

		//exibe agora o custom dialog  
		dialog.show();  
	}
	
	/**
	 * Same layout as dialogLogar but with the given message; Sim opens the system Wi-Fi settings.
	 */
	public void dialogWiFi(String mensagem){
		//Cria um novo dialog  
		dialog = new Dialog(ListaMateriasRepercussaoReconhecida.this);  

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		dialog.setContentView(R.layout.custom_dialog);  
		
		//Obtém a referência para os widgets do dialog  
		TextView text = (TextView) dialog.findViewById(R.id.text);  
		text.setText(mensagem);  
		
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);  
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);  
		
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

		//exibe agora o custom dialog  
		dialog.show();  
	}
	
	public void irLogin(View view){
		// Login needs the network, so without it the user is offered the Wi-Fi settings instead.
		if(AppPropertiesNegocio.temInternet()){
			intent = new Intent(ListaMateriasRepercussaoReconhecida.this, LoginActivity.class);
			startActivity(intent);
		}else{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
		
	}
	
	public void toBuscaAvancada(View v){
		// Advanced search opens only for a logged-in user; others get the login prompt.
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(ListaMateriasRepercussaoReconhecida.this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			dialogLogar();
		}
	}

}
