/*
 * Robolectric tests of app start-up under three network states. Each test gives the device a fresh
 * state, sets the network, opens the launcher screen through abrirApp and checks that the Intent
 * it starts names TelaInicial. The tests then read the local tables through the Negocio singletons
 * to see what the start-up download stored. Start-up must reach the home screen whether the
 * download succeeds, is skipped or fails.
 */
package br.com.fenbelix.viewcontroller;

import static br.com.fenbelix.TesteApp.abrirApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import br.com.fenbelix.TesteApp;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;
import br.com.fenbelix.stubs.ServidorRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A abertura do app: a tela LAUNCHER do manifesto baixa o catálogo e abre a TelaInicial. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void novoAparelho() throws Exception {
        TesteApp.novoAparelho();
    }

    @Test
    public void comWifiBaixaOCatalogoEAbreATelaInicial() throws Exception {
        // The server has to be running before abrirApp, because the catalogue download runs during
        // start-up. The counts asserted below are the sizes of the collections ServidorRest serves
        // from its data file.
        ServidorRest.iniciar();
        TesteApp.wifi();
        Intent proxima = abrirApp();
        assertEquals(TelaInicial.class.getName(), proxima.getComponent().getClassName());
        Context contexto = RuntimeEnvironment.getApplication();
        assertEquals(3, MateriaNegocio.getInstance(contexto).buscarTodas().size());
        assertEquals(6, CapituloNegocio.getInstance(contexto).buscarTodos().size());
        // Chapter 5 must come back with a whole materia object and its name. This shows the
        // download stored the materia that ServidorRest's capitulo() puts in place of the bare id.
        assertEquals("Direito Penal", CapituloNegocio.getInstance(contexto).buscar(5L).getMateria().getNome());
        assertEquals(3, TribunalNegocio.getInstance(contexto).buscarTodos().size());
        assertEquals(4, BoletimSemanalNegocio.getInstance(contexto).buscarTodosBoletinsSemanais().size());
    }

    @Test
    public void semRedeNadaBaixaEAbreATelaInicial() throws Exception {
        // No server is started here and there is no network, so the download is skipped. Only the
        // materia table is checked to be empty.
        TesteApp.semRede();
        Intent proxima = abrirApp();
        assertEquals(TelaInicial.class.getName(), proxima.getComponent().getClassName());
        assertTrue(MateriaNegocio.getInstance(RuntimeEnvironment.getApplication()).buscarTodas().isEmpty());
    }

    /** Com o servidor fora do ar, a abertura avisa a falha, segue e não grava as datas. */
    @Test
    public void servidorForaNaoGravaAAtualizacao() throws Exception {
        TesteApp.wifi();
        // Wi-Fi is on, so start-up does try the download, unlike the no-network case, and that
        // download fails. A null from buscar shows nothing was written to the app properties.
        TesteApp.servidorFora(true);
        Intent proxima = abrirApp();
        assertEquals(TelaInicial.class.getName(), proxima.getComponent().getClassName());
        assertNull(AppPropertiesNegocio.getInstance(RuntimeEnvironment.getApplication()).buscar());
    }
}
