/*
 * Shows a bulletin's objective questions. The bulletin arrives as the "boletim" intent extra, its
 * name and description fill the header, and a background Loader fetches the questions. The Loader
 * asks QuestaoObjetivaNegocio whether they were stored before: if so it reads them locally,
 * otherwise it downloads JSON for the bulletin id, parses it with Gson and stores it. A progress
 * dialog held in pd spans the load, and a non-null result goes into a QuestoesObjetivasFragment
 * tagged "frag1". The loaded list also stays in questoes, which decides whether the answers screen
 * can open.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.negocio.QuestaoObjetivaNegocio;
import br.com.fenbelix.viewcontroller.fragments.QuestoesObjetivasFragment;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaQuestoesObjetivas extends FragmentActivity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private HttpGet httpget;
	private HttpClient httpclient;
	private TextView txtViewTituloQuestao;
	private TextView txtViewTituloArtigo;
	private Intent intent;
	private String json;
	private String urlString;
	private QuestaoObjetivaNegocio questaoObjetivaNegocio;
	private Bundle savedInstanceState;
	/**
	 * Written by the Loader's background thread and read by verRespostas; it stays null until a
	 * load assigns it, so tapping for answers early shows the empty toast.
	 */
	private List<QuestaoObjetiva> questoes;
	private BoletimSemestral boletim;
	private FragmentManager fm;
	/**
	 * Created in onPreExecute, which runs synchronously inside execute, so it is already set by
	 * the time onDestroy or onPostExecute dismisses it.
	 */
	private CustomProgressDialog pd;
	private Gson gson;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private Loader loader;
	private Toast toast;
	private Boolean jaExiste;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// Views come first, then objects, because init writes the header into the text views,
		// reads boletim and starts the loader.
		this.initViews();
		this.initObjects();
		this.init();
	}

	@Override
	protected void onDestroy() {
		// a tela recriada (rotação) carrega de novo: esta carga não mexe mais na tela destruída
		loader.cancel(false);
		// A cancelled task gets no onPostExecute, so the dialog has to be closed here.
		pd.dismiss();
		super.onDestroy();
	}

	private void init() {
		this.txtViewTituloArtigo.setText(boletim.getNome() + " - " + boletim.getDescricao());
		this.txtViewTituloQuestao.setText("QUESTÕES OBJETIVAS");
		
		 // From Honeycomb on, execute runs tasks one at a time on a shared serial thread, so the
		 // thread pool lets this load run alongside other tasks.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			 this.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         else{
             this.loader.execute();
         }
	}

	private void initObjects() {
		intent = this.getIntent();
		// This is the same key verRespostas uses when it opens the answers screen; a missing extra
		// leaves boletim null, and init then throws on getNome.
		this.boletim = (BoletimSemestral) intent.getSerializableExtra("boletim");
		this.fm = getSupportFragmentManager();
		this.questaoObjetivaNegocio = QuestaoObjetivaNegocio
				.getInstance(this);
		this.httpclient = HttpClientSingleton.getHttpClientInstace();
		this.gson = new Gson();
		
		this.loader = new Loader(this);
	}

	private void initViews() {
		this.setContentView(R.layout.tela_questoes);
		this.txtViewTituloQuestao = (TextView) findViewById(R.id.TvTituloQuestoes);
		this.txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
	}
	
	public void voltar(View v) {
		this.finish();
	}
	
	/**
	 * An inner class, so it reads and writes the activity's fields directly: doInBackground fills
	 * questoes and jaExiste off the main thread, while the dialog callbacks run on the main
	 * thread.
	 */
	public class Loader extends AsyncTask<Void, String, List<QuestaoObjetiva>> {
		
		private Context context;
		
		public Loader(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
			// Not cancelable, so the back key cannot close the dialog during the load; only
			// onPostExecute or onDestroy dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// values[0] is the single message each publishProgress call passes.
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected List<QuestaoObjetiva> doInBackground(Void... params) {
			//verifica se as questões já foram registradas
			jaExiste = questaoObjetivaNegocio
					.questoesJaBaixadas(boletim);

			//Não existem
			if (!jaExiste) {
				// On a timeout the dialog shows a failure message, and any other exception is
				// ignored. Either way questoes keeps its previous value, null on a first load, no
				// fragment is added and onPostExecute shows the failure.
				try {
					// The bulletin id is the last path segment, e.g. id 7 requests
					// .../listar-questoes-objetivas-por-boletim/7.
					urlString = "http://api.boletim.example/rest/questoes/listar-questoes-objetivas-por-boletim/"
							+ boletim.getId();
					httpget = new HttpGet(urlString);
					response = httpclient.execute(httpget);
					entity = response.getEntity();
					Thread.sleep(300);	
					if (entity != null) {
						instream = entity.getContent();
						json = getStringFromInputStream(instream);
						instream.close();
						// retorno deserializado do json
						questoes = deserializar(json);
						publishProgress("organizando conteúdo...");
						questaoObjetivaNegocio
								.addList(questoes);
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				} catch (Exception e) {
					
				}
				return questoes;
			} else {
				// Ja existe entao ele busca na base de dados
				questoes = questaoObjetivaNegocio
						.buscarTodasDoSemestre(boletim);
				publishProgress("organizando conteúdo...");
				return questoes;
			}
		}
		
		@Override
		protected void onPostExecute(List<QuestaoObjetiva> result) {
			// fecha também na falha e quando a tela recriada já tem o fragmento de volta
			pd.dismiss();
			// An empty list is not null, so a reply of [] still adds an empty fragment.
			if (result != null) {
				toFragment(savedInstanceState, result, pd);
			} else {
				Toast.makeText(context, "falha, verifique sua conexão com a internet...", Toast.LENGTH_LONG).show();
			}
		}
		
		private List<QuestaoObjetiva> deserializar(String json) {
			// Arrays.asList wraps the parsed array in a fixed-size list, so adding or removing
			// elements later throws UnsupportedOperationException.
			return Arrays.asList(gson.fromJson(json,
					QuestaoObjetiva[].class));
		}
		
		/**
		 * Joins the lines without their line breaks, e.g. lines "[1," and "2]" give "[1,2]"; an
		 * IOException midway returns what was read up to that point.
		 */
		private String getStringFromInputStream(InputStream inputStream) {
			BufferedReader reader = null;
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				reader = new BufferedReader(new InputStreamReader(inputStream));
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
			return sb.toString();
		}
		
	}
	
    public void toHome(View v) {
		// NEW_TASK together with CLEAR_TASK empties the whole task, so the type selection screen
		// becomes its only activity.
		Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		this.finish();
	}
	
	public void toFragment(Bundle savedInstanceState, List<QuestaoObjetiva> questoes, ProgressDialog pd) {
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a duplicate. Recriada durante a carga, a tela não tem fragmento e recebe este.
		if (fm.findFragmentByTag("frag1") == null) {
			QuestoesObjetivasFragment frag = new QuestoesObjetivasFragment(TelaQuestoesObjetivas.this, questoes, pd);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment, frag, "frag1");
			// On the back stack, the first back press removes the fragment and leaves the empty
			// container before the activity closes.
			ft.addToBackStack("pilha");
			// a carga pode acabar depois que o usuário saiu da tela (estado já salvo)
			ft.commitAllowingStateLoss();
		}
	}
	
	public void verRespostas(View v) {
		// Needs at least one loaded question; the answers screen gets only the bulletin under the
		// same extra key, not the list.
		if (questoes != null && questoes.size() > 0) {
			this.intent = new Intent(this,TelaRespostaQuestoesObjetivas.class);
			this.intent.putExtra("boletim", this.boletim);
			this.startActivity(this.intent);
			this.overridePendingTransition(R.anim.fade_in_telas,R.anim.fade_out_telas);  
		} else {
			toast = Toast.makeText(this, "Não existem questões para se visualizar as respostas!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
