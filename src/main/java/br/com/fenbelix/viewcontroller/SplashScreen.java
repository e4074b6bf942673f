/*
 * Shows a splash screen while local data is brought up to date from a REST server, then opens
 * TelaInicial and closes itself. onCreate logs the app's signature hash, obtains the business
 * singletons and the shared HTTP client, and then starts the inner Loader task. On a background
 * thread, Loader chooses between a full download (matérias, capítulos, tribunais, boletins and the
 * user's read documents, each parsed from JSON with Gson and passed to its Negocio) and timed
 * status messages only. Loader reuses the activity's request fields (urlString, httpget, response,
 * entity, instream) for every call, so the downloads must run one after another. The last-update
 * timestamps are written only when every step has finished.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class SplashScreen extends Activity {
    private TextView txtSplash;
    private ProgressBar progressBar;

    private Sessao sessao;
    private MateriaNegocio materiaNegocio;
    private TribunalNegocio tribunalNegocio;
    private CapituloNegocio capituloNegocio;
    private BoletimSemanalNegocio boletimSemanalNegocio;
    private JulgadoNegocio julgadoNegocio;
    private AppPropertiesNegocio appPropertiesNegocio;
    /**
     * Holds the properties row loaded in doInBackground, or a new empty one on first run;
     * validacaoComInternet fills in its dates and saves it.
     */
    private AppProperties appProperties;

    private Intent intent;
    /**
     * Keeps the most recent matérias list from connectToServerForMaterias; later requests do not
     * replace it.
     */
    private List<Materia> materias;
    /**
     * These request fields are overwritten by each connectToServerFor… call, so only the latest
     * request's values remain.
     */
    private String urlString;
    private HttpClient httpclient;
    private HttpResponse response;
    private HttpEntity entity;
    private InputStream instream;
    private HttpGet httpget;
    private Gson gson;
    /**
     * Always set in doInBackground before it is read, and unboxed in the sync decision there.
     */
    private Boolean atualizarNoServidor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        initViews();
        // registra no log o hash da assinatura do aplicativo
        try {
            PackageInfo info = getPackageManager().getPackageInfo("br.com.fenbelix", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" gives a 20-byte SHA-1 digest. Base64.DEFAULT encodes it as 28 characters
                // plus a trailing newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        txtSplash.setText("Aguarde...");
        // A SQLException only prints its trace. The members assigned after the failing call in
        // initObjects stay null.
        try {
            initObjects();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        progressBar.setIndeterminate(true);
        // Must run after initObjects, because doInBackground uses appPropertiesNegocio and the
        // HTTP client right away. The "" argument is never read.
        new Loader(this).execute("");
    }

    /**
     * Each Negocio comes from its getInstance, so the activity and any other screen share the same
     * objects. Gson is created fresh for this activity.
     */
    private void initObjects() throws SQLException {
        sessao = Sessao.getInstance(this);
        materiaNegocio = MateriaNegocio.getInstance(this);
        tribunalNegocio = TribunalNegocio.getInstance(this);
        capituloNegocio = CapituloNegocio.getInstance(this);
        boletimSemanalNegocio = BoletimSemanalNegocio.getInstance(this);
        julgadoNegocio = JulgadoNegocio.getInstance(this);
        appPropertiesNegocio = AppPropertiesNegocio.getInstance(this);
        httpclient = HttpClientSingleton.getHttpClientInstace();
        gson = new Gson();
    }

    private void initViews() {
        Log.e("Erro", "Iniciado aplicativo fenbelix");

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        txtSplash = (TextView) findViewById(R.id.textViewSplash);
    }


    /**
     * The declared result type is List<BoletimSemanal>, but doInBackground always returns null and
     * onPostExecute does not use the value.
     */
    public class Loader extends AsyncTask<String, String, List<BoletimSemanal>> {
        private Context context;

        public Loader(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
         protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for every publishProgress call and shows only the first string
            // passed.
            txtSplash.setText(values[0]);
        }

        @Override
        protected List<BoletimSemanal> doInBackground(String... params) {
            // No stored properties means this is the first run: a new object is created and a
            // server sync is forced.
            appProperties = appPropertiesNegocio.buscar();
            if (appProperties == null) {
                appProperties = new AppProperties();
                atualizarNoServidor = true;
            } else {
                atualizarNoServidor = appPropertiesNegocio.isAtualizarSplash();
            }
            if (AppPropertiesNegocio.temInternet()) {
                publishProgress("iniciando sincronização com servidor...");
                // A sync happens when it is forced or on Wi-Fi. For example, with saved
                // properties, isAtualizarSplash false and mobile data, only validacaoSemInternet
                // runs and no request is made.
                if (atualizarNoServidor || (AppPropertiesNegocio.conectadoWIFI())) {
                    try {
                        validacaoComInternet();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Uteis.logError("Splash", "InterruptedException", "doBackground", e.toString());
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                        publishProgress("falha, verifique sua conexão com a internet...");
                        Uteis.logError("Splash", "ConnectTimeoutException", "doBackground", e.toString());
                    } catch (SocketTimeoutException e) {
                        Uteis.logError("Splash", "Exception", "doBackground", e.toString());
                        publishProgress("falha, verifique sua conexão com a internet...");
                    } catch (Exception e) {
                        Uteis.logError("Splash", "Exception", "doBackground", e.toString());
                    }
                } else {
                    try {
                        validacaoSemInternet();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    mensagensSemConexao();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Always null. The splash moves on to TelaInicial whatever happened during the sync.
            return null;
        }

        /**
         * Takes about three seconds, so the "no connection" message stays visible before the next
         * screen opens.
         */
        private void mensagensSemConexao() throws InterruptedException {
            //simulando processos
            Thread.sleep(1000);
            publishProgress("iniciando sincronização com servidor...");
            Thread.sleep(1000);
            publishProgress("Não existe conexão com a internet...");
            Thread.sleep(1000);
        }

        /**
         * Only shows messages for about three seconds. No stored data is read or changed on this
         * path.
         */
        private void validacaoSemInternet() throws InterruptedException {
            publishProgress("atualizando Matérias...");
            Thread.sleep(1000);
            publishProgress("atualizando Tribunais...");
            Thread.sleep(1000);
            publishProgress("atualizando Boletins semanais...");
            Thread.sleep(1000);
        }

        private void validacaoComInternet() throws ConnectTimeoutException, InterruptedException, SocketTimeoutException {
            //do background --> roda em paralelo a ui, posicao separada


            publishProgress("atualizando matérias...");
            // Each step throws on failure, which skips all later steps. For example, if capítulos
            // fails, the matérias are already stored, tribunais and boletins are never requested,
            // and no dates are saved.
            connectToServerForMaterias();

            publishProgress("atualizando capítulos...");
            connectToServerForCapitulos();

            publishProgress("atualizando tribunais...");
            connectToServerForTribunais();

            publishProgress("atualizando boletins...");
            // Boletins are downloaded only when appPropertiesNegocio says they are due. The
            // message above is shown either way.
            if (appPropertiesNegocio.isAtualizarBoletinsSemanais()) {
                connectToServerForBoletinsSemanais();
            }
            Thread.sleep(500);
            // The read-documents URL needs the user id, so that step runs only when user
            // preferences are present.
            if (Sessao.getUsuarioPreferencias() != null) {
                publishProgress("sicronizando documentos lidos...");
                connectToServerForDocumetosLidosNaoLidos();
            }
            Thread.sleep(500);
            publishProgress("sucesso!");

            // Always id 1, so incluirOuAtualizar keeps a single properties row.
            appProperties.setId(1L);
            // Each date comes from its own new Date(), so the five values can differ by a few
            // milliseconds.
            appProperties.setDataUltimaAtualizacaoSplash(Uteis.converterDataToLong(new Date()));
            appProperties.setDataUltimaAtualizacaoTodasMaterias(Uteis.converterDataToLong(new Date()));
            appProperties.setDataUltimaAtualizacaoTodosTribunais(Uteis.converterDataToLong(new Date()));
            appProperties.setDataUltimaAtualizacaoDocumentosLidos(Uteis.converterDataToLong(new Date()));
            appProperties.setDataUltimaAtualizacaoTodosBoletimSemanal(Uteis.converterDataToLong(new Date()));

            appPropertiesNegocio.incluirOuAtualizar(appProperties);
        }

        @Override
        protected void onPostExecute(List<BoletimSemanal> result) {
            super.onPostExecute(result);
            // context is the SplashScreen passed to the constructor. finish() closes the splash so
            // the back button does not return to it.
            intent = new Intent(context, TelaInicial.class);
            startActivity(intent);
            finish();
        }




        ////METODOS WEBSERVICES

        private void connectToServerForTribunais() throws ConnectTimeoutException, SocketTimeoutException {
            urlString = "http://www.servidor-juridico.example/rest/tribunal/listar-todos-tribunais";
            // A plain GET with no parameters. The server is expected to return a JSON array of
            // every tribunal.
            httpget = new HttpGet(urlString);
            try {
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                // Waits 300 ms before reading the body. An interruption here falls into the
                // generic catch and is rethrown like a connection failure.
                Thread.sleep(300);
                // With no entity nothing is stored and no error is raised, so the sync goes on to
                // the next step.
                if (entity != null) {
                    instream = entity.getContent();
                    String json = getStringFromInputStream(instream);
                    instream.close();
                    List<Tribunal> tribunais = deserializarTribunal(json);
                    tribunalNegocio.addList(tribunais);
                }
            } catch (HttpResponseException e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", ", HttpResponseException", "connectToServerForTribunais", e.toString());
            } catch (Exception e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", "Exception", "connectToServerForTribunais", e.toString());
                // a falha (tempo esgotado, servidor fora, resposta inválida) chega ao doInBackground,
                // que a avisa e não grava as datas
                throw new ConnectTimeoutException(e.toString());
            }
        }

        private void connectToServerForCapitulos() throws ConnectTimeoutException, SocketTimeoutException {
            urlString = "http://www.servidor-juridico.example/rest/capitulo/listar-todos-capitulos";
            httpget = new HttpGet(urlString);
            try {
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                Thread.sleep(300);
                // Same flow as the tribunais download: read the whole body, close the stream,
                // parse a JSON array and hand the list to capituloNegocio.addList.
                if (entity != null) {
                    instream = entity.getContent();
                    String json = getStringFromInputStream(instream);
                    instream.close();
                    List<Capitulo> capitulos = deserializarCapitulo(json);
                    capituloNegocio.addList(capitulos);
                }
            } catch (HttpResponseException e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", ", HttpResponseException", "connectToServerForCapitulos", e.toString());
            } catch (Exception e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", "Exception", "connectToServerForCapitulos", e.toString());
                // Rethrowing stops validacaoComInternet, so tribunais, boletins and read documents
                // are not requested after a capítulos failure.
                throw new ConnectTimeoutException(e.toString());
            }
        }

        private void connectToServerForBoletinsSemanais() throws ConnectTimeoutException, SocketTimeoutException {
            urlString = "http://www.servidor-juridico.example/rest/boletim/listar-todos-boletins";
            httpget = new HttpGet(urlString);
            try {
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                Thread.sleep(300);
                // Runs only when isAtualizarBoletinsSemanais allowed it. The parsed boletins go to
                // boletimSemanalNegocio.addList.
                if (entity != null) {
                    instream = entity.getContent();
                    String json = getStringFromInputStream(instream);
                    instream.close();
                    List<BoletimSemanal> boletins = deserializarBoletins(json);
                    boletimSemanalNegocio.addList(boletins);
                }
            } catch (HttpResponseException e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", ", HttpResponseException", "connectToServerForBoletinsSemanais", e.toString());
            } catch (Exception e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", "Exception", "connectToServerForBoletinsSemanais", e.toString());
                throw new ConnectTimeoutException(e.toString());
            }
        }

        private void connectToServerForDocumetosLidosNaoLidos() throws ConnectTimeoutException, SocketTimeoutException {
            // The user id is appended as the last path segment. The caller checks that
            // getUsuarioPreferencias is not null before calling.
            urlString = "http://www.servidor-juridico.example/rest/julgado/listar-documentos-lidos/" + Sessao.getUsuarioPreferencias().getIdUsuario();
            httpget = new HttpGet(urlString);
            try {
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                Thread.sleep(300);
                if (entity != null) {
                    instream = entity.getContent();
                    String json = getStringFromInputStream(instream);
                    instream.close();
                    List<Julgado> julgados = deserializarJulgados(json);
                    // Unlike the other downloads, the list is not added. It is passed to
                    // editarComoLido to mark those julgados as read.
                    julgadoNegocio.editarComoLido(julgados);
                }
            } catch (HttpResponseException e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", "HttpResponseException", "connectToServerForDocumetosLidosNaoLidos", e.toString());
            } catch (Exception e) {
                Log.e("Erro", "Falha ao acessar Web service", e);
                Uteis.logError("Splash", "Exception", "connectToServerForDocumetosLidosNaoLidos", e.toString());
                throw new ConnectTimeoutException(e.toString());
            }
        }

        private void connectToServerForMaterias() throws ConnectTimeoutException, SocketTimeoutException {
            urlString = "http://www.servidor-juridico.example/rest/materia/listar-todas-materias";
            httpget = new HttpGet(urlString);
            try {
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                Thread.sleep(300);
                if (entity != null) {
                    instream = entity.getContent();
                    String json = getStringFromInputStream(instream);
                    instream.close();
                    // Kept in the materias field as well as being stored through materiaNegocio.
                    materias = deserializarMateria(json);
                    materiaNegocio.addList(materias);
                }
            } catch (HttpResponseException e) {
                Log.e("Erro", "Falha ao acessar Web service" + e, e);
                Uteis.logError("Splash", "HttpResponseException", "connectToServerForMaterias", e.toString());
            } catch (Exception e) {
                Uteis.logError("Splash", "Exception", "connectToServerForMaterias", e.toString());
                throw new ConnectTimeoutException(e.toString());
            }
        }

        private List<Materia> deserializarMateria(String json) {
            // The JSON must be a top-level array. Arrays.asList wraps the parsed array in a
            // fixed-size list, so the Negocio cannot add to or remove from it.
            return Arrays.asList(gson.fromJson(json, Materia[].class));
        }

        private List<BoletimSemanal> deserializarBoletins(String json) {
            return Arrays.asList(gson.fromJson(json, BoletimSemanal[].class));
        }

        private List<Julgado> deserializarJulgados(String json) {
            return Arrays.asList(gson.fromJson(json, Julgado[].class));
        }

        private List<Tribunal> deserializarTribunal(String json) {
            return Arrays.asList(gson.fromJson(json, Tribunal[].class));
        }

        private List<Capitulo> deserializarCapitulo(String json) {
            return Arrays.asList(gson.fromJson(json, Capitulo[].class));
        }

        private String getStringFromInputStream(InputStream is) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                // readLine drops line breaks, so the lines are joined with nothing between them.
                // For example, "[1,\n2]" becomes "[1,2]", which is still valid JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                // On a read error the text read so far is returned, which can make the Gson parse
                // fail in the caller.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        // Closing the reader also closes the underlying stream, before the
                        // caller's own instream.close().
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }
    }
}
