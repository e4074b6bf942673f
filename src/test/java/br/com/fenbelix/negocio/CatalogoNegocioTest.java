/*
 * Fetches subjects, chapters, courts and weekly bulletins from the stub server and stores each
 * list through its DAO in the splash screen's order. It then checks that reading them back yields
 * the same key strings. It also checks that a bad weekly bulletin makes addList throw, and that
 * mobile data counts as 3G but not as Wi-Fi.
 */
package br.com.fenbelix.negocio;

import static br.com.fenbelix.negocio.RestDeTeste.baixar;
import static br.com.fenbelix.negocio.RestDeTeste.chaves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.fenbelix.TesteApp;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.stubs.ServidorRest;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O catálogo que a SplashScreen baixa é guardado pelo addList de cada DAO e lido de volta. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoNegocioTest {

    private static final String REST = "http://www.servidor-juridico.example/rest/";

    @BeforeClass
    public static void iniciarServidor() {
        // Started once for the whole class, and both tests share it.
        ServidorRest.iniciar();
    }

    @Test
    public void catalogoBaixadoFicaGuardado() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        List<Materia> materias = baixar(REST + "materia/listar-todas-materias", Materia[].class);
        List<Capitulo> capitulos = baixar(REST + "capitulo/listar-todos-capitulos", Capitulo[].class);
        List<Tribunal> tribunais = baixar(REST + "tribunal/listar-todos-tribunais", Tribunal[].class);
        List<BoletimSemanal> boletins = baixar(REST + "boletim/listar-todos-boletins", BoletimSemanal[].class);
        // More than one row each, so a store that kept only one row could not pass.
        assertTrue(materias.size() > 1 && capitulos.size() > 1 && tribunais.size() > 1 && boletins.size() > 1);

        // na ordem da SplashScreen
        MateriaNegocio.getInstance(contexto).addList(materias);
        // Chapters are stored after subjects, so every chapter's Materia row already exists.
        CapituloNegocio.getInstance(contexto).addList(capitulos);
        TribunalNegocio.getInstance(contexto).addList(tribunais);
        BoletimSemanalNegocio.getInstance(contexto).addList(boletins);

        // Each row becomes a string of its id and fields, so the comparison covers every stored
        // column and not only the ids.
        assertEquals(chaves(materias, CatalogoNegocioTest::materia),
                chaves(MateriaNegocio.getInstance(contexto).buscarTodas(), CatalogoNegocioTest::materia));
        assertEquals(chaves(capitulos, CatalogoNegocioTest::capitulo),
                chaves(CapituloNegocio.getInstance(contexto).buscarTodos(), CatalogoNegocioTest::capitulo));
        assertEquals(chaves(tribunais, CatalogoNegocioTest::tribunal),
                chaves(TribunalNegocio.getInstance(contexto).buscarTodos(), CatalogoNegocioTest::tribunal));
        assertEquals(chaves(boletins, CatalogoNegocioTest::boletim),
                chaves(BoletimSemanalNegocio.getInstance(contexto).buscarTodosBoletinsSemanais(), CatalogoNegocioTest::boletim));

        // um boletim sem nome desfaz o lote, e quem chamou fica sabendo
        BoletimSemanal semNome = new BoletimSemanal();
        // Id 99 with nothing else set, so nome is null.
        semNome.setId(99L);
        assertThrows(SQLException.class, () -> BoletimSemanalNegocio.getInstance(contexto).addList(Collections.singletonList(semNome)));
        assertTrue(BoletimSemanalNegocio.getInstance(contexto).isAtualizar(null));
    }

    @Test
    public void dadosMoveisContamComoConexao3G() {
        // The DAO is created first, with the application context, before its static connectivity
        // checks run.
        AppPropertiesNegocio.getInstance(RuntimeEnvironment.getApplication());
        TesteApp.dadosMoveis();
        assertTrue(AppPropertiesNegocio.conectado3G() && !AppPropertiesNegocio.conectadoWIFI());
    }

    private static String materia(Materia m) {
        return m.getId() + "|" + m.getNome();
    }

    private static String capitulo(Capitulo c) {
        // Includes the chapter's Materia key, so a Materia loaded with only its id would show a
        // null name and differ.
        return c.getId() + "|" + c.getNome() + "|" + c.getPosicao() + "|" + c.getSemCapitulo() + "|" + materia(c.getMateria());
    }

    private static String tribunal(Tribunal t) {
        return t.getId() + "|" + t.getPosicao() + "|" + t.getNome() + "|" + t.getSigla();
    }

    private static String boletim(BoletimSemanal b) {
        // Covers the status enum, both dates and both counts, so any column lost on the way shows
        // up as a different string.
        return b.getId() + "|" + b.getNome() + "|" + b.getDescricao() + "|" + b.getStatusEnum() + "|" + b.getDataInicial()
                + "|" + b.getDataFinal() + "|" + b.getQtdJulgados() + "|" + b.getQtdComentarios();
    }
}
