/*
 * Helpers shared by the Robolectric screen tests. They set which network the shadow
 * ConnectivityManager reports, reset the app's static singletons, open activities after a Parcel
 * round trip of their Intent, and find and tap views by their text. They also log in through
 * LoginActivity and can point the shared HttpClient away from the server. AsyncTasks run on real
 * threads, so aguardar polls a condition while draining the main looper.
 */
package br.com.fenbelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimMensalNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.BoletimSemestralNegocio;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.JulgadoComentarioNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.QuestaoObjetivaNegocio;
import br.com.fenbelix.negocio.QuestaoSubjetivaNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;
import br.com.fenbelix.negocio.UsuarioNegocio;
import br.com.fenbelix.negocio.UsuarioPreferenciasNegocio;
import br.com.fenbelix.stubs.ServidorRest;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.viewcontroller.LoginActivity;
import br.com.fenbelix.webservice.HttpClientSingleton;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Estado da rede do aparelho e espera pelas AsyncTasks, para os testes das telas. */
public final class TesteApp {

    /** O usuário dos dados do servidor (stubs/dados.json). */
    public static final String EMAIL = "ana.souza@example.com";
    public static final String SENHA = "segredo123";

    private TesteApp() {
    }

    public static void wifi() {
        rede(ConnectivityManager.TYPE_WIFI);
    }

    public static void dadosMoveis() {
        rede(ConnectivityManager.TYPE_MOBILE);
    }

    public static void semRede() {
        rede(-1);
    }

    /** Conecta só a rede do tipo dado (-1: nenhuma). */
    private static void rede(int tipo) {
        // Both the Wi-Fi and mobile entries are always replaced, so a type set by an earlier call
        // does not linger. For example, semRede passes -1, which marks both as disconnected and
        // leaves no active network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, tipo == ConnectivityManager.TYPE_WIFI);
        NetworkInfo movel = info(ConnectivityManager.TYPE_MOBILE, tipo == ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, movel);
        shadowOf(cm).setActiveNetworkInfo(tipo == ConnectivityManager.TYPE_WIFI ? wifi : tipo == -1 ? null : movel);
    }

    private static NetworkInfo info(int tipo, boolean conectado) {
        // Subtype is 0, and one flag sets availability, detailed state and state, so the three
        // never disagree.
        return ShadowNetworkInfo.newInstance(conectado ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, tipo, 0, conectado,
                conectado ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Esquece os singletons estáticos dos DAOs e da Sessao, presos ao banco do teste anterior:
     * cada teste começa como um aparelho recém-instalado.
     */
    public static void novoAparelho() throws Exception {
        // The DAO classes and Sessao whose static fields keep state from one test to the next.
        for (Class<?> classe : new Class<?>[] { AppPropertiesNegocio.class, BoletimMensalNegocio.class,
                BoletimSemanalNegocio.class, BoletimSemestralNegocio.class, CapituloNegocio.class,
                JulgadoComentarioNegocio.class, JulgadoNegocio.class, MateriaNegocio.class,
                QuestaoObjetivaNegocio.class, QuestaoSubjetivaNegocio.class, TipoDeBuscaNegocio.class,
                TribunalNegocio.class, UsuarioNegocio.class, UsuarioPreferenciasNegocio.class, Sessao.class }) {
            for (Field campo : classe.getDeclaredFields()) {
                // Only static non-final fields are cleared, so constants stay. A nulled instance
                // field makes the next getInstance build a new object on the current database.
                if (Modifier.isStatic(campo.getModifiers()) && !Modifier.isFinal(campo.getModifiers())) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
            }
        }
    }

    /**
     * Abre a tela LAUNCHER do manifesto e espera que ela abra a seguinte. O pacote recebe uma
     * assinatura, que o aparelho sempre tem e que a SplashScreen registra no log.
     */
    public static Intent abrirApp() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        // The signature goes on the package info that the shadow package manager returns, before
        // the launch activity is built.
        shadowOf(contexto.getPackageManager()).getInternalMutablePackageInfo(contexto.getPackageName()).signatures =
                new Signature[] { new Signature("01") };
        Activity tela = abrir(contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName()));
        // peek leaves the Intent in the queue, and getNextStartedActivity below then removes and
        // returns it.
        aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        return shadowOf(tela).getNextStartedActivity();
    }

    /** Abre a tela do Intent, com cópias dos extras, como o aparelho as entrega. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrir(Intent intent) {
        // Writing the Intent to a Parcel and reading it back turns Serializable extras into
        // copies. As a result, the activity never shares objects with the code that built the
        // Intent.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(parcel);
        try {
            // setup runs create, start, postCreate, resume and visible, so the returned screen is
            // already showing.
            return (T) Robolectric.buildActivity(Class.forName(copia.getComponent().getClassName())
                    .asSubclass(Activity.class), copia).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Abre a tela que a anterior iniciou. */
    public static <T extends Activity> T seguir(Activity anterior) {
        // This takes and removes the Intent, so a second call opens the next started screen. If
        // none is left, the Intent is null and abrir fails.
        return abrir(shadowOf(anterior).getNextStartedActivity());
    }

    /** Confere o texto do último diálogo e toca em "Sim". */
    public static void simNoDialogo(String trecho) {
        // Only the most recent dialog is checked, and it must contain both R.id.text and
        // R.id.dialogButtonSim.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        String texto = ((TextView) dialogo.findViewById(R.id.text)).getText().toString();
        if (!texto.contains(trecho)) {
            throw new AssertionError("o diálogo diz \"" + texto + "\"");
        }
        dialogo.findViewById(R.id.dialogButtonSim).performClick();
    }

    /** Toca na view visível da tela que mostra exatamente esse texto (o botão "Entrar", ...). */
    public static void clicar(View raiz, String texto) {
        View view = procurar(raiz, texto);
        if (view == null) {
            throw new AssertionError("nenhuma view visível mostra \"" + texto + "\"");
        }
        view.performClick();
        // Idling the main looper runs the messages that the click posted before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clicar(Activity tela, String texto) {
        clicar(tela.getWindow().getDecorView(), texto);
    }

    private static View procurar(View view, String texto) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first, so when two views match, the first in child order wins;
            // the match must be exact, so "Entrar" does not match "Entrar agora".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View achada = procurar(((ViewGroup) view).getChildAt(i), texto);
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    /**
     * Faz o login do usuário dos dados pela LoginActivity, com Wi-Fi, como o app; pago, só depois
     * da chamada do próprio teste ao servidor.
     */
    public static void logar(boolean pago) {
        ServidorRest servidor = ServidorRest.iniciar();
        if (pago) {
            // Done before the screen exists, so the login request made below already sees the
            // change.
            servidor.tornarPago(EMAIL);
        }
        wifi();
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.editTextEmail)).setText(EMAIL);
        ((EditText) tela.findViewById(R.id.editTextSenha)).setText(SENHA);
        clicar(tela, "Entrar");
        // Both the session and a toast must appear, so the wait covers the task's end on the main
        // thread and not just the stored preferences.
        aguardar(() -> Sessao.getUsuarioPreferencias() != null && ShadowToast.getLatestToast() != null);
    }

    /** Roda o looper principal até a condição valer (as AsyncTasks correm em threads reais). */
    public static void aguardar(BooleanSupplier condicao) {
        // 30000 ms, so a condition still false after 30 s fails with an AssertionError.
        long limite = System.currentTimeMillis() + 30000;
        // Idle once before the first check, so results of a task that already finished are seen
        // without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("a condição não se cumpriu em 30 s");
            }
            try {
                // 50 ms between polls gives the background threads time, and the idle that follows
                // runs what they posted to the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * O servidor fora do ar (true), ou de volta (false): o cliente HTTP do app passa a procurá-lo
     * por um proxy onde ninguém escuta, e a conexão é recusada.
     */
    public static void servidorFora(boolean fora) {
        // These are the shared client's params, so the change affects every screen's requests and
        // not only the next one.
        HttpParams rede = HttpClientSingleton.getHttpClientInstace().getParams();
        if (fora) {
            // Every request then goes to localhost port 1 and fails; WebServiceCliente.post, for
            // example, answers {"0", message}.
            rede.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("localhost", 1));
        } else {
            // Removing the proxy restores direct connections.
            rede.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}
