/*
 * Shows one monthly bulletin as an expandable list of subjects (MateriaVH), each opening onto its
 * judgments (Julgado), and sends taps to other screens. The bulletin comes in as the "boletim"
 * serializable extra. initObjects reads it and builds a fresh LoaderMateria. init runs that
 * loader, which fills julgados from local storage or the web service. It then groups them through
 * montarLista into materias, mapMateriasJulgados and adapter, and attaches the adapter in
 * onPostExecute. The loader writes these activity fields directly, so the click listener depends
 * on materias being set by a finished load.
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
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.BoletimMensalVH;
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimMensalNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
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

public class ListaMateriasBoletimMensal extends FragmentActivity{

	private TextView txtViewTituloArtigo;
	private ExpandableListView expandableListView;
	/**
	 * The bulletin being shown, read from the launching intent and updated by the loader when it
	 * records a new update date.
	 */
	private BoletimMensal boletimMensal;
	private BoletimMensalVH boletimVH;
	private JulgadoNegocio julgadoNegocio;
	private BoletimMensalNegocio boletimMensalNegocio;
	private Intent intent;
	private List<MateriaVH> materias;
	private HashMap<MateriaVH, List<Julgado>> mapMateriasJulgados;
	private ExpandableAdapter adapter;
	/**
	 * Starts empty on every initObjects. The loader either appends to it or replaces it, so it
	 * always holds the list last passed to montarLista.
	 */
	private List<Julgado> julgados;
	private Dialog dialog;
	private LoaderMateria loader;
	private CustomProgressDialog pd;
	private HttpEntity entity;
	private InputStream instream;
	private Gson gson;
	private String json;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private String urlString;
	private Sessao sessao;
	/**
	 * Both flags are set in doInBackground and together choose between cached data, download and
	 * offline fallback.
	 */
	private Boolean isBuscarServer;
	private Boolean jaExiste;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		// An AsyncTask can be executed only once, so a new loader is built here before init calls
		// execute again.
		initObjects();
		init();
	}

	/**
	 * The title is set at once. The listeners are attached right after execute, but the list has
	 * no adapter until onPostExecute runs.
	 */
	private void init(){
		txtViewTituloArtigo.setText(boletimMensal.getNome());

		loader.execute();
		
		expandableListView.setOnChildClickListener(new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) 
			{
				// groupPosition indexes materias, the same list handed to the adapter, so group
				// and child positions match what is on screen.
				Julgado julgado = materias.get(groupPosition).getJulgados().get(childPosition);
				// Passes the ids of every judgment in the tapped subject, in group order,
				// alongside the tapped judgment itself.
				List<Integer> idsJulgados = gerarIdsJulgados( materias.get(groupPosition).getJulgados());
				
				Intent it = new Intent(ListaMateriasBoletimMensal.this, TelaConteudoJulgado.class);
				it.putExtra("Julgado", julgado);
				// The cast holds because gerarIdsJulgados always returns an ArrayList.
				it.putIntegerArrayListExtra("idsJulgados", (ArrayList<Integer>)idsJulgados);
				startActivity(it);
				
				return false;
			}
		});

		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition) 
			{
			}
		});

		expandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() 
		{
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
	}

	/**
	 * Keeps list order and returns an empty list for null. For example, judgments with ids 5, 9
	 * and 2 give [5, 9, 2].
	 */
	private List<Integer> gerarIdsJulgados(List<Julgado> julgados) {

		List<Integer> idsJulgados = new ArrayList<Integer>();

		if(julgados != null){
			for (Julgado j : julgados) {
				idsJulgados.add(j.getId());
			}
			return idsJulgados;
		}else{
			return idsJulgados;
		}
	}

	private void initObjects(){
		intent = getIntent();
		// Must be present: init reads its name and the loader reads its id.
		boletimMensal = (BoletimMensal) intent.getSerializableExtra("boletim");
		julgados = new ArrayList<Julgado>();
		sessao = Sessao.getInstance(this);

		try {
			julgadoNegocio = JulgadoNegocio.getInstance(this);
			boletimMensalNegocio = BoletimMensalNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		httpclient = HttpClientSingleton.getHttpClientInstace();
		gson = new Gson();
		// The activity is the loader's Context, which it uses to show its progress dialog.
		loader = new LoaderMateria(this, boletimMensal);
	}

	private void initViews(){
		setContentView(R.layout.tela_lista_materias);

		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}
	
	/**
	 * Hands the same bulletin on under the same "boletim" key.
	 */
	public void irBusca(View v){
		this.intent = new Intent(this, TelaBuscaRefinadaMensal.class);
		this.intent.putExtra("boletim", boletimMensal);
		startActivity(intent);
		this.overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	}
	
	public void toInfo(View v){
		this.intent = new Intent(this, TelaInfo.class);
		this.startActivity(intent);
	}
	
	public void voltar(View v){
		finish();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK needs API 11. With NEW_TASK it leaves the bulletin-type screen as
	 * the only activity in the task.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v){
		this.intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		this.overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		this.finish();
	}

	/**
	 * BoletimMensalVH groups the judgments into subjects, and the map pairs each subject with its
	 * own judgment list for the adapter. The adapter is built here but attached only in
	 * onPostExecute, because this runs from doInBackground.
	 */
	public void montarLista(List<Julgado> julgados){

		try {
			boletimVH = new BoletimMensalVH(julgados, this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		materias = boletimVH.getMateriasVH();

		mapMateriasJulgados = new HashMap<MateriaVH, List<Julgado>>();

		for(MateriaVH m: materias){
			mapMateriasJulgados.put(m, m.getJulgados());
		}

		adapter = new ExpandableAdapter(this, materias, mapMateriasJulgados);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	/**
	 * "Sim" closes this dialog before irLogin, which may open the Wi-Fi dialog in its place in the
	 * same dialog field.
	 */
	public void dialogLogar(){

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				irLogin(v);
			}
		});

		dialogButtonNao.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * "Sim" opens the system Wi-Fi settings. Both buttons close the dialog.
	 */
	public void dialogWiFi(String mensagem){

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		dialogButtonSim.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Takes no parameters and returns no result. Progress values are status strings shown in pd,
	 * and all output goes into the activity's fields.
	 */
	public class LoaderMateria extends AsyncTask<Void, String, Void> {

		private Context context;
		private BoletimMensal boletim;

		public LoaderMateria(Context context,BoletimMensal boletim) {

			this.context = context;
			this.boletim = boletim;
		}

		@Override
		protected void onPreExecute() {

			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
			// Each publishProgress call sends exactly one message, so only values[0] is read.
			pd.setChangeMessage(values[0]);
		}

		/**
		 * Three paths. Already downloaded and not due for update means local data only. Otherwise,
		 * with internet, it downloads. Without internet it falls back to stored judgments. For
		 * example, jaExiste true and isBuscarServer true with a connection takes the download
		 * path.
		 */
		protected Void doInBackground(Void... params) {

			isBuscarServer = boletimMensalNegocio.isAtualizar(boletimMensal);
			jaExiste = julgadoNegocio.julgadosMensaisJaBaixados(boletimMensal);

			if(jaExiste && !isBuscarServer){
				julgados = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimMensal);
				publishProgress("organizando conteúdo...");
				// Sorting before montarLista fixes the order of judgments inside each subject.
				java.util.Collections.sort(julgados, new ComparatorJulgados());

				if(julgados != null){
					montarLista(julgados);
				}
			}else if(AppPropertiesNegocio.temInternet()){ 

				try {
					conectToServer();

					boletimMensal.setDataAtualizacao(Uteis.converterDataToLong(new Date()));
					boletimMensalNegocio.alterar(boletimMensal);

					publishProgress("organizando conteúdo...");

					montarLista(julgados);
				} catch (ConnectTimeoutException  e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
					// toda falha do download chega aqui: mostra os julgados guardados do mês
					julgados = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimMensal);
					montarLista(julgados);
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				}
			}else{
				// Appends to the empty list created in initObjects.
				julgados.addAll(julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimMensal));
				publishProgress("organizando conteúdo...");
				montarLista(julgados);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void resuldado) {

			if(pd != null){
				pd.dismiss();
			}

			// Runs on the UI thread, so the adapter built in the background is attached here.
			expandableListView.setAdapter(adapter);
		}

		/**
		 * Arrays.asList returns a fixed-size list backed by the array. It still supports the
		 * in-place sort done afterwards.
		 */
		private List<Julgado> deserializar(String json) {

			return Arrays.asList(gson.fromJson(json, Julgado[].class));
		}

		private void conectToServer() throws ConnectTimeoutException, SocketTimeoutException{

			// Builds the request path from the bulletin id, followed by two fixed zero segments.
			urlString = "http://api.example/rest/julgado/listar-julgados-por-periodo/" + boletim.getId() + "/0/0";
			httpget = new HttpGet(urlString);

			try {
				// Uses the shared client from HttpClientSingleton.
				response = httpclient.execute(httpget);
				entity = response.getEntity();
				Thread.sleep(1000);

				if(entity != null){
					instream = entity.getContent();
					json = this.getStringFromInputStream(instream);
					instream.close();

					// Replaces julgados with the downloaded list and stores it locally through
					// addList.
					julgados = deserializar(json);
					julgadoNegocio.addList(julgados);

					boletimMensal.setDataAtualizacao(Uteis.converterDataToLong(new Date()));
					boletimMensalNegocio.alterar(boletimMensal);
				}

			} catch (Exception e) {
				// Any failure here, including parsing or storage errors, is logged and then
				// rethrown as a ConnectTimeoutException.
				Log.e("Erro", "Falha ao acessar Web service", e);
				// a falha chega aos tratadores do chamador, que avisam o usuário
				throw new ConnectTimeoutException(e.toString());
			} 

			// Sorts and groups the downloaded list so the adapter reflects the new data.
			if(julgados != null){
				java.util.Collections.sort(julgados, new ComparatorJulgados());
				montarLista(julgados);

			}
		}

		/**
		 * Joins lines with no separator, so line breaks are dropped. An IOException leaves only
		 * the text read so far. The reader uses the platform default charset.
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
	
	/**
	 * Login opens only when AppPropertiesNegocio reports a connection. Otherwise the user is
	 * offered Wi-Fi settings.
	 */
	public void irLogin(View v){

		if(AppPropertiesNegocio.temInternet()){
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	public void toBuscaAvancada(View view){

		// Advanced search needs an active user in the session. Otherwise the login prompt is
		// shown.
		if(sessao.getUsuarioAtivo()){
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		}else{
			dialogLogar();
		}
	}
}
