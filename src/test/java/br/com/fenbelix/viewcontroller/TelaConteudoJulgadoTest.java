/*
 * Robolectric tests of TelaConteudoJulgado (reading a judgment) and of ListaComentarios and
 * TelaComentar, which it leads to. Before each test the device is reset, ServidorRest is started
 * and Wi-Fi is on. The julgados of one monthly bulletin are then fetched with the app's own
 * HttpClientSingleton and Gson and stored through JulgadoNegocio.addList, so the screens open on
 * local data, as the lists would. Read marks, comment downloads and sends run off the main thread.
 * The tests poll with TesteApp.aguardar, usually until the progress dialog closes, before checking
 * the server, the database, toasts or started activities.
 */
package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.negocio.JulgadoComentarioNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.stubs.ServidorRest;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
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
 * A leitura de um julgado tocado numa lista: os julgados de março (boletim mensal 1) baixados e
 * guardados como ListaMateriasBoletimMensal faz; o grupo de Direito Constitucional tem 1 e 4.
 * O julgado 1 tem áudio e os comentários 1 e 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaConteudoJulgadoTest {

    /**
     * baixar appends paths such as julgado/listar-julgados-por-periodo/1/0/0 to this base.
     * ServidorRest only answers paths whose first segment is rest.
     */
    private static final String REST = "http://www.boletins.example/rest/";
    private final Context contexto = RuntimeEnvironment.getApplication();
    private JulgadoNegocio julgados;

    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
        ServidorRest.iniciar();
        TesteApp.wifi();
        julgados = JulgadoNegocio.getInstance(contexto);
        // The segments are monthly bulletin 1, then tribunal 0 and materia 0, which ServidorRest
        // treats as no filter. Only the julgados stored here can be found later by julgado(id).
        julgados.addList(baixar("julgado/listar-julgados-por-periodo/1/0/0"));
    }

    private static List<Julgado> baixar(String caminho) throws Exception {
        // The request goes through the same client singleton the screens use, so it shares their
        // connection pool. The slow-connection test depends on that. The body is decoded as UTF-8,
        // and Arrays.asList gives a fixed-size list.
        HttpResponse resposta = HttpClientSingleton.getHttpClientInstace().execute(new HttpGet(REST + caminho));
        return Arrays.asList(new Gson().fromJson(EntityUtils.toString(resposta.getEntity(), "UTF-8"), Julgado[].class));
    }

    private Julgado julgado(int id) {
        // Reads the stored copy each time, so it reflects what the screens wrote, such as the read
        // flag.
        return julgados.buscar(id, contexto);
    }

    /** Um julgado guardado com um id que o servidor não conhece: ele recusa o que se pede dele. */
    private Julgado desconhecido() {
        Julgado julgado = julgado(4);
        // Both marcar-como-lido-nao-lido and cadastrar-comentario make ServidorRest answer 404
        // when no julgado has the id. The refusal checks rely on that.
        julgado.setId(999);
        return julgado;
    }

    /** Abre o julgado como as listas: extras "Julgado", "idsJulgados" do grupo e "palavraChave". */
    private TelaConteudoJulgado abrir(int id, String palavraChave) {
        // The group list drives previous and next: julgado 1 comes first, so buttonPrevious is
        // hidden and next opens 4.
        Intent intent = new Intent(contexto, TelaConteudoJulgado.class).putExtra("Julgado", julgado(id))
                .putIntegerArrayListExtra("idsJulgados", new ArrayList<>(Arrays.asList(1, 4)));
        // palavraChave is put even when null. setup() takes the activity through create, start and
        // resume.
        return Robolectric.buildActivity(TelaConteudoJulgado.class, intent.putExtra("palavraChave", palavraChave))
                .setup().get();
    }

    private List<JulgadoComentario> comentarios(int id, int quantos) {
        // Comments are downloaded in the background after a screen opens. This waits until the
        // stored count equals quantos, then reads the list again. For example, comentarios(1, 2)
        // returns once both comments of julgado 1 are stored.
        TesteApp.aguardar(() -> JulgadoComentarioNegocio.getInstance(contexto).buscarTodos(julgado(id)).size() == quantos);
        return JulgadoComentarioNegocio.getInstance(contexto).buscarTodos(julgado(id));
    }

    private static String dialogo() {
        // Reads the message view of the most recent dialog, whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
    }

    /** Toca "Sim" no último diálogo e devolve o que ele abriu. */
    private static Intent sim(Activity tela) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonSim).performClick();
        // getNextStartedActivity consumes the Intent, so each call returns the next one started.
        return shadowOf(tela).getNextStartedActivity();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraOTextoDestacaAPalavraMudaOTamanhoEPassaAoProximo() throws Exception {
        TelaConteudoJulgado tela = abrir(1, "estadual");
        WebView wv = tela.findViewById(R.id.wvTextoJulgado);
        String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // The search word comes back wrapped in a font tag with a yellow background.
        assertTrue(html, html.contains("<font style=\"color: black; background-color: #ffff42;\">estadual</font> que invade"));
        // espaço dobrado e uma letra só: a letra é destacada no texto, fora das marcas e das entidades
        String varias = shadowOf((WebView) abrir(1, "Lei  a").findViewById(R.id.wvTextoJulgado)).getLastLoadDataWithBaseURL().data;
        // Title text and body text get different highlight tags: t keeps the grey title colour, d
        // uses black. In "estadual" only the middle a is wrapped, giving "est", the tag,
        // "a</font>", then "du".
        String t = "<font style=\"color: #696969; background-color: #ffff42\">";
        String d = "<font style=\"color: black; background-color: #ffff42;\">";
        assertTrue(varias, varias.contains("<td align='justify'><font face=\"arial\" color=\"#696969\" >ADI 5.001/STF - "
                + t + "Lei</font> est" + t + "a</font>du"));
        assertTrue(varias, varias.contains("d" + t + "a</font> Uni&atilde;o"));
        assertTrue(varias, varias.contains("<td align='justify'><p>Inteiro teor do julg" + d + "a</font>do ADI 5.001: "
                + d + "Lei</font> est" + d + "a</font>du"));
        // 2 is the qtdComentarios that ServidorRest attached to julgado 1 when it was downloaded
        // in the setup.
        assertEquals("2", texto(tela.getWindow().getDecorView(), R.id.txtQtComentarios));
        TesteApp.clicar(tela, "A+");
        // Zoom starts at 100 and each A+ or A- moves it by 5: one A+ gives 105, then two A- give
        // 95.
        assertEquals(105, wv.getSettings().getTextZoom());
        TesteApp.clicar(tela, "A-");
        TesteApp.clicar(tela, "A-");
        assertEquals(95, wv.getSettings().getTextZoom());
        assertEquals(View.GONE, tela.findViewById(R.id.buttonPrevious).getVisibility());
        tela.findViewById(R.id.buttonNext).performClick();
        // The next julgado is started asynchronously. peekNextStartedActivity polls without
        // consuming, so the Intent is still there for the line after.
        TesteApp.aguardar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent proximo = shadowOf(tela).getNextStartedActivity();
        assertEquals(4, (int) ((Julgado) proximo.getSerializableExtra("Julgado")).getId());
        // The same group list is handed on, so the next screen can keep navigating within it.
        assertEquals(Arrays.asList(1, 4), proximo.getIntegerArrayListExtra("idsJulgados"));
    }

    @Test
    public void marcaComoLidoENaoLidoNoServidorENoBanco() throws Exception {
        // Marking as read needs a logged-in user. The unpaid login is enough.
        TesteApp.logar(false);
        TelaConteudoJulgado tela = abrir(1, null);
        View lido = tela.findViewById(R.id.btnCkeckLido);
        TesteApp.clicar(tela, "Lido");
        // The progress dialog closes when the request ends. Only after that are the server list
        // and the stored flag meant to have changed.
        TesteApp.aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The last path segment is the idUsuario the screen sent the mark under. ServidorRest
        // lists the marked julgados of that user.
        assertEquals(1, (int) baixar("julgado/listar-documentos-lidos/7").get(0).getId());
        assertTrue(julgado(1).getFoiLido());
        assertEquals(R.drawable.btn_check_blue_hover, shadowOf(lido.getBackground()).getCreatedFromResId());
        // A second tap toggles back: the server removes the id and the local flag becomes false.
        TesteApp.clicar(tela, "Lido");
        TesteApp.aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(baixar("julgado/listar-documentos-lidos/7").isEmpty());
        assertFalse(julgado(1).getFoiLido());
        assertEquals(R.drawable.btn_check, shadowOf(lido.getBackground()).getCreatedFromResId());
    }

    /** Sem conexão livre no prazo (as duas do servidor presas), o aviso "Conexão lenta"; recusado, outro. */
    @Test
    public void conexaoLentaEFalhaDoServidorAvisam() throws Exception {
        TesteApp.logar(false);
        TelaConteudoJulgado tela = abrir(1, null);
        // Waits for the screen's own comment download to be stored before blocking the pool.
        comentarios(1, 2);
        HttpClient cliente = HttpClientSingleton.getHttpClientInstace();
        // The two responses are left unconsumed, so their connections stay leased from the shared
        // client's pool.
        HttpResponse presa1 = cliente.execute(new HttpGet(REST + "materia/listar-todas-materias"));
        HttpResponse presa2 = cliente.execute(new HttpGet(REST + "materia/listar-todas-materias"));
        // With both connections held, the Lido request waits at most 100 ms for a connection from
        // the manager and fails. The screen reports that as a slow connection.
        ConnManagerParams.setTimeout(cliente.getParams(), 100);
        TesteApp.clicar(tela, "Lido");
        TesteApp.aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
        presa1.getEntity().consumeContent();
        presa2.getEntity().consumeContent();
        // The entities are consumed to release the connections, and the timeout goes back to 0, an
        // unlimited wait in HttpClient 4. This keeps the singleton usable for the rest of the run.
        ConnManagerParams.setTimeout(cliente.getParams(), 0);
        assertEquals("Conexão lenta", ShadowToast.getTextOfLatestToast());

        TelaConteudoJulgado recusado = Robolectric.buildActivity(TelaConteudoJulgado.class,
                new Intent(contexto, TelaConteudoJulgado.class).putExtra("Julgado", desconhecido())).setup().get();
        TesteApp.clicar(recusado, "Lido");
        TesteApp.aguardar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Falha ao marcar o documento no servidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tocaOAudio() {
        TelaConteudoJulgado tela = abrir(1, null);
        tela.findViewById(R.id.btnAudio).performClick();
        Intent player = shadowOf(tela).getNextStartedActivity();
        // A VIEW Intent with an audio MIME type and the julgado's audio URL, so any installed
        // player can play it.
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://www.boletins.example/static/boletins/arquivos/audio/julgado-1.mp3", player.getDataString());
        assertEquals("audio/*", player.getType());
    }

    @Test
    public void compartilhaNoTwitterInstaladoSenaoOfereceALoja() {
        Intent envio = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Registers one app for sending images that is not Twitter's. Twitter is therefore not
        // found, and the screen asks whether to open its store page.
        shadowOf(contexto.getPackageManager()).addResolveInfoForIntent(envio, app("com.android.bluetooth"));
        TelaConteudoJulgado tela = abrir(1, null);
        TesteApp.clicar(tela, "Twitter");
        assertTrue(dialogo().contains("aplicativo do Twitter"));
        assertEquals("market://details?id=com.twitter.android&hl=pt-BR", sim(tela).getDataString());
        // The Facebook button always takes the store path here, because
        // FacebookDialog.canPresentShareDialog returns false in this build.
        TesteApp.clicar(tela, "Facebook");
        assertTrue(dialogo().contains("aplicativo do Facebook"));
        assertEquals("market://details?id=com.facebook.katana&hl=pt-BR", sim(tela).getDataString());

        // Once the Twitter package resolves for the send Intent, the screen targets it directly.
        // The text is the julgado's title followed by its link.
        shadowOf(contexto.getPackageManager()).addResolveInfoForIntent(envio, app("com.twitter.android"));
        TesteApp.clicar(tela, "Twitter");
        Intent tweet = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("ADI 5.001/STF - Lei estadual que invade competência da União é inconstitucional. "
                + "boletins.example/julgado?id=1", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static ResolveInfo app(String pacote) {
        // Only packageName and the activity name are filled in. The name is the package plus
        // ".Compartilhar".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pacote;
        info.activityInfo.name = pacote + ".Compartilhar";
        return info;
    }

    @Test
    public void baixaOsComentariosEListaNaTelaDeComentarios() {
        TesteApp.logar(false);
        TelaConteudoJulgado tela = abrir(1, null);
        comentarios(1, 2);
        TesteApp.clicar(tela, "Comentários");
        ListaComentarios lista = Robolectric.buildActivity(ListaComentarios.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        ListView lv = lista.findViewById(R.id.listComentarios);
        // The adapter is only set once the comments are loaded, so the test polls for it.
        TesteApp.aguardar(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, whose text views are then read.
        View linha = lv.getAdapter().getView(0, null, lv);
        // The date shows in the dd/MM/yyyy HH:mm form that ServidorRest also uses for new
        // comments.
        assertEquals("06/03/2024 10:15", texto(linha, R.id.tvDataComentario));
        assertEquals("Carlos Lima", texto(linha, R.id.tvNomeUsuario));
        assertEquals("Excelente julgado para a prova de procurador.", texto(linha, R.id.tvComentariousuario));
        TesteApp.clicar(lista, "Comentar");
        Intent comentar = shadowOf(lista).getNextStartedActivity();
        assertEquals(TelaComentar.class.getName(), comentar.getComponent().getClassName());
        assertEquals(1, (int) ((Julgado) comentar.getSerializableExtra("Julgado")).getId());
    }

    @Test
    public void enviaOComentarioQueVoltaNoProximoDownloadEAvisaARecusa() {
        TesteApp.logar(false);
        // No screen of julgado 4 has opened yet, so none of its comments are stored locally.
        comentarios(4, 0);
        TelaComentar tela = Robolectric.buildActivity(TelaComentar.class,
                new Intent(contexto, TelaComentar.class).putExtra("Julgado", julgado(4))).setup().get();
        EditText campo = tela.findViewById(R.id.editTextComentario);
        campo.setText("Bom para revisar.");
        TesteApp.clicar(tela, "Enviar");
        TesteApp.aguardar(() -> "Comentário enviado com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        // The field is emptied once the send succeeds.
        assertEquals("", campo.getText().toString());
        abrir(4, null);
        // Reopening julgado 4 downloads its comments again. The new comment is second because
        // ServidorRest appends it to its array with the highest id plus one.
        JulgadoComentario novo = comentarios(4, 2).get(1);
        assertEquals("Ana Souza", novo.getNomeUsuario());
        assertEquals("Bom para revisar.", novo.getComentario());

        // o comentário de um julgado que o servidor não conhece: recusado, o aviso e o diálogo fechado
        TelaComentar recusado = Robolectric.buildActivity(TelaComentar.class,
                new Intent(contexto, TelaComentar.class).putExtra("Julgado", desconhecido())).setup().get();
        ((EditText) recusado.findViewById(R.id.editTextComentario)).setText("Bom para revisar.");
        TesteApp.clicar(recusado, "Enviar");
        // The server answers 404 for the unknown julgado. That shows as the off-line toast, and
        // the progress dialog is closed.
        TesteApp.aguardar(() -> "Servidor off-line tente mais tarde".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void semLoginPedeOLoginESemRedePedeOWifi() {
        TelaConteudoJulgado tela = abrir(1, null);
        TesteApp.clicar(tela, "Lido");
        // Not logged in: Lido asks for a login and "Sim" opens LoginActivity.
        assertTrue(dialogo().contains("necessário estar logado"));
        assertEquals(LoginActivity.class.getName(), sim(tela).getComponent().getClassName());
        ListaComentarios lista = Robolectric.buildActivity(ListaComentarios.class,
                new Intent(contexto, ListaComentarios.class).putExtra("Julgado", julgado(1))).setup().get();
        TesteApp.clicar(lista, "Comentar");
        assertTrue(dialogo().contains("necessário estar logado"));
        // Here "Sim" is not tapped, so Comentar starts nothing on its own.
        assertNull(shadowOf(lista).getNextStartedActivity());

        TesteApp.logar(false);
        TesteApp.semRede();
        // Logged in but with no network, the same button asks for Wi-Fi instead.
        TesteApp.clicar(tela, "Lido");
        assertTrue(dialogo().contains("conectado a internet"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, sim(tela).getAction());
        // Still null rather than false: nothing was written locally when the mark could not be
        // sent.
        assertNull(julgado(1).getFoiLido());
        TelaComentar comentar = Robolectric.buildActivity(TelaComentar.class,
                new Intent(contexto, TelaComentar.class).putExtra("Julgado", julgado(1))).setup().get();
        // The network is checked before the text. With an empty field, the Wi-Fi dialog comes
        // first, and the empty-comment toast only appears once Wi-Fi is on.
        TesteApp.clicar(comentar, "Enviar");
        assertTrue(dialogo().contains("conectado a internet"));
        TesteApp.wifi();
        TesteApp.clicar(comentar, "Enviar");
        assertEquals("Digite seu comentário!", ShadowToast.getTextOfLatestToast());
    }
}
