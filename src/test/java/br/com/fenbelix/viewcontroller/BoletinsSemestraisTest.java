/*
 * Robolectric tests for the semester bulletins. They go from TelaSelecionaTipoBoletim to the list
 * of two semesters and the menu of the first one, then into its sections: main julgados by subject
 * and chapter, general repercussion, repetitive appeals, exam questions and the refined search.
 * Helpers open each screen by clicking a label and following the started Intent, and turn lists
 * into strings such as "[Direito Penal [3]]" and WebViews into their HTML. Tests switch the
 * network and the stub server to check the confirmation dialogs, offline reads from the database
 * and the failure message. girar() holds the AsyncTask loads back so that a screen is rotated and
 * left while its download is still pending.
 */
package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.fenbelix.TesteApp.seguir;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.negocio.BoletimSemestralNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.QuestaoObjetivaNegocio;
import br.com.fenbelix.negocio.QuestaoSubjetivaNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.stubs.ServidorRest;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.util.Uteis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Os boletins semestrais, de TelaSelecionaTipoBoletim ao menu do 1º semestre (julgados 1 a 7) e
 * às suas seções, contra o servidor de stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class BoletinsSemestraisTest {

    /**
     * The exact texts of the confirmation dialogs: on mobile data the app asks before downloading,
     * and with no network it offers the Wi-Fi settings.
     */
    private static final String DADOS = "Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?";
    private static final String WIFI = "Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";

    /**
     * Unlike the weekly and monthly tests, this setup does not call ServidorRest.iniciar; only
     * busca() does.
     */
    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
        TesteApp.servidorFora(false);
    }

    @Test
    public void listaOsSemestraisEAbreOMenuDoEscolhido() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        // Position 1 of the semester list is the 1st semester, and the menu title comes from that
        // bulletin.
        assertEquals(TelaMenuBoletinsSemestrais.class, menu.getClass());
        assertEquals("1º Semestre de 2024 - Julgados de janeiro a junho de 2024",
                ((TextView) menu.findViewById(R.id.txtViewTituloArtigo)).getText().toString());
        // Opening the semester list stored both semesters in the database.
        assertEquals(2, BoletimSemestralNegocio.getInstance(RuntimeEnvironment.getApplication()).buscarTodos().size());
    }

    @Test
    public void principaisJulgadosPorMateriaECapituloEOResumo() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        Activity materias = principais(menu);
        assertEquals("[Direito Administrativo, Direito Constitucional, Direito Penal]", materias(materias));
        // Opening the main julgados stored all seven julgados of the semester.
        assertEquals(7, JulgadoNegocio.getInstance(RuntimeEnvironment.getApplication()).buscarTodosJulgados().size());

        // Position 1 is Direito Constitucional, the second subject listed.
        shadowOf((ListView) materias.findViewById(R.id.listBoletinsSemanais)).performItemClick(1);
        Activity capitulos = seguir(materias);
        ExpandableListView lista = capitulos.findViewById(R.id.expandableListView);
        TesteApp.aguardar(() -> lista.getExpandableListAdapter() != null);
        ExpandableListAdapter capitulosAdapter = lista.getExpandableListAdapter();
        assertEquals(2, capitulosAdapter.getGroupCount()); // capítulos 1 (julgados 1 e 6) e 2 (julgado 4)
        assertEquals(2, capitulosAdapter.getChildrenCount(0));
        lista.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child.
        lista.performItemClick(null, 1, 0);
        Intent conteudo = shadowOf(capitulos).getNextStartedActivity();
        assertEquals(TelaConteudoJulgado.class.getName(), conteudo.getComponent().getClassName());
        // The check compares with the adapter's first child, so it holds whichever id that child
        // has.
        assertEquals(((Julgado) capitulosAdapter.getChild(0, 0)).getId(), ((Julgado) conteudo.getSerializableExtra("Julgado")).getId());

        // The summary is read after the screen was rotated, left and recreated, so its HTML must
        // survive recreation.
        Activity resumo = girar(capitulos, "Resumo");
        String html = html(resumo);
        assertTrue(html.contains("Supremo Tribunal Federal"));
        // The expected text goes through HtmlUtils.replaces so that it is compared in the same
        // encoding the page uses, as with "quest&otilde;es" further down.
        assertTrue(html.contains(HtmlUtils.replaces("É inconstitucional lei estadual sobre matéria de competência privativa da União.")));
        assertTrue(html.contains(HtmlUtils.replaces("A remoção de conteúdo exige ordem judicial específica.")));
        // The page must not contain julgado 7's summary, which belongs to another subject.
        assertTrue(!html.contains("insignific")); // resumo do julgado 7, de Direito Penal
    }

    @Test
    public void repercussaoGeralReconhecidaNaoReconhecidaEComMerito() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        // "Repercussão geral" opens a chapter screen, and each of its three buttons opens a
        // grouped list.
        Activity capitulos = abrir(menu, "Repercussão geral");
        assertEquals("[Direito Constitucional [1, 6]]", grupos(capitulos, "Repercussão geral reconhecida"));
        assertEquals("[Direito Penal [3]]", grupos(capitulos, "Repercussão geral não reconhecida"));
        assertEquals("[Direito Constitucional [4]]", grupos(capitulos, "Com mérito julgado"));
    }

    @Test
    public void recursosRepetitivosPorMateria() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        assertEquals("[Direito Administrativo [2, 5]]", grupos(menu, "Recursos repetitivos"));
    }

    @Test
    public void secoesComOServidorForaDoArAvisamAFalha() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        // The server is taken down only after the menu is open, so each section's load fails: its
        // list opens empty and the progress dialog is left with the failure text.
        TesteApp.servidorFora(true);
        assertEquals("[]", grupos(menu, "Recursos repetitivos"));
        assertEquals("falha, verifique sua conexão com a internet...", aviso());
        Activity capitulos = abrir(menu, "Repercussão geral");
        for (String secao : new String[] { "Repercussão geral reconhecida", "Repercussão geral não reconhecida", "Com mérito julgado" }) {
            assertEquals("[]", grupos(capitulos, secao));
            // The section name is the assertion message, so a failure says which section went
            // wrong.
            assertEquals(secao, "falha, verifique sua conexão com a internet...", aviso());
        }
    }

    @Test
    public void voltarATelaDuranteACargaNaoDeixaODialogoAberto() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        TesteApp.clicar(menu, "Recursos repetitivos");
        // The screen is built from the Intent the menu started, so the test holds the controller
        // and can pause and resume the screen while its load is still running.
        ActivityController<ListaMateriasRecursosRepetitivos> tela = Robolectric
                .buildActivity(ListaMateriasRecursosRepetitivos.class, shadowOf(menu).getNextStartedActivity()).setup();
        tela.pause().resume(); // o download espera 1 s: a carga ainda corre
        assertEquals("[Direito Administrativo [2, 5]]", grupos(tela.get()));
        // Any CustomProgressDialog created during the pause must be closed; other dialogs are
        // ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!(d instanceof CustomProgressDialog) || !d.isShowing());
        }
    }

    @Test
    public void secoesPerguntamNosDadosMoveisOferecemOWifiSemRedeEAbremDiretoDepoisDoDownload() throws Exception {
        TesteApp.logar(true);
        Activity menu = menu();
        TesteApp.semRede();
        TesteApp.clicar(menu, "Recursos repetitivos");
        // Offline, the tap only shows the Wi-Fi dialog. sim() then checks that nothing started
        // before "Sim" and that "Sim" opens the Wi-Fi settings.
        assertEquals(WIFI, texto(ShadowDialog.getLatestDialog()));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, sim(menu).getAction());
        TesteApp.dadosMoveis();
        TesteApp.clicar(menu, "Repercussão geral");
        assertEquals(DADOS, texto(ShadowDialog.getLatestDialog()));
        // On mobile data, "Sim" in the data-usage dialog opens the chapter screen.
        assertEquals(TelaCapitulosRepercussaoGeral.class.getName(), sim(menu).getComponent().getClassName());

        TesteApp.wifi();
        // Loading the main julgados online marks this semester as downloaded.
        materias(principais(menu));
        TesteApp.semRede(); // a lista vem do banco, e o semestre baixado abre sem rede
        Activity baixado = menu();
        baixado.findViewById(R.id.layoutBtPrincipalJulgados).performClick();
        // Offline, the semester list comes from the database, and the downloaded semester opens
        // its subject list without any dialog.
        assertEquals(ListaMateriasPrincipaisJulgadosSemestrais.class.getName(),
                shadowOf(baixado).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buscaPorMateriaMostraSoOsSeusJulgados() throws Exception {
        // "Selecione" leaves the court open, so only the subject limits every section to Direito
        // Constitucional.
        Activity menu = busca("Direito Constitucional", "Selecione");
        assertEquals("[Direito Constitucional]", materias(principais(menu)));
        Activity capitulos = abrir(menu, "Repercussão geral");
        assertEquals("[]", grupos(capitulos, "Repercussão geral não reconhecida"));
        // a busca fica registrada, e a busca refinada a reabre sem perguntar
        assertTrue(TipoDeBuscaNegocio.getInstance(RuntimeEnvironment.getApplication()).jaExiste(Uteis.concatenarLong(1L, 1L, null)));
        assertEquals("[Direito Constitucional [1, 6]]", grupos(capitulos, "Repercussão geral reconhecida"));
        // No repetitive appeal in this semester is Constitucional, so that section is empty under
        // this search.
        assertEquals("[]", grupos(menu, "Recursos repetitivos"));
    }

    @Test
    public void buscaSoPorTribunal() throws Exception {
        // Only the court STJ is chosen, so subjects without STJ julgados drop out of the list.
        Activity menu = busca("Selecione", "STJ");
        assertEquals("[Direito Administrativo, Direito Penal]", materias(principais(menu)));
        assertEquals("[Direito Administrativo [2, 5]]", grupos(menu, "Recursos repetitivos"));
        // a busca não marca o semestre como baixado: aberto sem busca, ele lista todas as matérias
        assertEquals("[Direito Administrativo, Direito Constitucional, Direito Penal]", materias(principais(menu())));
    }

    @Test
    public void questoesDeProvaOferecemObjetivasESubjetivas() throws Exception {
        TesteApp.logar(true);
        // The questions menu shows the same semester title as the main menu it came from.
        Activity questoes = abrir(menu(), "Questões de prova");
        assertEquals("1º Semestre de 2024 - Julgados de janeiro a junho de 2024",
                ((TextView) questoes.findViewById(R.id.txtViewTituloArtigo)).getText().toString());
        TesteApp.clicar(questoes, "Questões objetivas");
        assertEquals(TelaQuestoesObjetivas.class.getName(), shadowOf(questoes).getNextStartedActivity().getComponent().getClassName());
        TesteApp.clicar(questoes, "Questões subjetivas");
        assertEquals(TelaQuestoesSubjetivas.class.getName(), shadowOf(questoes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void questoesObjetivasPorTribunalEMateriaGuardadasEComGabarito() throws Exception {
        TesteApp.logar(true);
        Activity menuQuestoes = abrir(menu(), "Questões de prova");
        // The first open downloads the objective questions. The page opens with their count, then
        // lists them by court and subject, with STF before its subjects and STJ after them.
        String html = html(girar(menuQuestoes, "Questões objetivas"));
        assertTrue(html.contains("Apresentamos 2 quest&otilde;es objetivas"));
        assertTrue(html.indexOf(HtmlUtils.replaces("SUPREMO TRIBUNAL FEDERAL")) < html.indexOf("Direito Constitucional:"));
        assertTrue(html.contains("Quest&atilde;o N&deg; 1</b></span></p><p>Lei estadual pode legislar sobre direito civil?</p>"));
        assertTrue(html.indexOf("Direito Constitucional:") < html.indexOf(HtmlUtils.replaces("SUPERIOR TRIBUNAL DE JUSTIÇA")));

        // aberta de novo, lê as questões do banco
        QuestaoObjetivaNegocio guardadas = QuestaoObjetivaNegocio.getInstance(RuntimeEnvironment.getApplication());
        // The first stored question is edited in the database and the screen is reopened; the
        // edited statement appearing proves that this second open reads the database.
        QuestaoObjetiva primeira = guardadas.buscarTodasDoSemestre((BoletimSemestral) menuQuestoes.getIntent().getSerializableExtra("boletim")).get(0);
        primeira.setEnunciado("<p>Enunciado guardado no aparelho</p>");
        guardadas.alterar(primeira);
        Activity objetivas = abrir(menuQuestoes, "Questões objetivas");
        assertTrue(html(objetivas).contains("Enunciado guardado no aparelho"));
        // On the answers page the letter follows each question heading ("b" for question 1), and
        // the introduction is gone.
        String respostas = html(girar(objetivas, "Ver respostas"));
        assertTrue(respostas.contains("Quest&atilde;o N&deg; 1</b></span></p>b"));
        assertTrue(!respostas.contains("Apresentamos"));
    }

    @Test
    public void questoesSubjetivasGuardadasEComRespostas() throws Exception {
        TesteApp.logar(true);
        Activity menuQuestoes = abrir(menu(), "Questões de prova");
        Activity subjetivas = girar(menuQuestoes, "Questões subjetivas");
        assertTrue(html(subjetivas).contains("Explique quando a remo"));
        assertEquals(2, QuestaoSubjetivaNegocio.getInstance(RuntimeEnvironment.getApplication())
                .buscarTodasDoSemestre((BoletimSemestral) menuQuestoes.getIntent().getSerializableExtra("boletim")).size());
        assertTrue(html(girar(subjetivas, "Ver respostas")).contains("Segundo o STF, a remo"));
    }

    @Test
    public void semestreSemQuestoesNaoTemRespostas() throws Exception {
        TesteApp.logar(true);
        // menu(0) opens the 2nd semester, which has no questions.
        Activity menuQuestoes = abrir(menu(0), "Questões de prova");
        for (String tipo : new String[] { "Questões objetivas", "Questões subjetivas" }) {
            Activity questoes = abrir(menuQuestoes, tipo);
            // html() waits for the fragment, so the load has finished before "Ver respostas" is
            // tapped.
            html(questoes);
            // The reset ensures that the toast checked comes from this tap and not from the
            // previous pass of the loop.
            ShadowToast.reset();
            TesteApp.clicar(questoes, "Ver respostas");
            assertNull(shadowOf(questoes).getNextStartedActivity());
            assertEquals("Não existem questões para se visualizar as respostas!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void questoesSemServidorAvisamAFalha() throws Exception {
        TesteApp.logar(true);
        Activity menuQuestoes = abrir(menu(), "Questões de prova");
        TesteApp.servidorFora(true);
        // The finally brings the server back up even when an assertion fails partway through.
        try {
            for (Class<?> tela : new Class<?>[] { TelaQuestoesObjetivas.class, TelaQuestoesSubjetivas.class,
                    TelaRespostaQuestoesObjetivas.class, TelaRespostaQuestoesSubjetivas.class }) {
                ShadowToast.reset();
                // Each screen gets the menu's extras, so it loads the same semester bulletin. A
                // failed load must show the failure as a toast and leave no dialog showing.
                TesteApp.abrir(new Intent(menuQuestoes, tela).putExtras(menuQuestoes.getIntent()));
                TesteApp.aguardar(() -> ShadowToast.getLatestToast() != null);
                assertEquals("falha, verifique sua conexão com a internet...", ShadowToast.getTextOfLatestToast());
                assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            }
        } finally {
            TesteApp.servidorFora(false);
        }
    }

    /** Abre o app (que baixa matérias e tribunais), entra pago e busca pelo menu do 1º semestre. */
    private static Activity busca(String materia, String tribunal) throws Exception {
        // The stub server is started here because this class's @Before does not start it.
        ServidorRest.iniciar();
        TesteApp.wifi();
        TesteApp.abrirApp();
        TesteApp.logar(true);
        Activity menu = menu();
        Activity busca = abrir(menu, "Busca");
        selecionar(busca.findViewById(R.id.spinnerMateria), materia);
        selecionar(busca.findViewById(R.id.spinnerTribunal), tribunal);
        TesteApp.clicar(busca, "Buscar");
        return seguir(busca);
    }

    /**
     * Selects the first item whose text matches and stops. A text that is missing fails the test
     * instead of leaving the default selection.
     */
    private static void selecionar(Spinner spinner, String texto) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (texto.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(texto + " não está no spinner");
    }

    /** De TelaSelecionaTipoBoletim, pela lista dos semestrais, ao menu do 1º semestre. */
    private static Activity menu() {
        return menu(1);
    }

    /** O menu do semestre na posição dada da lista (0: o 2º semestre, sem questões). */
    private static Activity menu(int posicao) {
        Activity selecao = Robolectric.buildActivity(TelaSelecionaTipoBoletim.class).setup().get();
        Activity lista = abrir(selecao, "Boletins semestrais");
        ListView semestrais = lista.findViewById(R.id.listBoletinsSemanais);
        TesteApp.aguardar(() -> semestrais.getAdapter() != null);
        // Exactly two semesters are required: position 0 is the 2nd semester and position 1 the
        // 1st.
        assertEquals(2, semestrais.getAdapter().getCount());
        shadowOf(semestrais).performItemClick(posicao);
        return seguir(lista);
    }

    /** Nada se abriu antes da resposta: toca "Sim" no diálogo e devolve a tela que se abriu. */
    private static Intent sim(Activity tela) {
        // Nothing may have started before the answer, which proves the tap waited for
        // confirmation.
        assertNull(shadowOf(tela).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonSim).performClick();
        return shadowOf(tela).getNextStartedActivity();
    }

    /** A última mensagem do diálogo de progresso da tela. */
    private static String aviso() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    private static String texto(Dialog dialogo) {
        // Confirmation dialogs keep their question in R.id.text, while progress dialogs use
        // R.id.textMessage, which aviso() reads.
        return ((TextView) dialogo.findViewById(R.id.text)).getText().toString();
    }

    private static Activity abrir(Activity tela, String texto) {
        TesteApp.clicar(tela, texto);
        return seguir(tela);
    }

    /** "Principais julgados" é um LinearLayout com o clique ligado no código. */
    private static Activity principais(Activity menu) {
        // The button is a LinearLayout, so it is clicked directly rather than found through clicar
        // by its label.
        menu.findViewById(R.id.layoutBtPrincipalJulgados).performClick();
        return seguir(menu);
    }

    private static String grupos(Activity tela, String texto) {
        // Opens the section with this label and returns that section's groups.
        return grupos(abrir(tela, texto));
    }

    /** As matérias que a lista dos principais julgados mostra. */
    private static String materias(Activity tela) {
        ListView lista = tela.findViewById(R.id.listBoletinsSemanais);
        TesteApp.aguardar(() -> lista.getAdapter() != null);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each item is a MateriaJulgadosVH, and the subject name is what the row shows.
            nomes.add(((MateriaJulgadosVH) lista.getAdapter().getItem(i)).getMateria().getNome());
        }
        return nomes.toString();
    }

    /** Os grupos (matérias) da lista expansível da tela, cada um com os ids dos seus julgados. */
    private static String grupos(Activity tela) {
        ExpandableListView lista = tela.findViewById(R.id.expandableListView);
        TesteApp.aguardar(() -> lista.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        List<String> grupos = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<Integer> ids = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                ids.add(((Julgado) adapter.getChild(g, c)).getId());
            }
            // Ids are sorted so the string does not depend on the adapter's order: [6, 1] gives
            // [1, 6].
            Collections.sort(ids);
            // The title is read from the built group view, as displayed, giving entries such as
            // "Direito Constitucional [1, 6]".
            grupos.add(((TextView) adapter.getGroupView(g, false, null, lista).findViewById(R.id.TvMateria)).getText() + " " + ids);
        }
        return grupos.toString();
    }

    /**
     * Abre a tela que a anterior iniciou e a gira durante a carga; sai do app antes que a carga
     * acabe, volta e a gira de novo, já com o fragmento. Devolve a tela recriada, sem diálogo aberto.
     */
    private static Activity girar(Activity anterior, String texto) throws Exception {
        TesteApp.clicar(anterior, texto);
        Intent intent = shadowOf(anterior).getNextStartedActivity();
        List<Runnable> cargas = new ArrayList<>();
        // Until the executor is reset, each AsyncTask's work goes into cargas instead of running.
        // This lets the screen be created, recreated and stopped while its load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(cargas::add); // as cargas esperam a rotação e a saída
        ActivityController<? extends Activity> tela = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        tela.recreate();
        tela.pause().stop();
        // The override is cleared first, then the queued loads run on the thread pool and finish
        // while the screen is stopped.
        ShadowPausedAsyncTask.overrideExecutor(null);
        cargas.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // html() waits until the fragment shows a page, which means a queued load has finished.
        html(tela.get());
        // Coming back and rotating again must keep the fragment; the wait then requires that no
        // dialog of any kind is still showing.
        tela.restart().resume().recreate();
        TesteApp.aguardar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return tela.get();
    }

    /**
     * O HTML que as WebViews que os fragmentos põem em R.id.fragment mostram ("" antes de eles
     * entrarem): loadData, sem base64, toma a página por URL, que termina no primeiro '#'.
     */
    private static String html(View view) {
        String html = "";
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // Data given to loadDataWithBaseURL are taken whole. Data given to plain loadData are
            // cut at the first '#', so "a#b" yields "a".
            html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData().data.split("#")[0];
        }
        // Walks all descendants depth first and joins every WebView's HTML in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            html += html(((ViewGroup) view).getChildAt(i));
        }
        return html;
    }

    /** Espera o fragmento da tela entrar e devolve o seu HTML. */
    private static String html(Activity tela) {
        // R.id.fragment is looked up on every check, because the view under it can change while
        // the load is still running.
        TesteApp.aguardar(() -> !html((View) tela.findViewById(R.id.fragment)).isEmpty());
        return html((View) tela.findViewById(R.id.fragment));
    }
}
