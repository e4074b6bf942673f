/*
 * Keeps one lazily created session that holds the logged-in user's preferences in a static field
 * and an active flag in the instance. The constructor loads the stored user, then either starts a
 * background Loader when there is internet over Wi-Fi, or decides the flag from the saved contract
 * date. Loader calls the login endpoint with the stored credentials, parses the reply with a Gson
 * that knows PlanoEnum, persists it, and replaces the static preferences and the flag. Until a
 * Loader finishes, the flag may still be null.
 */
package br.com.fenbelix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.fenbelix.enums.PlanoEnum;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.Usuario;
import br.com.fenbelix.model.UsuarioPreferencias;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.UsuarioPreferenciasNegocio;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class Sessao {

    private static Sessao instance;
    private static UsuarioPreferencias usuarioPreferencias;
    private UsuarioPreferenciasNegocio usuarioPreferenciasNegocio;
    private AppPropertiesNegocio appPropertiesNegocio;
    private AppProperties appProperties;
    private HttpClient httpclient;
    private GsonBuilder gsonBuilder;
    private Gson gson;
    private HttpGet httpget;
    private String urlString;
    private HttpResponse response;
    private HttpEntity entity;
    private String email;
    private String senha;
    private InputStream instream;
    private Boolean usuarioAtivo;

    /**
     * The context is only used on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static Sessao getInstance(Context context) {
        if (instance == null) {
            instance = new Sessao(context);
        }
        return instance;
    }

    
    private Sessao(Context context) {
    	
        usuarioPreferencias = new UsuarioPreferencias();
        usuarioPreferenciasNegocio = UsuarioPreferenciasNegocio.getInstance(context);
        // The lookup result replaces the object created just above and may be null, so the null
        // check below decides whether credentials are loaded at all.
        usuarioPreferencias = usuarioPreferenciasNegocio.buscarUnicoUsuarioSessao();
        
        appPropertiesNegocio = AppPropertiesNegocio.getInstance(context);
        appProperties = new AppProperties();

        httpclient = HttpClientSingleton.getHttpClientInstace();
        // The adapter makes PlanoEnum fields in the login JSON go through PlanoEnum.fromString
        // instead of Gson's default enum matching.
        gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(PlanoEnum.class, new PlanoEnumTypeAdapter());

        gson = gsonBuilder.create();

        // With no stored user, email and senha stay null and usuarioAtivo stays null, which
        // getUsuarioAtivo reports as false.
        if (usuarioPreferencias != null) {
            email = usuarioPreferencias.getEmail();
            senha = usuarioPreferencias.getSenha();//TODO Descobrir se é uma boa atualizar senha
           
            if (AppPropertiesNegocio.temInternet() && AppPropertiesNegocio.conectadoWIFI()) {
                Loader loader = new Loader();
                loader.execute();
            } else { // SEM INTERNET OU SEM WIFI: USA A DATA DE CONTRATAÇÃO SALVA
            	
                Date dataHoje = new Date();
                // Active only while the saved contract date is strictly later than now; a contract
                // date equal to today parses to today's midnight, which is already past, so the
                // user counts as inactive.
                if (Uteis.converterDateStringToDateLong(usuarioPreferencias.getDataContratacao(), "dd/MM/yyyy") > Uteis.converterDataToLong(dataHoje)) {
                    setUsuarioAtivo(true);
                } else {
                    setUsuarioAtivo(false);
                }
            }
        }
    }
    

    public void atualizarSessao() {
        // A new Loader is needed on each call because an AsyncTask instance can run only once;
        // unlike the constructor, this does not require Wi-Fi.
        Loader loader = new Loader();
        loader.execute();
    }

    /**
     * Runs on a background thread and writes the outer instance's fields (urlString, httpget,
     * response, entity, instream) and the static preferences.
     */
    public class Loader extends AsyncTask<Void, Void, Usuario> {
		
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Usuario doInBackground(Void... params) {
            // Null credentials become the text "null" through codificar before encoding.
            urlString = "http://api.service.example/rest/login/logar?email=" + codificar(email) + "&senha=" + codificar(senha);
            // With neither condition true, nothing is requested and the session state is left
            // untouched.
            if (appPropertiesNegocio.isAtualizarLogin() || AppPropertiesNegocio.temInternet()) {
                httpget = new HttpGet(urlString);
                try {
                    response = httpclient.execute(httpget);
                    entity = response.getEntity();
                    Thread.sleep(500);
                    if (entity != null) {
                        instream = entity.getContent();
                        String json = getStringFromInputStream(instream);
                        instream.close();
                        // The parsed reply replaces the session user; email and senha are set back
                        // to the values used for the request before it is saved.
                        usuarioPreferencias = gson.fromJson(json, UsuarioPreferencias.class);
                        usuarioPreferencias.setEmail(email);
                        usuarioPreferencias.setSenha(senha);
                        usuarioPreferenciasNegocio.incluirOuAtualizar(usuarioPreferencias);
                        appProperties.setDataUltimaAtualizacaoLogin(Uteis.converterDataToLong(new Date()));
                        appPropertiesNegocio.incluirOuAtualizar(appProperties);
                        setUsuarioPreferencias(usuarioPreferencias);
                        Date dataHoje = new Date();
                        if (Uteis.converterDateStringToDateLong(usuarioPreferencias.getDataContratacao(), "dd/MM/yyyy") > Uteis.converterDataToLong(dataHoje)) {
                            setUsuarioAtivo(true);
                        } else {
                            setUsuarioAtivo(false);
                        }
                    }
                } catch (HttpResponseException e) {
                    Log.e("Erro", "Falha ao acessar Web service" + e, e);
                    Uteis.logError("Sessao", "HttpResponseException", "doBackgroud", e.toString());
                } catch (SocketTimeoutException e) {
                    Uteis.logError("Sessao", "SocketTimeoutException", "doBackgroud", e.toString());
                } catch (ConnectTimeoutException e) {
                    Uteis.logError("Sessao", "ConnectTimeoutException", "doBackgroud", e.toString());
                } catch (Exception e) {
                    Uteis.logError("Sessao", "Exception", "doBackgroud", e.toString());
                }
            }
            // Always null, so onPostExecute never receives a user.
            return null;
        }

        @Override
        protected void onPostExecute(Usuario result) {
        }

        // Codifica o valor para uso seguro como parâmetro da URL
        private String codificar(String valor) {
            try {
                // If UTF-8 were unsupported the value would go into the URL unencoded.
                return URLEncoder.encode(String.valueOf(valor), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return String.valueOf(valor);
            }
        }

        /**
         * readLine drops line terminators, so lines are joined with nothing between them; on an
         * IOException it returns whatever was read so far. The reader uses the platform default
         * charset.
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
     * Static, so it is shared by all callers and stays null until a stored or fetched user has
     * been set.
     */
    public static UsuarioPreferencias getUsuarioPreferencias() {
        return usuarioPreferencias;
    }


    public static void setUsuarioPreferencias(UsuarioPreferencias usuarioPreferencias) {
        Sessao.usuarioPreferencias = usuarioPreferencias;
    }

    public Boolean getUsuarioAtivo() {
        // A flag never decided is turned into false and kept.
        if (usuarioAtivo == null) {
            usuarioAtivo = false;
        }

        return usuarioAtivo;
    }

    public void setUsuarioAtivo(Boolean usuarioAtivo) {
        this.usuarioAtivo = usuarioAtivo;
    }
}
