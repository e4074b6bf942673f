/*
 * Drives the advanced-search flow under Robolectric against the stub REST server. Each search test
 * starts the server, turns on Wi-Fi, opens the app, logs in a paying user and reaches
 * TelaBuscaAvancada by tapping the menu entry on TelaSelecionaTipoBoletim. Filters are chosen
 * through the real list dialogs and DatePickerDialog. The Intent that "Buscar" records is replayed
 * into TelaResultadoBuscaAvancada, and its list is awaited before any assertion. That screen's own
 * Intents then feed the summary and judgment screens, and some checks call
 * JulgadoNegocio.listarJulgadosBuscaAvancada directly with the matéria carried by the result
 * Intent.
 */
package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;
import br.com.fenbelix.stubs.ServidorRest;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.util.Uteis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * A busca avançada, aberta pela TelaSelecionaTipoBoletim para um usuário pago, com o catálogo que
 * a abertura do app guarda. Nos dados, a matéria 1 (Direito Constitucional, o item 0 da lista) tem
 * os capítulos 1 e 2 e os julgados 1 e 6 (capítulo 1), 4 e 9 (capítulo 2), todos do STF, de
 * 5/3, 9/4, 12/3 e 7/8/2024; só 1 e 4 têm resumo.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscaAvancadaTest {

    /**
     * Set by abrirBusca and reused by novaBusca, so a second search can start from the same
     * session without reopening the app; it is null in tests that never call abrirBusca.
     */
    private TelaSelecionaTipoBoletim menu;

    @Before
    public void novoAparelho() throws Exception {
        // Runs before every test, so each test starts from the state TesteApp.novoAparelho
        // prepares rather than from what the previous test left.
        TesteApp.novoAparelho();
    }

    /** Abre o app com Wi-Fi, loga um usuário pago e toca em "Busca avançada". */
    private TelaBuscaAvancada abrirBusca() throws Exception {
        // The server and Wi-Fi must be up before abrirApp, because the catalogue the searches rely
        // on is stored when the app opens; logar(true) must come before the menu is built so the
        // menu sees a paying user.
        ServidorRest.iniciar();
        TesteApp.wifi();
        TesteApp.abrirApp();
        TesteApp.logar(true);
        menu = Robolectric.buildActivity(TelaSelecionaTipoBoletim.class).setup().get();
        return novaBusca();
    }

    private TelaBuscaAvancada novaBusca() {
        TesteApp.clicar(menu, "Busca avançada");
        // getNextStartedActivity removes the recorded Intent, so each call consumes the Intent
        // from its own tap. Building the screen from that Intent gives it the same extras the app
        // passed.
        return Robolectric.buildActivity(TelaBuscaAvancada.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Toca no botão e escolhe o item da lista do diálogo. */
    private static void escolher(TelaBuscaAvancada tela, String botao, int item) {
        TesteApp.clicar(tela, botao);
        // Items are picked by position, so the indices depend on the order of the dialog list:
        // Matéria item 0 is Direito Constitucional, and Tribunal item 0 is STF.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Toca no botão de data e escolhe o dia (mês de 0 a 11) no DatePickerDialog. */
    private static void data(TelaBuscaAvancada tela, String botao, int ano, int mes, int dia) {
        TesteApp.clicar(tela, botao);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so (2024, 2, 1) is 1 March and shows as "1/3/2024".
        dialogo.updateDate(ano, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the date listener finish before a caller
        // reads the button text or taps "Buscar".
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toca em "Buscar", abre o resultado com o Intent que a busca deu e espera a lista. */
    private static TelaResultadoBuscaAvancada buscar(TelaBuscaAvancada busca) {
        TesteApp.clicar(busca, "Buscar");
        TelaResultadoBuscaAvancada tela = Robolectric.buildActivity(TelaResultadoBuscaAvancada.class,
                shadowOf(busca).getNextStartedActivity()).setup().get();
        ExpandableListView lista = tela.findViewById(R.id.expandableListView);
        // The result screen fills its list asynchronously. Waiting for the adapter keeps callers
        // from asserting on an empty view that has not loaded yet.
        TesteApp.aguardar(() -> lista.getExpandableListAdapter() != null);
        return tela;
    }

    private static ExpandableListAdapter lista(TelaResultadoBuscaAvancada tela) {
        // The adapter is read fresh on each call, so after pause and resume or a new search the
        // caller sees the adapter that is currently set.
        return ((ExpandableListView) tela.findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    private static List<Integer> ids(List<Julgado> julgados) {
        // The ids keep the list's order, so the result can be compared to Arrays.asList to check
        // sorting as well as membership.
        List<Integer> ids = new ArrayList<>();
        for (Julgado j : julgados) {
            ids.add(j.getId());
        }
        return ids;
    }

    @Test
    public void comWifiAbreOResultadoComOsFiltrosEscolhidos() throws Exception {
        TelaBuscaAvancada tela = abrirBusca();
        escolher(tela, "Matéria", 0);
        escolher(tela, "Capítulo", 1);
        escolher(tela, "Tribunal", 0);
        data(tela, "Data inicial", 2024, 2, 1);
        data(tela, "Data final", 2024, 3, 30);
        ((EditText) tela.findViewById(R.id.editTextPalavraChave)).setText("conteúdo");
        TesteApp.clicar(tela, "Buscar");
        Intent resultado = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaResultadoBuscaAvancada.class.getName(), resultado.getComponent().getClassName());
        assertEquals("Direito Constitucional", ((Materia) resultado.getSerializableExtra("materia")).getNome());
        // Capítulo item 1 is the second chapter in the dialog, which has id 2.
        assertEquals(Long.valueOf(2), ((Capitulo) resultado.getSerializableExtra("capitulo")).getId());
        assertEquals("STF", ((Tribunal) resultado.getSerializableExtra("tribunal")).getSigla());
        assertEquals("1/3/2024", resultado.getStringExtra("dataInicial"));
        // Month 3 is April. The extras carry d/M/yyyy strings without zero padding.
        assertEquals("30/4/2024", resultado.getStringExtra("dataFinal"));
        assertEquals("conteúdo", resultado.getStringExtra("palavraChave"));
    }

    @Test
    public void dataInicialCanceladaNaoRecebeAFinal() {
        // Built with no Intent, server or login, because only the two date buttons are exercised.
        TelaBuscaAvancada tela = Robolectric.buildActivity(TelaBuscaAvancada.class).setup().get();
        TesteApp.clicar(tela, "Data inicial");
        // Cancelling the initial-date dialog leaves its button at its default text. The test then
        // checks that choosing the final date does not overwrite it.
        ShadowDialog.getLatestDialog().cancel();
        TextView inicial = tela.findViewById(R.id.btnDataIncial);
        String hoje = inicial.getText().toString();
        data(tela, "Data final", 2024, 3, 30);
        assertEquals(hoje, inicial.getText().toString());
        assertEquals("30/4/2024", ((TextView) tela.findViewById(R.id.btnDataFinal)).getText().toString());
    }

    @Test
    public void resultadoBaixaGuardaListaPorCapituloEOToqueAbreOJulgado() throws Exception {
        TelaBuscaAvancada busca = abrirBusca();
        escolher(busca, "Matéria", 0);
        // "le" está só nos julgados 1 (Lei) e 6 (legislativa), ambos do capítulo 1; "injunção" só no 6
        ((EditText) busca.findViewById(R.id.editTextPalavraChave)).setText("le injunção");
        TelaResultadoBuscaAvancada tela = buscar(busca);
        // All four judgments of the matéria are stored locally, while the list below shows only
        // the two that match a keyword.
        assertEquals(4, JulgadoNegocio.getInstance(tela).buscarTodosJulgados().size());

        ExpandableListView lista = tela.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        // There is one group, chapter 1, and it holds judgments 1 and 6.
        assertEquals(2, adapter.getChildrenCount(0));
        // Passing a null convertView makes the adapter build a fresh row. Child 0 is judgment 6,
        // as the idsJulgados order below confirms.
        TextView titulo = adapter.getChildView(0, 0, false, null, lista).findViewById(R.id.TvTituloJulgado);
        Spanned texto = (Spanned) titulo.getText();
        BackgroundColorSpan[] destaques = texto.getSpans(0, texto.length(), BackgroundColorSpan.class);
        // cada palavra uma vez, destacada se tem alguma das chaves
        assertEquals("ADPF 601 / STF - OMISSÃO LEGISLATIVA E MANDADO DE INJUNÇÃO ", texto.toString());
        // Only LEGISLATIVA and INJUNÇÃO are highlighted, one span each. Words with no keyword in
        // them, such as MANDADO, get none.
        assertEquals(2, destaques.length);
        assertEquals("LEGISLATIVA", texto.subSequence(texto.getSpanStart(destaques[0]),
                texto.getSpanEnd(destaques[0])).toString());

        // pausada e retomada sem sair, a tela mantém as listas das linhas
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(tela);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(tela);
        lista.expandGroup(0);
        // With the group expanded, flat position 0 is the group header and position 1 is its first
        // child, judgment 6.
        lista.performItemClick(null, 1, 0);
        Intent conteudo = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaConteudoJulgado.class.getName(), conteudo.getComponent().getClassName());
        assertEquals(Integer.valueOf(6), ((Julgado) conteudo.getSerializableExtra("Julgado")).getId());
        // The ids of the clicked group follow the list's display order.
        assertEquals(Arrays.asList(6, 1), conteudo.getIntegerArrayListExtra("idsJulgados"));
        assertEquals("le injunção", conteudo.getStringExtra("palavraChave"));

        // espaço dobrado no título ou nas chaves: a palavra vazia não quebra a linha nem destaca tudo
        Julgado omissao = (Julgado) conteudo.getSerializableExtra("Julgado");
        // The double space makes an empty word when the title is split. The loop repeats the check
        // with a doubled space in the keys, so both sides produce an empty token.
        omissao.setTitulo("Omissão  legislativa");
        for (String chaves : Arrays.asList("le injunção", "le  injunção")) {
            Spanned linha = HtmlUtils.gerarTituloJulgadoBuscaAvancada(omissao, chaves);
            assertEquals("ADPF 601 / STF - OMISSÃO  LEGISLATIVA ", linha.toString());
            // Only LEGISLATIVA is highlighted. An empty key that matched every word would give
            // more than one span.
            assertEquals(1, linha.getSpans(0, linha.length(), BackgroundColorSpan.class).length);
        }
    }

    /** A página (WebView) que o fragmento do resumo monta. */
    private static String paginaDoResumo(TelaResultadoBuscaAvancada tela) {
        TesteApp.clicar(tela, "Resumo");
        TelaResumoDosPrincipaisJulgados resumo = Robolectric.buildActivity(TelaResumoDosPrincipaisJulgados.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        // The fragment tagged "frag1" is attached asynchronously. The page is read only after it
        // exists, because it builds the WebView.
        TesteApp.aguardar(() -> resumo.getSupportFragmentManager().findFragmentByTag("frag1") != null);
        assertEquals("Direito Constitucional", ((TextView) resumo.findViewById(R.id.TvTituloQuestoes)).getText().toString());
        // Returns the HTML string most recently passed to loadDataWithBaseURL on the first WebView
        // found.
        return shadowOf(webView(resumo.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(View view) {
        // Depth-first search in child order. A ViewGroup's children are searched before the view
        // itself is tested, and the method returns null when no WebView exists.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView achada = webView(((ViewGroup) view).getChildAt(i));
            if (achada != null) {
                return achada;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void resumoMostraOsResumosDosJulgadosEncontrados() throws Exception {
        TelaBuscaAvancada busca = abrirBusca();
        escolher(busca, "Matéria", 0);
        String html = paginaDoResumo(buscar(busca));
        // os resumos passam por HtmlUtils.replaces (acentos viram entidades)
        assertTrue(html.contains("lei estadual sobre"));
        assertTrue(html.contains("exige ordem judicial"));
        // Judgments 1 and 4 are the only ones with summaries, so only their text appears. The
        // fragments checked have no accents because accents are turned into entities.
        assertFalse(html.contains("Aplica-se"));

        // nenhum julgado do TST nessa matéria: o resumo abre vazio
        busca = novaBusca();
        escolher(busca, "Matéria", 0);
        // Tribunal item 2 is TST.
        escolher(busca, "Tribunal", 2);
        TelaResultadoBuscaAvancada vazio = buscar(busca);
        assertEquals(0, lista(vazio).getGroupCount());
        // With no results, the page has no paragraph at all.
        assertFalse(paginaDoResumo(vazio).contains("<p>"));
    }

    @Test
    public void semMateriaPedeUmaESemWifiPerguntaAntes() throws Exception {
        TelaBuscaAvancada tela = abrirBusca();
        TesteApp.clicar(tela, "Buscar");
        // On Wi-Fi with no matéria chosen, the matéria check stops the search with this toast.
        assertEquals("Para essa consulta selecione ao menos uma matéria!", ShadowToast.getTextOfLatestToast());
        TesteApp.dadosMoveis();
        TesteApp.clicar(tela, "Buscar");
        // Mobile data gives a different wording for the same missing-matéria check.
        assertEquals("Para essa consulta selecione uma matéria!", ShadowToast.getTextOfLatestToast());

        // sem rede, oferece as configurações de Wi-Fi
        TesteApp.semRede();
        // No matéria is chosen yet, but without a network the Wi-Fi dialog appears anyway. The
        // network check comes before the matéria check in this case.
        TesteApp.clicar(tela, "Buscar");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonSim).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());

        // nos dados móveis, só abre o resultado depois do "Sim"
        TesteApp.dadosMoveis();
        escolher(tela, "Matéria", 0);
        TesteApp.clicar(tela, "Buscar");
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) pergunta.findViewById(R.id.text)).getText().toString().contains("consumo do serviço de dados"));
        // Nothing is started while the data-usage question is open. The search waits for "Sim".
        assertNull(shadowOf(tela).getNextStartedActivity());
        pergunta.findViewById(R.id.dialogButtonSim).performClick();
        Intent resultado = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaResultadoBuscaAvancada.class.getName(), resultado.getComponent().getClassName());
        assertEquals("Direito Constitucional", ((Materia) resultado.getSerializableExtra("materia")).getNome());
    }

    @Test
    public void filtrosDeDatasCapituloTribunalEPalavrasChave() throws Exception {
        TelaBuscaAvancada busca = abrirBusca();
        escolher(busca, "Matéria", 0);
        // o dia final também entra: o julgado 6 é de 9/4/2024, ao meio-dia
        data(busca, "Data inicial", 2024, 3, 9);
        data(busca, "Data final", 2024, 3, 9);
        TelaResultadoBuscaAvancada tela = buscar(busca);
        assertEquals(1, lista(tela).getGroupCount());
        assertEquals(6, ((Julgado) lista(tela).getChild(0, 0)).getId().intValue());
        // só a data final: até esse dia (julgados 1, de 5/3, e 4, de 12/3)
        busca = novaBusca();
        escolher(busca, "Matéria", 0);
        // (2024, 2, 31) is 31 March. Judgment 1 (chapter 1) and judgment 4 (chapter 2) land in
        // separate chapter groups.
        data(busca, "Data final", 2024, 2, 31);
        TelaResultadoBuscaAvancada ateMarco = buscar(busca);
        assertEquals(2, lista(ateMarco).getGroupCount());
        assertEquals(1, ((Julgado) lista(ateMarco).getChild(0, 0)).getId().intValue());
        assertEquals(4, ((Julgado) lista(ateMarco).getChild(1, 0)).getId().intValue());

        JulgadoNegocio julgados = JulgadoNegocio.getInstance(tela);
        Materia materia = (Materia) tela.getIntent().getSerializableExtra("materia");
        // Epoch milliseconds for 1 April 2024, parsed with the dd/MM/yyyy pattern.
        Long abril = Uteis.converterDateStringToDateLong("1/4/2024", "dd/MM/yyyy");
        // sem data final, até hoje
        assertEquals(Arrays.asList(9, 6), ids(julgados.listarJulgadosBuscaAvancada(materia, null, null, abril, null, "")));
        Capitulo capitulo2 = CapituloNegocio.getInstance(tela).buscar(2L);
        // Chapter 2 holds judgments 9 (7/8) and 4 (12/3), again newest first.
        assertEquals(Arrays.asList(9, 4), ids(julgados.listarJulgadosBuscaAvancada(materia, capitulo2, null, null, null, "")));
        Tribunal stj = TribunalNegocio.getInstance(tela).buscar(2L);
        // Every judgment of this matéria is from STF, so filtering by tribunal id 2 leaves
        // nothing.
        assertTrue(julgados.listarJulgadosBuscaAvancada(materia, null, stj, null, null, "").isEmpty());
        // qualquer das palavras, no resumo (4: "judicial") ou no texto (6: "ADPF")
        assertEquals(Arrays.asList(6, 4), ids(julgados.listarJulgadosBuscaAvancada(materia, null, null, null, null, "judicial ADPF")));
    }
}
