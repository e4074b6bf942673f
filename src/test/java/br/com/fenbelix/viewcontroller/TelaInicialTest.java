/*
 * Robolectric tests of the launcher path: the home screen, its banner, the bulletin-type selection
 * and the info screen. Each test starts from a fresh device with ServidorRest running. It reaches
 * a screen by building the Intent the previous screen started (TesteApp.abrir) and tapping buttons
 * by their labels. What a button opens depends on the network (none, Wi-Fi, mobile data) and on
 * login and paid state. The check is either which activity is started next or which dialog appears
 * first.
 */
package br.com.fenbelix.viewcontroller;

import static br.com.fenbelix.TesteApp.clicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.fenbelix.TesteApp.abrir;
import static br.com.fenbelix.TesteApp.simNoDialogo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.stubs.ServidorRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * A tela inicial, a escolha dos boletins e as informações, abertas a partir do launcher. Só o
 * teste dos boletins pagos torna o usuário pago (o servidor guarda isso até o fim da classe).
 */
@RunWith(RobolectricTestRunner.class)
public class TelaInicialTest {

    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
        ServidorRest.iniciar();
    }

    @Test
    public void bannerAlternaEParaComATelaEBotoesAbremBoletinsELogin() throws Exception {
        TesteApp.wifi();
        Activity inicial = abrir(TesteApp.abrirApp());
        View banner = inicial.findViewById(R.id.bannerHome);
        // The banner must show banner2 and then banner3, in that order. Each wait ends when the
        // background was created from the expected drawable.
        for (int imagem : new int[] { R.drawable.banner2, R.drawable.banner3 }) {
            TesteApp.aguardar(() -> shadowOf(banner.getBackground()).getCreatedFromResId() == imagem);
        }
        assertEquals(TelaSelecionaTipoBoletim.class.getName(), proxima(inicial, "Boletins"));
        assertEquals(LoginActivity.class.getName(), proxima(inicial, "Login"));
        TesteApp.semRede();
        clicar(inicial, "Login");
        // Login with no network asks to turn on Wi-Fi, and confirming opens the Wi-Fi settings.
        simNoDialogo("WiFi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(inicial).getNextStartedActivity().getAction());

        // destruída (rotação, fechamento), a tela para a thread do banner
        long threads = threadsDoBanner();
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(inicial);
        TesteApp.aguardar(() -> threadsDoBanner() == threads - 1);
    }

    private static long threadsDoBanner() {
        // Matches threads whose class is nested in TelaInicial, named or anonymous, since their
        // names begin with TelaInicial$ (for example TelaInicial$1).
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(TelaInicial.class.getName() + "$")).count();
    }

    @Test
    public void semanaisAbremGuardadosOuComWifiEPerguntamNosDadosMoveis() throws Exception {
        TesteApp.semRede();
        Activity tela = selecao(TesteApp.abrirApp());
        clicar(tela, "Boletins semanais");
        simNoDialogo("WiFi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());

        TesteApp.wifi();
        assertEquals(ListaBoletinsSemanais.class.getName(), proxima(tela, "Boletins semanais"));

        // On mobile data the weekly bulletins ask about data usage first. After confirming, the
        // list opens and the selection screen finishes.
        TesteApp.dadosMoveis();
        clicar(tela, "Boletins semanais");
        simNoDialogo("consumo do serviço de dados");
        assertEquals(ListaBoletinsSemanais.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());

        // a abertura com Wi-Fi guarda os boletins semanais: depois abrem sem rede
        TesteApp.wifi();
        // A start-up with Wi-Fi downloads the weekly bulletins. After the network is switched off,
        // the same button opens the list without a dialog.
        Intent inicial = TesteApp.abrirApp();
        TesteApp.semRede();
        assertEquals(ListaBoletinsSemanais.class.getName(), proxima(selecao(inicial), "Boletins semanais"));
    }

    @Test
    public void mensaisSemestraisEBuscaAvancadaSoParaUsuarioPago() throws Exception {
        TesteApp.wifi();
        Activity tela = selecao(TesteApp.abrirApp());
        // Each paid feature first asks for a login when nobody is logged in, and confirming opens
        // LoginActivity.
        for (String botao : new String[] { "Boletins mensais", "Boletins semestrais", "Busca avançada" }) {
            clicar(tela, botao);
            simNoDialogo("necessário estar logado");
            assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        }
        TesteApp.logar(true);
        assertEquals(ListaBoletinsMensais.class.getName(), proxima(tela, "Boletins mensais"));
        assertEquals(ListaBoletinsSemestrais.class.getName(), proxima(tela, "Boletins semestrais"));
        assertEquals(TelaBuscaAvancada.class.getName(), proxima(tela, "Busca avançada"));
    }

    @Test
    public void infoMostraOTextoEVoltaEInicioAbreAHome() throws Exception {
        TesteApp.semRede();
        Activity selecao = selecao(TesteApp.abrirApp());
        clicar(selecao, "Info");
        Activity info = abrir(shadowOf(selecao).getNextStartedActivity());
        assertTrue(info instanceof TelaInfo);
        clicar(info, info.getString(R.string.info_texto)); // falha se nenhuma view visível mostra o texto
        clicar(info, "Voltar");
        assertTrue(info.isFinishing());
        // Início reopens TelaInicial and finishes the selection screen.
        assertEquals(TelaInicial.class.getName(), proxima(selecao, "Início"));
        assertTrue(selecao.isFinishing());
    }

    /** A escolha dos boletins como a tela inicial (aberta pelo launcher) a abre. */
    private static Activity selecao(Intent doLauncher) throws Exception {
        Activity inicial = abrir(doLauncher);
        clicar(inicial, "Boletins");
        return abrir(shadowOf(inicial).getNextStartedActivity());
    }

    /** Toca no botão e devolve a classe da tela que se abriu. */
    private static String proxima(Activity tela, String botao) {
        clicar(tela, botao);
        // Throws NullPointerException when the tap starts nothing, because getNextStartedActivity
        // then returns null.
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }
}
