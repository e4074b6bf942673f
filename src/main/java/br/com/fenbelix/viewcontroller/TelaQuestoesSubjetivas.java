/*
 * Shows a bulletin's subjective questions. The bulletin comes from the "boletim" extra, and a
 * background Loader reads the questions from local storage when QuestaoSubjetivaNegocio reports
 * them downloaded; otherwise it downloads the JSON for the bulletin id, parses it and stores it. A
 * progress dialog in pd covers the load, and a non-null result goes into a
 * QuestoesSubjetivasFragment tagged "frag1". The HTTP client, the request and the Gson instance
 * are local to the background code, and the fragment does not receive the dialog.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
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
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.negocio.QuestaoSubjetivaNegocio;
import br.com.fenbelix.viewcontroller.fragments.QuestoesSubjetivasFragment;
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
public class TelaQuestoesSubjetivas extends FragmentActivity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private QuestaoSubjetivaNegocio questaoSubjetivaNegocio;
	private Bundle savedInstanceState;
	/**
	 * Filled on the Loader's background thread; it is null until a load assigns it, and
	 * verRespostas checks it before opening the answers screen.
	 */
	private List<QuestaoSubjetiva> questoes;
	private BoletimSemestral boletim;
	private FragmentManager fm;
	private TextView txtViewTituloQuestao;
	private TextView txtViewTituloArtigo;
	/**
	 * Set in onPreExecute, which runs synchronously when the loader is started in init.
	 */
	private CustomProgressDialog pd;
	private Loader loader;
	private Toast toast;
	private Boolean jaExiste;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// init uses the text views and the loader, so both are created before it runs.
		initViews();
		initObjects();
		init();
	}

	@Override
	protected void onDestroy() {
		// a tela recriada (rotação) carrega de novo: esta carga não mexe mais na tela destruída
		loader.cancel(false);
		// After cancel, onPostExecute is not called, so the dialog is dismissed here.
		pd.dismiss();
		super.onDestroy();
	}
	
	private void init() {
		this.txtViewTituloArtigo.setText(boletim.getNome() + " - " + boletim.getDescricao());
		this.txtViewTituloQuestao.setText("QUESTÕES SUBJETIVAS");
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			 // From Honeycomb on, plain execute serializes tasks, so the pool lets this load run
			 // alongside other tasks.
			 loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         else{
             loader.execute();
         }
	}
	
	private void initObjects() {
		// Same extra key that verRespostas sets; without it boletim is null, and init throws on
		// getNome.
		boletim = (BoletimSemestral) getIntent().getSerializableExtra("boletim");
		this.fm = getSupportFragmentManager();
		questaoSubjetivaNegocio = QuestaoSubjetivaNegocio.getInstance(this);
		
		loader = new Loader(this);
	}
	
	private void initViews() {
		this.setContentView(R.layout.tela_questoes);
		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		txtViewTituloQuestao = (TextView) findViewById(R.id.TvTituloQuestoes);
	}
	
	public void voltar(View v) {
		finish();
	}
	
    public void toHome(View v) {
		Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		this.finish();
	}
    
    /**
     * Inner class that shares the activity's fields: the background method writes questoes and
     * jaExiste, while the dialog callbacks run on the main thread.
     */
    public class Loader extends AsyncTask<Void, String, List<QuestaoSubjetiva>> {
		
		private Context context;
		
		public Loader(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
			// The back key cannot close it; only onPostExecute or onDestroy does.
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
		protected List<QuestaoSubjetiva> doInBackground(Void... params) {
			//verifica se as questões já foram registradas
			jaExiste = questaoSubjetivaNegocio.questoesJaBaixadas(boletim);

			//Não existem
			if (!jaExiste) {
				try {
					// trata o id de acordo com a rota desejada.
					String urlString = "http://api.boletim.example/rest/questoes/listar-questoes-subjetivas-por-boletim/" + boletim.getId();
					// Fetched from HttpClientSingleton on each download.
					HttpClient httpclient = HttpClientSingleton.getHttpClientInstace();
					// requisição das questões através do id
					// informado
					HttpGet httpget = new HttpGet(urlString);
					// The bulletin id ends the path, e.g. id 7 requests
					// .../listar-questoes-subjetivas-por-boletim/7.
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					Thread.sleep(300);	
					// A response without a body skips parsing and storage, leaving questoes
					// unchanged.
					if (entity != null) {
						InputStream instream = entity.getContent();
						String json = getStringFromInputStream(instream);
						instream.close();
						// retorno deserializado do json
						questoes = deserializar(json);
						publishProgress("organizando conteúdo...");
						questaoSubjetivaNegocio.addList(questoes);
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					publishProgress("falha, verifique sua conexão com a internet...");
				} catch (SocketTimeoutException e) {
					publishProgress("falha, verifique sua conexão com a internet...");
					e.printStackTrace();
				} catch (Exception e) {
					
				}	
			} else {
				// Ja existe entao ele busca na base de dados
				questoes = questaoSubjetivaNegocio.buscarTodasDoSemestre(boletim);
				publishProgress("organizando conteúdo...");
			}
			// One return serves both branches: after a failed download it is the previous
			// questoes, null on a first load, which onPostExecute reports with a toast.
			return questoes;
		}
		
		@Override
		protected void onPostExecute(List<QuestaoSubjetiva> result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				toFragment(savedInstanceState, result);
			} else {
				Toast.makeText(context, "falha, verifique sua conexão com a internet...", Toast.LENGTH_LONG).show();
			}
		}
		
		private List<QuestaoSubjetiva> deserializar(String json) {
			// A new Gson is built for each parse, and the array is wrapped in a fixed-size list.
			Gson gson = new Gson();
			return Arrays.asList(gson.fromJson(json,
					QuestaoSubjetiva[].class));
		}

		/**
		 * Concatenates the lines without their breaks, e.g. "[1," and "2]" give "[1,2]"; on an
		 * IOException it returns the text read so far.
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
	
	public void toFragment(Bundle savedInstanceState, List<QuestaoSubjetiva> questoes) {
		// On recreation the saved fragment is restored, so it is not added twice. Recriada durante
		// a carga, a tela não tem fragmento e recebe este.
		if (fm.findFragmentByTag("frag1") == null) {
			QuestoesSubjetivasFragment frag = new QuestoesSubjetivasFragment(TelaQuestoesSubjetivas.this,	questoes);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment, frag, "frag1");
			// The first back press pops this fragment before the activity itself closes.
			ft.addToBackStack("pilha");
			// a carga pode acabar depois que o usuário saiu da tela (estado já salvo)
			ft.commitAllowingStateLoss();
		}
	}
	
	public void verRespostas(View v) {
		// Requires a non-empty list; only the bulletin is passed on to the answers screen.
		if (questoes != null && questoes.size() > 0) {
			Intent it = new Intent(this, TelaRespostaQuestoesSubjetivas.class);
			it.putExtra("boletim", this.boletim);
			startActivity(it);
			this.overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		} else {
			toast = Toast.makeText(this, "Não existem questões para se visualizar as respostas!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
}
