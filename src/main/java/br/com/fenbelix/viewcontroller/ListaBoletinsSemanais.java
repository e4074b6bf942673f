/*
 * Shows the weekly bulletins in a list and, on a tap, opens the subjects of the tapped bulletin,
 * asking first when that needs mobile data or when there is no connection. The "isBusca" extra
 * picks one of two background tasks: LoaderBusca serves a filtered search from the server or from
 * stored judgments, while Loader downloads the full bulletin list once and otherwise reads it from
 * the database. Both tasks share the progress dialog, the HTTP fields and the boletinsSemanais
 * list with the activity. The list is filled in the background and attached to the ListView in
 * onPostExecute. onCreate must build the views and helper objects before init starts either task.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.util.ComparatorBoletimSemanal;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.viewcontroller.adapters.BoletimSemanalAdapter;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListaBoletinsSemanais extends Activity {

	private ListView listView;
	private Intent intent;
	private Sessao sessao;	
	private BoletimSemanalNegocio boletimSemanalNegocio;
	/**
	 * Holds the bulletins shown in the list. It starts empty; LoaderBusca adds to it without
	 * duplicate ids, and Loader replaces it with the database contents. Item clicks index into it,
	 * so it must stay in the same order as the adapter.
	 */
	private List<BoletimSemanal> boletinsSemanais;
	private JulgadoNegocio julgadoNegocio;
	/**
	 * Shared by both loaders: each creates it in onPreExecute and dismisses it in onPostExecute.
	 */
	private CustomProgressDialog pd;
	private BoletimSemanalAdapter boletimAdapter;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private AppPropertiesNegocio appPropertiesNegocio;
	private AppProperties appProperties;



	/**
	 * Key of the current search, built in init from the bulletin, subject and court ids and stored
	 * on tipoBusca.
	 */
	private Long idBusca=null;
	private BoletimSemanal boletimSemanal;
	private Materia materia;
	private Tribunal tribunal;
	/**
	 * Selects LoaderBusca over Loader, and makes irMateriasBoletimSemanal pass the search filters
	 * on.
	 */
	private Boolean isBusca;
	private TipoBusca tipoBusca;
	private LoaderBusca loaderBusca;
	private String urlString;
	private Loader loader;
	/**
	 * The request, response, entity and stream fields are reused by whichever loader runs, instead
	 * of being held per call.
	 */
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private Gson gson;
	/**
	 * Set by Loader from boletinsJabaixados; when true, the full download is skipped.
	 */
	private Boolean jaExiste;
	/**
	 * Recomputed on each item click for the tapped bulletin, and decides whether opening its
	 * subjects needs a connection.
	 */
	private Boolean julgadosJaBaixados;
	private Dialog dialog;
	/**
	 * Stored judgments matching the search filters, from which the search path derives bulletins
	 * when the server is not used or fails.
	 */
	private List<Julgado> julgados; 


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and helpers must exist before init, which registers the click listener on listView
		// and writes to tipoBusca.
		instanciaViews();
		instanciaObjetos();
		init();

	}

	private void init(){



		intent = getIntent();
		isBusca = intent.getBooleanExtra("isBusca", false);
		if (isBusca) {

			// Any of the three filters may be absent; a null filter leaves its id null in the key
			// below.
			boletimSemanal = (BoletimSemanal) intent.getSerializableExtra("boletim");
			materia = (Materia) intent.getSerializableExtra("materia");
			tribunal = (Tribunal) intent.getSerializableExtra("tribunal");

			Long idMateria=null, idTribunal=null, idBoletim=null;

			if (materia != null) {
				idMateria = materia.getId();
			}

			if(tribunal != null){
				idTribunal = tribunal.getId();
			}

			if (boletimSemanal != null) {
				idBoletim = boletimSemanal.getId();
			}

			// The three ids, nulls included, are combined by Uteis.concatenarLong into one key,
			// which tipoBusca carries along with the current time as its last update.
			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			tipoBusca.setIdMateriaIdTribunal(idBusca);
			tipoBusca.setDataUltimaAtualizacao(Uteis.converterDataToLong(new Date()));

			loaderBusca = new LoaderBusca(this);
			// On API 11 and later the task runs on the thread pool executor, so it is not queued
			// behind other AsyncTasks on the default serial executor; older versions use execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				loaderBusca.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				loaderBusca.execute();

		}else{
			loader = new Loader(this);		

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				loader.execute();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int i,long l) {	

				// Position i indexes boletinsSemanais directly, which holds because each adapter
				// is built on that same list after any sorting.
				BoletimSemanal b = boletinsSemanais.get(i);
				julgadosJaBaixados = julgadoNegocio.julgadosSemanaisJaBaixados(b);

				validateConectionForToListMateria(b);

			}

		});

	}

	/**
	 * Opens the subjects straight away when the bulletin's judgments are already stored or WiFi is
	 * up. On any other connection it asks before using mobile data, and with no connection it
	 * offers the WiFi settings. For example, a bulletin not yet downloaded with only a mobile
	 * connection leads to dialog3GForMaterias.
	 */
	private void validateConectionForToListMateria(BoletimSemanal b) {
		if (julgadosJaBaixados) {
			irMateriasBoletimSemanal(b);
		}else{
			if(AppPropertiesNegocio.temInternet()){
				if (AppPropertiesNegocio.conectadoWIFI()) {
					irMateriasBoletimSemanal(b);
				}else{
					dialog3GForMaterias("Essa ação poderá realizar um download no servidor Juridata, o que implicará em consumo do serviço de dados! Deseja continuar?",b);
				}
			}else{
				dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
			}

		}

	}

	/**
	 * Starts ListaMateriasBoletimSemanal with the tapped bulletin; in search mode it also passes
	 * tipoBusca, the subject and the court.
	 */
	private void irMateriasBoletimSemanal(BoletimSemanal b)	{

		Intent it = new Intent(getBaseContext(), ListaMateriasBoletimSemanal.class);
		it.putExtra("boletim", b);
		if (isBusca) {

			it.putExtra("isBusca", true);
			it.putExtra("tipoBusca", tipoBusca);
			it.putExtra("materia", materia);
			it.putExtra("tribunal", tribunal);

		}
		startActivity(it);

	}

	/**
	 * Gets the business singletons and the stored app properties, falling back to a new
	 * AppProperties when none is stored. A SQLException is printed and the method continues;
	 * tipoBusca and the empty list are created after the try, so they exist either way.
	 */
	private void instanciaObjetos() {
		sessao = Sessao.getInstance(this);	
		try {
			boletimSemanalNegocio = BoletimSemanalNegocio.getInstance(this);
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
			appPropertiesNegocio = AppPropertiesNegocio.getInstance(this);
			appProperties = appPropertiesNegocio.buscar();
			if (appProperties==null) {
				appProperties = new AppProperties();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A shared client from HttpClientSingleton, used by both loaders.
		httpclient = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		tipoBusca = new TipoBusca();
		boletinsSemanais = new ArrayList<BoletimSemanal>();
	}

	private void instanciaViews() {
		// Must run before findViewById, which searches the layout set here.
		setContentView(R.layout.tela_lista_boletins_semanais);
		listView = (ListView) findViewById(R.id.listBoletinsSemanais);	

	}

	public void voltar(View v) {		
		finish();
	}

	public void toHome(View v){
		intent = new Intent(this,TelaSelecionaTipoBoletim.class);		
		// NEW_TASK together with CLEAR_TASK drops the whole back stack, so the selection screen
		// becomes the only activity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}
	public void irBusca(View v) {
		toBusca();
	}

	/**
	 * Keeps the dialog in the field dialog so the button listeners can dismiss it. "Sim" opens the
	 * system WiFi settings; "Nao" only closes the dialog.
	 */
	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(ListaBoletinsSemanais.this);		
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_dialog);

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


		dialog.show();
	}
	
	/**
	 * "Sim" opens the subjects of b and finishes this screen. The WiFi path in
	 * validateConectionForToListMateria instead leaves this screen on the back stack.
	 */
	public void dialog3GForMaterias(String mensagem,final BoletimSemanal b) {
		final Dialog dialog = new Dialog(ListaBoletinsSemanais.this);		
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View v) {
				irMateriasBoletimSemanal(b);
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
	
	/**
	 * A confirmation dialog whose "Sim" goes to the refined search through toBusca and finishes
	 * this screen.
	 */
	public void dialog3G(String mensagem) {
		final Dialog dialog = new Dialog(ListaBoletinsSemanais.this);		
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.custom_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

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


	/**
	 * Opens TelaBuscaRefinadaSemanal with a fade and finishes this screen, so Back does not return
	 * here.
	 */
	public void toBusca(){
		Intent it = new Intent(this, TelaBuscaRefinadaSemanal.class);
		startActivity(it);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	/**
	 * Fills boletinsSemanais for a filtered search. doInBackground asks tipoDeBuscaNegocio whether
	 * this search needs the server. If it does and a connection exists, it downloads, stores and
	 * merges the server's bulletins; otherwise it derives them from stored judgments.
	 * onPostExecute sorts the list and shows it.
	 */
	public class LoaderBusca extends AsyncTask<Void, String, Void>{

		private Context context;

		public LoaderBusca(Context context) {
			this.context = context;
		}


		@Override
		protected void onPreExecute() {
			// Not cancelable and indeterminate, so the user waits until onPostExecute dismisses
			// it.
			pd = new CustomProgressDialog(context,"Por favor aguarde!","Buscando o conteúdo...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			// Only the first published string is shown.
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When this returns false, no request is made and the stored judgments are used.
			if (tipoDeBuscaNegocio.isBuscarServer(tipoBusca)) {

				gerarUrl();

				if (AppPropertiesNegocio.temInternet()) {
					try {						
						conectToServer();

					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						publishProgress("falha, verifique sua conexão com a internet...");
						// toda falha do download chega aqui: mostra os boletins dos julgados guardados
						julgados = julgadoNegocio.buscarPeloBoletimOrMateriaOrTribunal(boletimSemanal,materia,tribunal);
						adicionarBoletinsSemanais(julgados);

					}catch(SocketTimeoutException s){
						publishProgress("falha, verifique sua conexão com a internet...");
						s.printStackTrace();
					} 
				}else{
					// With no connection, the bulletins come from the stored judgments that match
					// the filters.
					julgados = julgadoNegocio.buscarPeloBoletimOrMateriaOrTribunal(boletimSemanal,materia,tribunal);
					adicionarBoletinsSemanais(julgados);
				}
			}else{						
				julgados = julgadoNegocio.buscarPeloBoletimOrMateriaOrTribunal(boletimSemanal,materia,tribunal);
				adicionarBoletinsSemanais(julgados);
			}
			return null;		

		}

		/**
		 * Downloads the filtered bulletins, parses the JSON as a stream, stores them with addList,
		 * records the search in search mode, then merges them into boletinsSemanais. Any
		 * exception, including a body that is not a JSON array or an interrupted sleep, is logged
		 * and rethrown as ConnectTimeoutException for doInBackground to handle.
		 */
		private void conectToServer() throws SocketTimeoutException, ConnectTimeoutException {
			httpget = new HttpGet(urlString);

			try {
				response = httpclient.execute(httpget);  
				entity = response.getEntity();
				Thread.sleep(300);
				// A response without a body changes nothing, and the search is not recorded.
				if (entity != null) {
					instream = entity.getContent();

					List<BoletimSemanal> list = deserealizarAndParseJson(instream);
					instream.close();
					boletimSemanalNegocio.addList(list);	
					
					if (boletinsSemanais!= null && boletinsSemanais.size()>0) {
						appProperties.setDataUltimaAtualizacaoTodosBoletimSemestral(Uteis.converterDataToLong(new Date()));
						appPropertiesNegocio.incluirOuAtualizar(appProperties);
					}
					
					// Runs after addList, so a failure while storing leaves tipoBusca without a
					// new timestamp.
					if(isBusca)
						inserirOuAtualizarBusca();
					// Adds the non-null entries, skipping ids already in the list.
					organizarBoletins(list);
				}
			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			}

		}

		private void inserirOuAtualizarBusca() {
			tipoBusca.setDataUltimaAtualizacao(Uteis.converterDataToLong(new Date()));
			tipoDeBuscaNegocio.incluirOuAtualizar(tipoBusca);
		}


		/**
		 * A missing subject sends 0 in the subject position, and a missing court sends 0 in the
		 * court position. For example, court 7 with no subject gives a path ending in 7/0; with
		 * both present, the court id comes before the subject id.
		 */
		private void gerarUrl() {
			if (materia==null) 
				urlString="http://www.boletins-juridicos.example/rest/boletim/listar-boletins-filtrados/"+tribunal.getId()+"/"+"0";
			else if(tribunal==null)
				urlString="http://www.boletins-juridicos.example/rest/boletim/listar-boletins-filtrados/"+0+"/"+materia.getId();
			else
				urlString="http://www.boletins-juridicos.example/rest/boletim/listar-boletins-filtrados/"+tribunal.getId()+"/"+materia.getId();

		}

		private void setListView() {
			// Sorted in place before the adapter is built, so the positions used by the click
			// listener match the rows on screen.
			Collections.sort(boletinsSemanais,new  ComparatorBoletimSemanal());
			boletimAdapter = new BoletimSemanalAdapter(context, boletinsSemanais);
			listView.setAdapter(boletimAdapter);
		}

		@Override
		protected void onPostExecute(Void resuldado) {

			if (pd != null) {
				pd.dismiss();
			}				
			setListView();
		}

		/**
		 * Reads a top-level JSON array as UTF-8 and decodes one BoletimSemanal per element with
		 * Gson, without first building the whole body as a string. A body that is not an array
		 * makes beginArray throw IOException.
		 */
		public List<BoletimSemanal> deserealizarAndParseJson(InputStream in) throws IOException{
			gson = new Gson();
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

			List<BoletimSemanal> messages = new ArrayList<BoletimSemanal>(); 
			reader.beginArray();
			while (reader.hasNext()) {
				BoletimSemanal message = gson.fromJson(reader, BoletimSemanal.class);
				messages.add(message);
			}
			reader.endArray();
			reader.close();
			return messages;

		}
	}

	/**
	 * Fills the full bulletin list. When nothing is stored yet, it downloads all bulletins and
	 * stores them. In both branches it then rebuilds boletinsSemanais from the database, and
	 * onPostExecute attaches the adapter built in the background.
	 */
	public class Loader extends AsyncTask<String, String, List<BoletimSemanal>> {

		private Context context;

		public Loader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context,
					"Por favor aguarde!","Buscando o conteúdo...");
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
		protected List<BoletimSemanal> doInBackground(String... params) {
			
			try {
				jaExiste=boletimSemanalNegocio.boletinsJabaixados();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// Download failures reach the handlers below, and the list is still built from whatever
			// the database holds, which may be empty.
			if (!jaExiste) {
				String urlString="http://www.boletins-juridicos.example/rest/boletim/listar-todos-boletins";

				try {			
					ConectToServerForBoletins(urlString);
					// This progress text appears only when the download and storage finished
					// without an exception.
					publishProgress("organizando conteúdo...");
				} catch (ConnectTimeoutException e){
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
				} catch(SocketTimeoutException s){
					publishProgress("falha, verifique sua conexão com a internet...");
					s.printStackTrace();
				} catch (Exception e) {}

				montarLista();
			}else{
				publishProgress("organizando conteúdo...");
				montarLista();
			}			

			return null;
		}

		/**
		 * Reads every stored bulletin and builds the adapter off the UI thread; the adapter is
		 * attached only in onPostExecute.
		 */
		private void montarLista() {
			boletinsSemanais = boletimSemanalNegocio.buscarTodosBoletinsSemanais();
			boletimAdapter = new BoletimSemanalAdapter(context, boletinsSemanais);

		}

		/**
		 * Reads the whole body into a string, maps it to an array of BoletimSemanal and stores it
		 * with addList. Any exception is logged and rethrown as ConnectTimeoutException.
		 */
		private void ConectToServerForBoletins(String urlString) throws ConnectTimeoutException,
		SocketTimeoutException {

			httpget = new HttpGet(urlString);

			try {
				response = httpclient.execute(httpget);  
				entity = response.getEntity();
				Thread.sleep(300);
				if (entity != null) {
					instream = entity.getContent();
					String json = getStringFromInputStream(instream);
					instream.close();
					List<BoletimSemanal> boletins = deserializar(json);
					boletimSemanalNegocio.addList(boletins);
				}
			} catch (Exception e) {
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			}

		}

		@Override
		protected void onPostExecute(List<BoletimSemanal> result) {

			super.onPostExecute(result);

			// Uses the adapter field prepared in montarLista. result is always null, because
			// doInBackground returns null.
			listView.setAdapter(boletimAdapter);
			if (pd != null) {
				pd.dismiss();
			}		
		}

		private List<BoletimSemanal> deserializar(String json) {

			// Arrays.asList returns a fixed-size list backed by the array, and addList receives it
			// as is.
			return Arrays.asList(gson.fromJson(json,
					BoletimSemanal[].class));

		}

		/**
		 * Joins the lines without separators, which keeps a JSON body valid because JSON strings
		 * cannot contain raw line breaks. It decodes with the platform default charset, whereas
		 * deserealizarAndParseJson uses UTF-8. On an IOException it prints the error and returns
		 * whatever was read so far.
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

	public void toInfo(View v){
		intent = new Intent(this,TelaInfo.class);
		startActivity(intent);
	}

	/**
	 * Collects the bulletin of each judgment and skips judgments without one. Several judgments
	 * from the same bulletin add it only once, through adicionarBoletimSemanal.
	 */
	public void adicionarBoletinsSemanais(List<Julgado> julgados){
		for (Julgado j : julgados) {

			if (j.getBoletim() != null) {
				adicionarBoletimSemanal(j.getBoletim());
			}
		}
	}

	public void organizarBoletins(List<BoletimSemanal> boletins){
		for (BoletimSemanal b : boletins) {
			if (b!=null) {
				adicionarBoletimSemanal(b);
			}
		}
	}

	/**
	 * Linear scan comparing ids with equals. For example, a list holding ids 3 and 5 ignores a new
	 * bulletin with id 5 and appends one with id 8.
	 */
	public void adicionarBoletimSemanal(BoletimSemanal boletimSemanal){
		Boolean possui = false;
		for (BoletimSemanal b : boletinsSemanais) {
			if (b.getId().equals(boletimSemanal.getId())) {
				possui = true;
				break;
			}
		}
		if (!possui) {
			boletinsSemanais.add(boletimSemanal);
		}
	}

	/**
	 * Keeps the dialog in the field dialog, as dialogWiFi does. "Sim" closes it and goes through
	 * irLogin, which still checks for a connection.
	 */
	public void dialogLogar() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				irLogin(v);
			}});
		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});

		dialog.show();
	}

	/**
	 * Opens LoginActivity only with a connection; otherwise it offers the WiFi settings.
	 */
	public void irLogin(View v) {
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	/**
	 * Advanced search requires an active user in Sessao; otherwise the login dialog is shown.
	 */
	public void toBuscaAvancada(View v){
		if (sessao.getUsuarioAtivo()) {
			intent= new Intent(this,TelaBuscaAvancada.class);
			startActivity(intent);
		}else{
			dialogLogar();
		}
	}

}
