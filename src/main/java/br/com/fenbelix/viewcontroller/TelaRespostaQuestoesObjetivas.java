/*
 * Shows the answers to the objective questions of one semester bulletin, which arrives as the
 * "boletim" extra of the starting intent. onCreate builds the views, then the helpers, then starts
 * an AsyncTask. The task either reads the questions already stored through QuestaoObjetivaNegocio
 * or, if they are not stored yet, downloads them as JSON from a REST endpoint keyed by the
 * bulletin id and stores them. The task runs on a worker thread but writes the activity's own
 * fields, and its UI-thread callbacks drive a progress dialog. A non-null list is handed to a
 * fragment tagged "frag1"; a null result only shows a toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.negocio.QuestaoObjetivaNegocio;
import br.com.fenbelix.viewcontroller.fragments.RespostasQuestoesObjetivasFragment;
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

/**
 * TargetApi silences the lint warning for executeOnExecutor, an API 11 call; init only reaches
 * that call after checking SDK_INT at runtime.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaRespostaQuestoesObjetivas extends FragmentActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    // layout
    private LinearLayout rodape;
    private TextView txtViewTituloQuestao, txtViewTituloArtigo;

    // samples
    private Intent intent;
    private FragmentManager fm;
    /**
     * Kept from onCreate so the loader's onPostExecute can pass it on to toFragment.
     */
    private Bundle savedInstanceState;
    private QuestaoObjetivaNegocio questaoObjetivaNegocio;
    /**
     * Written on the worker thread; true means the bulletin's questions are already stored and no
     * request is made.
     */
    private Boolean jaExiste;

    // dados e progress dialog
    private BoletimSemestral boletim;
    /**
     * Filled by the loader off the UI thread and returned to onPostExecute; it starts as null, so
     * a failed or empty download leaves it null on a fresh screen.
     */
    private List<QuestaoObjetiva> questoes;
    /**
     * Only set once onPreExecute has run; onProgressUpdate, onPostExecute and onDestroy all use
     * it.
     */
    private CustomProgressDialog pd;

    // parse e download
    private String urlString, json;
    /**
     * The client comes from HttpClientSingleton; the request, response, entity and stream fields
     * are assigned only inside doInBackground.
     */
    private HttpClient httpclient;
    private HttpGet httpget;
    private HttpResponse response;
    private HttpEntity entity;
    private InputStream instream;
    private Gson gson;
    private Loader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // init reads boletim and starts loader, so initObjects must run before it.
        initViews();
        initObjects();
        init();
    }

    @Override
    protected void onDestroy() {
        // a tela recriada (rotação) carrega de novo: esta carga não mexe mais na tela destruída
        loader.cancel(false);
        // cancel(false) does not interrupt the worker, so the download and storing may still
        // finish, but AsyncTask then calls onCancelled instead of onPostExecute; the dialog is
        // closed here because onPostExecute will not close it.
        pd.dismiss();
        super.onDestroy();
    }

    private void init() {
        // ajustando o titulo
        txtViewTituloArtigo.setText(boletim.getNome() + " - " + boletim.getDescricao());
        txtViewTituloQuestao.setText("QUESTÕES OBJETIVAS - RESPOSTAS");
        rodape.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later, execute() queues tasks serially, so the thread pool lets this
            // task run beside other AsyncTasks.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loader.execute();
        }
    }

    private void initViews() {
        setContentView(R.layout.tela_questoes);
        txtViewTituloQuestao = (TextView) findViewById(R.id.TvTituloQuestoes);
        rodape = (LinearLayout) findViewById(R.id.rodapeInfo);
        txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
    }

    private void initObjects() {
        intent = getIntent();
        // The extra is required: init reads the bulletin's name and description as soon as this
        // returns.
        boletim = (BoletimSemestral) intent.getSerializableExtra("boletim");
        fm = getSupportFragmentManager();
        questaoObjetivaNegocio = QuestaoObjetivaNegocio.getInstance(this);
        httpclient = HttpClientSingleton.getHttpClientInstace();
        gson = new Gson();
        // An AsyncTask instance can be executed only once, so each activity instance loads a
        // single time.
        loader = new Loader(this);
    }

    public void voltar(View v) {
        finish();
    }

    public void toHome(View v) {
        intent = new Intent(this, TelaSelecionaTipoBoletim.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so the selection screen becomes its
        // only activity and Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Called right after startActivity so the fade animations apply to this switch.
        overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
        finish();
    }

    /* Seta o fragment */
    public void toFragment(Bundle savedInstanceState, List<QuestaoObjetiva> questoes, ProgressDialog pd) {
        // On recreation the FragmentManager restores the fragment already added, so adding it
        // again would stack a second copy.
        // Recriada durante a carga, a tela não tem fragmento e recebe este.
        if (fm.findFragmentByTag("frag1") != null)
            return;

        // The fragment takes the activity and list through its constructor; "frag1" is the tag the
        // guard above checks.
        RespostasQuestoesObjetivasFragment frag = new RespostasQuestoesObjetivasFragment(this, questoes);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment, frag, "frag1");
        // With a back stack entry, the first Back removes the fragment and leaves the bare screen;
        // a second Back finishes the activity.
        ft.addToBackStack("pilha");
        // a carga pode acabar depois que o usuário saiu da tela (estado já salvo)
        ft.commitAllowingStateLoss();
    }

    /**
     * Inner AsyncTask: onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and
     * doInBackground on a worker; progress values are status messages for the dialog.
     */
    public class Loader extends AsyncTask<Void, String, List<QuestaoObjetiva>> {

        private Context context;

        public Loader(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
            // Not cancelable, so only onPostExecute or onDestroy closes it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes one message, so only the first value is read.
            pd.setChangeMessage(values[0]);
        }

        @Override
        protected List<QuestaoObjetiva> doInBackground(Void... aVoid) {
            // Chooses between the local copy and the network.
            jaExiste = questaoObjetivaNegocio.questoesJaBaixadas(boletim);
            if (!jaExiste) {
                // busca as questoes do boletim na api
                try {
                    // The id is the last path segment: id 7 gives
                    // .../listar-questoes-objetivas-por-boletim/7.
                    urlString = "http://api.boletim.example/rest/questoes/listar-questoes-objetivas-por-boletim/" + boletim.getId();
                    httpget = new HttpGet(urlString);
                    response = httpclient.execute(httpget);
                    entity = response.getEntity();
                    Thread.sleep(300L);

                    // With no entity, questoes keeps its value and nothing is stored.
                    if (entity != null) {
                        instream = entity.getContent();
                        json = getStringFromInputStream(instream);
                        instream.close();
                        publishProgress("organizando conteúdo...");
                        // An empty body makes Gson return null; Arrays.asList then throws, and the
                        // catch-all leaves questoes unchanged.
                        questoes = deserializar(json);
                        questaoObjetivaNegocio.addList(questoes);
                    }
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    // Timeouts only change the dialog text; onPostExecute then dismisses the
                    // dialog, and the toast appears if questoes is still null.
                    publishProgress("falha, verifique sua conexão com a internet...");
                } catch (SocketTimeoutException ste) {
                    publishProgress("falha, verifique sua conexão com a internet...");
                    ste.printStackTrace();
                } catch (Exception e) {

                }

                return questoes;
            } else {
                // Stored already: the list is read locally, and the same status message is
                // published as after a download.
                questoes = questaoObjetivaNegocio.buscarTodasDoSemestre(boletim);
                publishProgress("organizando conteúdo...");
                return questoes;
            }
        }

        @Override
        protected void onPostExecute(List<QuestaoObjetiva> questoes) {
            // chamar o fragment com o array preenchido

            if (questoes != null) {
                toFragment(savedInstanceState, questoes, pd);
            } else {
                Toast.makeText(context, "falha, verifique sua conexão com a internet...", Toast.LENGTH_LONG).show();
            }

            if (pd != null)
                pd.dismiss();
        }

        private List<QuestaoObjetiva> deserializar(String json) {
            // Arrays.asList wraps the parsed array in a fixed-size list; adding or removing items
            // throws UnsupportedOperationException.
            return Arrays.asList(gson.fromJson(json, QuestaoObjetiva[].class));
        }

        /**
         * Joins the lines with no separator, which JSON tolerates, using the platform default
         * charset; after an IOException it returns what was read so far. Closing the reader also
         * closes the wrapped stream.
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
