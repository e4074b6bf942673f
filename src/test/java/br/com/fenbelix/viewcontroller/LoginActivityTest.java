/*
 * Covers login, forgotten password and restoring the session on a new opening of the app, all
 * against the stub REST server. Every test resets the device, starts the server and turns on
 * Wi-Fi. UI checks fill the fields, tap buttons by label and read the toast that follows through
 * enviar. baixar sends raw GETs through the app's shared HTTP client, either to change state on
 * the server (marking judgments as read) or to fetch data to store locally. The last test reopens
 * the app on fresh devices, online and offline, to check what the earlier opening kept.
 */
package br.com.fenbelix.viewcontroller;

import static br.com.fenbelix.TesteApp.EMAIL;
import static br.com.fenbelix.TesteApp.SENHA;
import static br.com.fenbelix.TesteApp.clicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.UsuarioPreferencias;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.UsuarioPreferenciasNegocio;
import br.com.fenbelix.stubs.ServidorRest;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.util.Arrays;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * O login pelo servidor, a senha esquecida e a sessão guardada numa nova abertura do app. Só o
 * teste da nova abertura torna o usuário pago (o servidor guarda isso até o fim da classe).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application context, used to reach the singletons outside any activity.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();

    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
        // The server and Wi-Fi are set up after the reset, so the login screen can reach the
        // server from the start.
        ServidorRest.iniciar();
        TesteApp.wifi();
    }

    @Test
    public void loginGuardaOUsuarioNaSessaoEBaixaOsLidos() throws Exception {
        // Marks a judgment as read on the server before login. The assertions below expect user id
        // 7 and judgment 2 to be marked read locally.
        baixar("marcar-como-lido-nao-lido/7/2/1");
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Login realizado com sucesso!", entrar(tela, EMAIL, SENHA));
        assertTrue(tela.isFinishing());
        UsuarioPreferencias salvo = UsuarioPreferenciasNegocio.getInstance(contexto).buscar(1);
        assertEquals(EMAIL, salvo.getEmail());
        assertEquals(7, (int) Sessao.getUsuarioPreferencias().getIdUsuario());
        // The user is not paid in this test, so the session is not active.
        assertFalse(Sessao.getInstance(contexto).getUsuarioAtivo());
        assertTrue(JulgadoNegocio.getInstance(contexto).buscar(2, contexto).getFoiLido());
    }

    @Test
    public void loginRecusaSenhaErradaEmailDesconhecidoCamposVaziosESemRede() throws Exception {
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Senha incorreta!", entrar(tela, EMAIL, "errada"));
        assertEquals("Usuário não cadastrado!", entrar(tela, "ninguem@example.com", SENHA));
        assertEquals("Preencha os campos em branco!", entrar(tela, "", ""));
        // None of the failed attempts stored any user preferences.
        assertNull(UsuarioPreferenciasNegocio.getInstance(contexto).buscar(1));
        TesteApp.semRede();
        clicar(tela, "Entrar");
        // With no network, tapping "Entrar" shows the Wi-Fi dialog instead of a toast.
        simNoDialogoDoWifi(tela);
    }

    @Test
    public void esqueciMinhaSenhaEnviaAoEmailConhecidoEFecha() throws Exception {
        TelaEsqueciMinhaSenha tela = esqueciMinhaSenha();
        assertEquals("Você receberá um email com instruções para recuperar sua senha.", enviar(tela, EMAIL));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void esqueciMinhaSenhaRecusaCampoVazioEmailInvalidoEDesconhecido() {
        TelaEsqueciMinhaSenha tela = esqueciMinhaSenha();
        // A blank string is rejected the same way as an empty field.
        assertEquals("Preencha o campo email!", enviar(tela, " "));
        assertEquals("Email inválido!", enviar(tela, "ana.souza"));
        // a recusa do servidor chega ao usuário
        assertEquals("Usuário não cadastrado", enviar(tela, "ninguem@example.com"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void novaAberturaRefazOLoginGuardaADataEMarcaOsLidos() throws Exception {
        // Logs in an unpaid user first, then stores the downloaded judgments locally and marks
        // judgment 3 as read on the server.
        TesteApp.logar(false);
        JulgadoNegocio julgados = JulgadoNegocio.getInstance(contexto);
        julgados.addList(Arrays.asList(new Gson().fromJson(baixar("listar-julgados/1/0/0"), Julgado[].class)));
        baixar("marcar-como-lido-nao-lido/7/3/1");
        // The account becomes paid only after the first session was stored, so the next opening
        // must pick up the new status from the server.
        ServidorRest.iniciar().tornarPago(EMAIL);

        TesteApp.novoAparelho();
        TesteApp.abrirApp();
        assertTrue(Sessao.getInstance(contexto).getUsuarioAtivo());
        julgados = JulgadoNegocio.getInstance(contexto);
        assertTrue(julgados.buscar(3, contexto).getFoiLido());
        // assertNotEquals(true) accepts either false or null for the unread judgment 1.
        assertNotEquals(true, julgados.buscar(1, contexto).getFoiLido());

        // sem rede, vale a data guardada na abertura anterior
        TesteApp.novoAparelho();
        TesteApp.semRede();
        // Offline, the session is rebuilt from what the previous opening stored.
        TesteApp.abrirApp();
        assertTrue(Sessao.getInstance(contexto).getUsuarioAtivo());
    }

    /** A tela como o login a abre. */
    private static TelaEsqueciMinhaSenha esqueciMinhaSenha() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clicar(login, "Esqueci minha senha");
        return Robolectric.buildActivity(TelaEsqueciMinhaSenha.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** GET de /rest/julgado/... no servidor, como o app faz. */
    private static String baixar(String caminho) throws Exception {
        // Executes the GET through HttpClientSingleton and returns the response body decoded as
        // UTF-8.
        return EntityUtils.toString(HttpClientSingleton.getHttpClientInstace().execute(
                new HttpGet("http://www.servidor-juridico.example/rest/julgado/" + caminho)).getEntity(), "UTF-8");
    }

    private static String entrar(LoginActivity tela, String email, String senha) {
        ((EditText) tela.findViewById(R.id.editTextSenha)).setText(senha);
        return enviar(tela, "Entrar", email);
    }

    private static String enviar(TelaEsqueciMinhaSenha tela, String email) {
        return enviar(tela, "Enviar", email);
    }

    /** Preenche o e-mail, toca no botão e devolve o texto do toast que a tela mostra. */
    private static String enviar(Activity tela, String botao, String email) {
        // Clearing old toasts means the wait below ends only for a toast caused by this tap.
        ShadowToast.reset();
        ((EditText) tela.findViewById(R.id.editTextEmail)).setText(email);
        clicar(tela, botao);
        TesteApp.aguardar(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void simNoDialogoDoWifi(Activity tela) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Checks the dialog text, then taps "Sim" and expects the system Wi-Fi settings to open.
        assertTrue(((TextView) dialogo.findViewById(R.id.text)).getText().toString().contains("WiFi"));
        dialogo.findViewById(R.id.dialogButtonSim).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());
    }
}
