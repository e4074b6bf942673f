/*
 * Shows the answers to the subjective questions of one semester bulletin passed as the "boletim"
 * extra. After onCreate sets up the views and helpers, an inner AsyncTask either reads the stored
 * questions through QuestaoSubjetivaNegocio or downloads them as a JSON array from the REST
 * endpoint for the bulletin id, stores them and returns them. A progress dialog, created and
 * updated by the task's UI-thread callbacks, covers the load. A non-null list is shown in a
 * fragment tagged "frag1"; a null one only produces a toast.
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
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.negocio.QuestaoSubjetivaNegocio;
import br.com.fenbelix.viewcontroller.fragments.RespostasQuestoesSubjetivasFragment;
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
 * TargetApi covers the API 11 executeOnExecutor call, which init guards with a runtime SDK_INT
 * check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaRespostaQuestoesSubjetivas extends FragmentActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    // layout
    private LinearLayout rodape;
    private TextView txtViewTituloQuestao, txtViewTituloArtigo;

    // samples
    private Intent intent;
    private FragmentManager fm;
    /**
     * Saved in onCreate so onPostExecute can pass it to toFragment.
     */
    private Bundle savedInstanceState;
    private QuestaoSubjetivaNegocio questaoSubjetivaNegocio;
    /**
     * Set on the worker thread from questoesJaBaixadas to pick the local or the network branch.
     */
    private Boolean jaExiste;

    // dados e progress dialog
    private BoletimSemestral boletim;
    /**
     * Only the download branch writes this field; it stays null if that branch fails or gets no
     * entity.
     */
    private List<QuestaoSubjetiva> questoes;
    /**
     * Created by onPreExecute and read by onProgressUpdate, onPostExecute and onDestroy.
     */
    private CustomProgressDialog pd;

    // parse e download
    private Loader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        initViews();
        initObjects();
        // init uses boletim and loader, so initObjects has to run first.
        init();
    }

    @Override
    protected void onDestroy() {
        // a tela recriada (rotação) carrega de novo: esta carga não mexe mais na tela destruída
        loader.cancel(false);
        // cancel(false) leaves the worker running, but AsyncTask then skips onPostExecute, so the
        // dialog is dismissed here.
        pd.dismiss();
        super.onDestroy();
    }

    private void init() {
        // ajustando o titulo
        txtViewTituloArtigo.setText(boletim.getNome() + " - " + boletim.getDescricao());
        txtViewTituloQuestao.setText("QUESTÕES SUBJETIVAS - RESPOSTAS");
        rodape.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11, execute() runs tasks one at a time; the thread pool keeps this load
            // from waiting behind other tasks.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loader.execute();
        }
    }

    private void initViews() {
        setContentView(R.layout.tela_questoes);
        txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
        txtViewTituloQuestao = (TextView) findViewById(R.id.TvTituloQuestoes);
        rodape = (LinearLayout) findViewById(R.id.rodapeInfo);
    }

    private void initObjects() {
        intent = getIntent();
        // Required extra: init reads its name and description straight away.
        boletim = (BoletimSemestral) intent.getSerializableExtra("boletim");
        fm = getSupportFragmentManager();
        questaoSubjetivaNegocio = QuestaoSubjetivaNegocio.getInstance(this);
        // An AsyncTask runs only once, so this instance serves a single load per activity.
        loader = new Loader(this);
    }

    public void voltar(View v) {
        finish();
    }

    public void toHome(View v) {
        Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task before the selection screen
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Applies the fade animations to the switch just started.
        overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
        finish();
    }

    /* Seta o fragment */
    public void toFragment(Bundle savedInstanceState, List<QuestaoSubjetiva> questoes, ProgressDialog pd) {
        // A recreated activity gets its fragment back from the FragmentManager; adding here would
        // duplicate it.
        // Recriada durante a carga, a tela não tem fragmento e recebe este.
        if (fm.findFragmentByTag("frag1") != null)
            return;

        // List and activity go in through the constructor; the guard above finds the fragment by
        // the "frag1" tag.
        RespostasQuestoesSubjetivasFragment frag = new RespostasQuestoesSubjetivasFragment(this, questoes);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment, frag, "frag1");
        // The back stack entry makes the first Back remove the fragment before a second one closes
        // the screen.
        ft.addToBackStack("pilha");
        // a carga pode acabar depois que o usuário saiu da tela (estado já salvo)
        ft.commitAllowingStateLoss();
    }

    /**
     * Worker-thread loader whose UI-thread callbacks show, update and close the progress dialog;
     * progress values are text messages.
     */
    public class Loader extends AsyncTask<Void, String, List<QuestaoSubjetiva>> {

        private Context context;

        public Loader(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
            // Not cancelable: it stays up until onPostExecute or onDestroy dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each message is published alone, so values[0] is the whole update.
            pd.setChangeMessage(values[0]);
        }

        @Override
        protected List<QuestaoSubjetiva> doInBackground(Void... aVoid) {
            jaExiste = questaoSubjetivaNegocio.questoesJaBaixadas(boletim);
            if (!jaExiste) {
                // busca as questoes do boletim na api
                try {
                    // The bulletin id ends the path, e.g. id 12 gives
                    // .../listar-questoes-subjetivas-por-boletim/12.
                    String urlString = "http://api.boletim.example/rest/questoes/listar-questoes-subjetivas-por-boletim/" + boletim.getId();
                    // Client, request and response are locals here, fetched per run from
                    // HttpClientSingleton.
                    HttpClient httpclient = HttpClientSingleton.getHttpClientInstace();
                    HttpGet httpget = new HttpGet(urlString);
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    Thread.sleep(300L);

                    // No entity means nothing is parsed or stored, and null reaches onPostExecute
                    // on a fresh screen.
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        String json = getStringFromInputStream(instream);
                        instream.close();
                        // No status message is published before parsing in this screen; an empty
                        // body makes Gson return null and Arrays.asList throw, ending in the
                        // catch-all.
                        questoes = deserializar(json);
                        questaoSubjetivaNegocio.addList(questoes);
                    }
                } catch (ConnectTimeoutException cte) {
                    cte.printStackTrace();
                    // A timeout only updates the dialog text; the toast follows in onPostExecute.
                    publishProgress("falha, verifique sua conexão com a internet...");
                } catch (SocketTimeoutException ste) {
                    publishProgress("falha, verifique sua conexão com a internet...");
                    ste.printStackTrace();
                } catch (Exception e) {

                }

                return questoes;
            } else {
                // Returns the stored list directly, without setting the questoes field or
                // publishing a message.
                return questaoSubjetivaNegocio.buscarTodasDoSemestre(boletim);
            }
        }

        @Override
        protected void onPostExecute(List<QuestaoSubjetiva> questoes) {
            // chamar o fragment com o array preenchido

            if (questoes != null) {
                toFragment(savedInstanceState, questoes, pd);
            } else {
                Toast.makeText(context, "falha, verifique sua conexão com a internet...", Toast.LENGTH_LONG).show();
            }

            if (pd != null)
                pd.dismiss();
        }

        private List<QuestaoSubjetiva> deserializar(String json) {
            // A new Gson per call; the activity keeps no parser field.
            Gson gson = new Gson();
            // The list is fixed-size and backed by the parsed array.
            return Arrays.asList(gson.fromJson(json, QuestaoSubjetiva[].class));
        }

        /**
         * Concatenates lines with no separator in the default charset and returns partial text
         * after an IOException; closing the reader closes the stream too.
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
