/*
 * Robolectric tests that drive the weekly and monthly bulletin screens the way a user does. Each
 * test starts on TelaSelecionaTipoBoletim, taps a label, follows the started Intent with
 * TesteApp.seguir and reads what the lists show as plain strings. Before each test the device is
 * fresh, the stub REST server is running and the server is up. Tests then switch between Wi-Fi,
 * mobile data and no network, and take the server down. This shows which data come from the server
 * and which from the device database, and what message the progress dialog leaves when a load
 * fails.
 */
package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.fenbelix.TesteApp.seguir;
import static br.com.fenbelix.TesteApp.simNoDialogo;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.boletim.negocio.MateriaVH;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimMensalNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.stubs.ServidorRest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Boletins semanais e mensais, abertos da TelaSelecionaTipoBoletim como no app, contra o servidor
 * stubs/: listas, julgados agrupados por "Matéria / SIGLA", busca refinada e as portas de rede.
 */
@RunWith(RobolectricTestRunner.class)
public class BoletinsSemanaisEMensaisTest {

    /**
     * Runs before every test; servidorFora(false) brings the stub server back up even if the
     * previous test left it down.
     */
    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
        ServidorRest.iniciar();
        TesteApp.servidorFora(false);
    }

    /**
     * The text the progress dialog is left showing after a failed download; aviso() is compared
     * against it.
     */
    private static final String FALHA = "falha, verifique sua conexão com a internet...";

    /** A última mensagem do diálogo de progresso da tela. */
    private static String aviso() {
        // Reads the message of the most recently created dialog, so it must be called right after
        // the load being checked, before anything else opens a dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    /** Toca no botão da TelaSelecionaTipoBoletim e devolve a lista que ele abre. */
    private static <T extends Activity> T daSelecao(String botao) throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons exist before
        // clicar looks one up by its visible label.
        TelaSelecionaTipoBoletim selecao = Robolectric.buildActivity(TelaSelecionaTipoBoletim.class).setup().get();
        TesteApp.clicar(selecao, botao);
        return seguir(selecao);
    }

    /** A lista de boletins da tela, depois da carga. */
    private static ListView boletins(Activity tela) {
        ListView lv = tela.findViewById(R.id.listBoletinsSemanais);
        // The adapter is set only when the load ends, so a non-null adapter is the sign that the
        // list is ready to read.
        TesteApp.aguardar(() -> lv.getAdapter() != null);
        return lv;
    }

    /** Os nomes que a lista de boletins mostra, em ordem. */
    private static String nomes(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with getView(i, null, lv) rather than taken from
            // the laid-out children, and each name is followed by ';'. For example, two rows give
            // "Boletim 2/2024;Boletim 1/2024;".
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvBoletimNome)).getText()).append(";");
        }
        return sb.toString();
    }

    /** A lista de julgados da tela, depois da carga. */
    private static ExpandableListView julgados(Activity tela) {
        ExpandableListView lv = tela.findViewById(R.id.expandableListView);
        TesteApp.aguardar(() -> lv.getExpandableListAdapter() != null);
        return lv;
    }

    /** Expande os grupos e devolve o que a lista mostra: "grupo: id id | grupo: id". */
    private static String grupos(ExpandableListView lv) {
        StringBuilder sb = new StringBuilder();
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Each group is expanded before it is read so that its children get flat list
            // positions, which tocarJulgado needs when the same list is clicked later. Groups are
            // joined with " | ", so one group holding julgado 3 gives "Direito Penal / STF: 3".
            lv.expandGroup(g);
            sb.append(g > 0 ? " | " : "").append(((MateriaVH) a.getGroup(g)).getNome()).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                sb.append(" ").append(((Julgado) a.getChild(g, c)).getId());
            }
        }
        return sb.toString();
    }

    /** Toca no julgado da lista e devolve o Intent da TelaConteudoJulgado que abriu. */
    private static Intent tocarJulgado(Activity tela, ExpandableListView lv, int grupo, int item) {
        // (group, child) becomes a packed position and then the flat position that
        // performItemClick expects. A child has a flat position only while its group is expanded,
        // which grupos() ensures. The assertion fails if the tap started anything but
        // TelaConteudoJulgado.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, item)), 0);
        Intent it = shadowOf(tela).getNextStartedActivity();
        assertEquals(TelaConteudoJulgado.class.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Returns the resource id the row's iconLido background was created from, so tests can tell
     * R.drawable.lido from R.drawable.lido_azul.
     */
    private static int icone(ExpandableListView lv, int grupo, int item) {
        View linha = lv.getExpandableListAdapter().getChildView(grupo, item, false, null, lv);
        return shadowOf(linha.findViewById(R.id.iconLido).getBackground()).getCreatedFromResId();
    }

    /** Escolhe no spinner o item que mostra esse texto. */
    private static void escolher(Activity tela, int spinner, String texto) {
        Spinner sp = tela.findViewById(spinner);
        // There is no break, so if several items show the same text the last one stays selected.
        // If no item matches, the spinner keeps its current selection without any error.
        for (int i = 0; i < sp.getCount(); i++) {
            if (texto.equals(sp.getItemAtPosition(i).toString())) {
                sp.setSelection(i);
            }
        }
    }

    /** Da tela, "Busca", escolhe o item no spinner e toca em "Buscar": a tela que abriu. */
    private static <T extends Activity> T buscar(Activity tela, int spinner, String texto) throws Exception {
        // Each step follows the Intent the previous screen started, so the activity returned is
        // the result screen, not the search form.
        TesteApp.clicar(tela, "Busca");
        Activity busca = seguir(tela);
        escolher(busca, spinner, texto);
        TesteApp.clicar(busca, "Buscar");
        return seguir(busca);
    }

    @Test
    public void semanaisSemBoletinsGuardadosBaixaEListaDoMaisNovo() throws Exception {
        TesteApp.wifi();
        ListView lv = boletins(daSelecao("Boletins semanais"));
        // With nothing stored, opening the list downloads all four weekly bulletins and keeps them
        // in the database; the rows then show them newest first.
        assertEquals(4, BoletimSemanalNegocio.getInstance(lv.getContext()).buscarTodosBoletinsSemanais().size());
        assertEquals("Boletim 4/2024;Boletim 3/2024;Boletim 2/2024;Boletim 1/2024;", nomes(lv));
        View linha = lv.getAdapter().getView(0, null, lv);
        assertEquals("Semana de 5 a 9 de agosto de 2024", ((TextView) linha.findViewById(R.id.tvDescricao)).getText());
        assertEquals("05/08/2024", ((TextView) linha.findViewById(R.id.TvDataInicial)).getText());
    }

    @Test
    public void semanalJulgadosDoBoletimAgrupadosPorMateriaETribunal() throws Exception {
        TesteApp.wifi();
        ListaBoletinsSemanais lista = daSelecao("Boletins semanais");
        ListView lv = boletins(lista);
        // Row 3 is the fourth row, which in the newest-first list is bulletin 1.
        lv.performItemClick(null, 3, 3); // boletim 1
        ListaMateriasBoletimSemanal materias = seguir(lista);
        ExpandableListView elv = julgados(materias);
        assertEquals("Direito Administrativo / STJ: 2 | Direito Constitucional / STF: 1 | Direito Penal / STF: 3", grupos(elv));
        // Group 1 is "Direito Constitucional / STF", and its only child (child 0) is julgado 1.
        assertEquals(R.drawable.lido, icone(elv, 1, 0));
        Intent julgado = tocarJulgado(materias, elv, 1, 0);
        assertEquals(1, (int) ((Julgado) julgado.getSerializableExtra("Julgado")).getId());
        // idsJulgados carries the ids of the tapped group only, so for this group it is just [1].
        assertEquals(List.of(1), julgado.getIntegerArrayListExtra("idsJulgados"));

        // lido no aparelho; sem rede, a lista abre o boletim outra vez com os julgados guardados
        JulgadoNegocio dao = JulgadoNegocio.getInstance(lista);
        // Julgado 1 is marked read straight in the database. The list is then reopened with no
        // network, so the icon can only come from the stored copy.
        Julgado j1 = dao.buscar(1, lista);
        j1.setFoiLido(true);
        dao.editarComoLidoOuNaoLido(j1);
        TesteApp.semRede();
        lv.performItemClick(null, 3, 3);
        ExpandableListView denovo = julgados(seguir(lista));
        // The grouping must equal the one built online, which shows that the stored julgados
        // rebuild the same groups.
        assertEquals(grupos(elv), grupos(denovo));
        assertEquals(R.drawable.lido_azul, icone(denovo, 1, 0));

        // com o servidor fora do ar, o boletim 2, não baixado, avisa a falha
        TesteApp.wifi();
        TesteApp.servidorFora(true);
        // Row 2 is bulletin 2, which nothing in this test has opened, so there is no stored data
        // to fall back on: the screen opens empty and the dialog keeps FALHA.
        lv.performItemClick(null, 2, 2);
        assertEquals("", grupos(julgados(seguir(lista))));
        assertEquals(FALHA, aviso());
    }

    @Test
    public void semanalBuscaRefinadaPorMateriaEPorTribunal() throws Exception {
        TesteApp.wifi();
        // The refined search spinners need these subjects and courts to offer "Direito Penal" and
        // "STF".
        TesteApp.abrirApp(); // a SplashScreen baixa matérias e tribunais
        ListaBoletinsSemanais lista = daSelecao("Boletins semanais");
        boletins(lista);
        ListaBoletinsSemanais achados = buscar(lista, R.id.spinnerMateria, "Direito Penal");
        ListView lv = boletins(achados);
        assertEquals("Boletim 3/2024;Boletim 1/2024;", nomes(lv));

        // no boletim 1 da busca, só os grupos da matéria; dali, a busca por tribunal no boletim
        lv.performItemClick(null, 1, 1);
        ListaMateriasBoletimSemanal doBoletim = seguir(achados);
        assertEquals("Direito Penal / STF: 3", grupos(julgados(doBoletim)));
        assertEquals("Direito Constitucional / STF: 1 | Direito Penal / STF: 3",
                grupos(julgados(buscar(doBoletim, R.id.spinnerTribunal, "STF"))));

        // a mesma busca, recente, sem rede: os boletins dos julgados guardados (o 7 não foi baixado)
        TesteApp.semRede();
        // Bulletin 3 drops out here because this recent search is answered from the julgados
        // already on the device.
        assertEquals("Boletim 1/2024;", nomes(boletins(buscar(achados, R.id.spinnerMateria, "Direito Penal"))));
        // outra busca com o servidor fora do ar: avisa a falha e mostra os boletins dos julgados guardados
        TesteApp.wifi();
        TesteApp.servidorFora(true);
        // A new search that cannot reach the server still lists bulletin 1 from stored data, and
        // the dialog is left with the failure text.
        assertEquals("Boletim 1/2024;", nomes(boletins(buscar(achados, R.id.spinnerTribunal, "STF"))));
        assertEquals(FALHA, aviso());
    }

    @Test
    public void listaJulgadosMostraOsBoletinsSemanaisGuardados() throws Exception {
        TesteApp.wifi();
        TesteApp.abrirApp(); // a SplashScreen guarda os boletins semanais
        // Opened directly rather than from TelaSelecionaTipoBoletim. It uses the same
        // listBoletinsSemanais id, so boletins() and nomes() read it like the weekly list.
        ListView lv = boletins(Robolectric.buildActivity(ListaJulgados.class).setup().get());
        assertEquals("Boletim 4/2024;Boletim 3/2024;Boletim 2/2024;Boletim 1/2024;", nomes(lv));
    }

    /**
     * Na lista de boletins sem os julgados guardados: com dados móveis o toque no segundo pergunta
     * e "Sim" abre a tela (devolve o Intent); sem rede o toque no terceiro oferece o Wi-Fi.
     */
    private static Intent portasDeRede(Activity lista) {
        ListView lv = boletins(lista);
        TesteApp.dadosMoveis();
        lv.performItemClick(null, 1, 1);
        // This null proves the tap alone starts nothing: the screen opens only after the
        // confirmation.
        assertNull(shadowOf(lista).getNextStartedActivity());
        simNoDialogo("consumo do serviço de dados");
        Intent aberta = shadowOf(lista).getNextStartedActivity();
        TesteApp.semRede();
        // With the network now off, the tap on another bulletin, also not stored, offers Wi-Fi
        // settings instead of opening it.
        lv.performItemClick(null, 2, 2);
        simNoDialogo("conectado a internet");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(lista).getNextStartedActivity().getAction());
        return aberta;
    }

    /** "Buscar" sem matéria nem tribunal: só o aviso. */
    private static void buscaSemEscolha(Class<? extends Activity> tela, String aviso) {
        // The form is built directly, so neither spinner has a choice when "Buscar" is tapped;
        // only the toast must appear.
        Activity busca = Robolectric.buildActivity(tela).setup().get();
        TesteApp.clicar(busca, "Buscar");
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(busca).getNextStartedActivity());
    }

    @Test
    public void semanaisPortasDeRedeEBuscaSemEscolha() throws Exception {
        TesteApp.wifi();
        Intent aberta = portasDeRede(daSelecao("Boletins semanais"));
        assertEquals(ListaMateriasBoletimSemanal.class.getName(), aberta.getComponent().getClassName());
        // Row 1 of the newest-first weekly list is bulletin 3.
        assertEquals("Boletim 3/2024", ((BoletimSemanal) aberta.getSerializableExtra("boletim")).getNome());
        // portasDeRede leaves the device with no network, so Wi-Fi is turned back on before the
        // search form is opened.
        TesteApp.wifi();
        buscaSemEscolha(TelaBuscaRefinadaSemanal.class, "Selecione ao menos uma opção para a busca");
    }

    @Test
    public void mensaisBaixaQuandoNaoHaOuPassouUmDiaEListaOsBoletins() throws Exception {
        TesteApp.wifi();
        TesteApp.abrirApp(); // a SplashScreen guarda as datas do aparelho (AppProperties)
        TesteApp.logar(true);
        // The first open downloads the monthly bulletins, which are shown in the order the server
        // sends them (oldest first), and records the download time in AppProperties.
        ListView lv = boletins(daSelecao("Boletins mensais"));
        assertEquals("Março de 2024;Abril de 2024;Agosto de 2024;", nomes(lv));
        assertEquals(3, BoletimMensalNegocio.getInstance(lv.getContext()).buscarTodos().size());
        AppPropertiesNegocio props = AppPropertiesNegocio.getInstance(lv.getContext());
        long baixou = props.buscar().getDataUltimaAtualizacaoTodosBoletimMensal();
        // The recorded time must be less than 60,000 ms old, that is, set by this download.
        assertTrue(System.currentTimeMillis() - baixou < 60000);

        // há uma hora: lista os guardados, do mais novo, sem baixar
        AppProperties p = props.buscar();
        // Moving the last update back one hour (3,600,000 ms) keeps it under a day old. The stored
        // bulletins are listed newest first, and the date stays untouched, as the next assertion
        // checks.
        p.setDataUltimaAtualizacaoTodosBoletimMensal(baixou - 3600000L);
        props.incluirOuAtualizar(p);
        assertEquals("Agosto de 2024;Abril de 2024;Março de 2024;", nomes(boletins(daSelecao("Boletins mensais"))));
        assertEquals(baixou - 3600000L, (long) props.buscar().getDataUltimaAtualizacaoTodosBoletimMensal());
        // há dois dias: baixa de novo
        p.setDataUltimaAtualizacaoTodosBoletimMensal(baixou - 2 * 86400000L);
        props.incluirOuAtualizar(p);
        assertEquals("Março de 2024;Abril de 2024;Agosto de 2024;", nomes(boletins(daSelecao("Boletins mensais"))));
        assertTrue(props.buscar().getDataUltimaAtualizacaoTodosBoletimMensal() >= baixou);
        // há dois dias, com o servidor fora do ar: avisa a falha e lista os guardados, sem marcar a data
        p.setDataUltimaAtualizacaoTodosBoletimMensal(baixou - 2 * 86400000L);
        props.incluirOuAtualizar(p);
        TesteApp.servidorFora(true);
        assertEquals("Agosto de 2024;Abril de 2024;Março de 2024;", nomes(boletins(daSelecao("Boletins mensais"))));
        assertEquals(FALHA, aviso());
        // A failed download leaves the date two days old, so the next open will try the download
        // again.
        assertEquals(baixou - 2 * 86400000L, (long) props.buscar().getDataUltimaAtualizacaoTodosBoletimMensal());
    }

    @Test
    public void mensalJulgadosDoMesAgrupados() throws Exception {
        TesteApp.logar(true);
        ListaBoletinsMensais lista = daSelecao("Boletins mensais");
        boletins(lista).performItemClick(null, 0, 0); // março: semanas 1 e 2
        ListaMateriasBoletimMensal materias = seguir(lista);
        ExpandableListView elv = julgados(materias);
        // March merges weeks 1 and 2, so a group can hold ids from both weeks; for example,
        // Constitucional holds 1 and 4.
        assertEquals("Direito Administrativo / STJ: 2 5 | Direito Constitucional / STF: 1 4 | Direito Penal / STF: 3", grupos(elv));
        // All five julgados of the month are stored on the device once the load finishes.
        assertEquals(5, JulgadoNegocio.getInstance(lista).buscarTodosJulgados().size());
        Intent julgado = tocarJulgado(materias, elv, 1, 1);
        assertEquals(4, (int) ((Julgado) julgado.getSerializableExtra("Julgado")).getId());
        // Child 1 of group 1 is julgado 4, and idsJulgados lists the whole group, [1, 4].
        assertEquals(List.of(1, 4), julgado.getIntegerArrayListExtra("idsJulgados"));

        TesteApp.semRede(); // com os julgados do mês guardados, abre sem perguntar
        boletins(lista).performItemClick(null, 0, 0);
        // The activity starts right away, with no dialog, because every julgado of March is
        // stored.
        assertEquals(ListaMateriasBoletimMensal.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());

        // abril com o servidor fora do ar: avisa a falha e o mês não fica marcado como atualizado
        TesteApp.wifi();
        TesteApp.servidorFora(true);
        boletins(lista).performItemClick(null, 1, 1);
        Activity abril = seguir(lista);
        assertEquals("", grupos(julgados(abril)));
        assertEquals(FALHA, aviso());
        // After the failed load, isAtualizar is still true for April, so the month will be
        // downloaded again next time.
        assertTrue(BoletimMensalNegocio.getInstance(lista).isAtualizar((BoletimMensal) abril.getIntent().getSerializableExtra("boletim")));
    }

    @Test
    public void mensalBuscaRefinadaNoBoletim() throws Exception {
        TesteApp.wifi();
        TesteApp.abrirApp(); // a SplashScreen baixa matérias e tribunais
        TesteApp.logar(true);
        ListaBoletinsMensais lista = daSelecao("Boletins mensais");
        boletins(lista).performItemClick(null, 0, 0); // março: julgados 1 a 5
        ListaMateriasBoletimMensal materias = seguir(lista);
        julgados(materias);
        // do servidor e, repetida (recente), dos julgados guardados do mês
        for (int vez = 0; vez < 2; vez++) {
            ListaMateriasBoletimMensalBusca penal = buscar(materias, R.id.spinnerMateria, "Direito Penal");
            ExpandableListView elv = julgados(penal);
            assertEquals("Direito Penal / STF: 3", grupos(elv));
            // The single Penal group has julgado 3 as its child 0.
            assertEquals(3, (int) ((Julgado) tocarJulgado(penal, elv, 0, 0).getSerializableExtra("Julgado")).getId());
            assertEquals("Direito Administrativo / STJ: 2 5", grupos(julgados(buscar(materias, R.id.spinnerTribunal, "STJ"))));
        }
    }

    @Test
    public void mensaisPortasDeRedeEBuscaSemEscolha() throws Exception {
        TesteApp.logar(true);
        Intent aberta = portasDeRede(daSelecao("Boletins mensais"));
        assertEquals(ListaMateriasBoletimMensal.class.getName(), aberta.getComponent().getClassName());
        // Row 1 of the monthly list is April. Unlike the weekly test, wifi() is not called before
        // buscaSemEscolha, so the search form opens with the network still off.
        assertEquals("Abril de 2024", ((BoletimMensal) aberta.getSerializableExtra("boletim")).getNome());
        buscaSemEscolha(TelaBuscaRefinadaMensal.class, "Selecione ao menos uma opção de busca!");
    }
}
