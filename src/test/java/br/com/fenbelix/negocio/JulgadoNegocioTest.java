package br.com.fenbelix.negocio;

import static br.com.fenbelix.negocio.RestDeTeste.baixar;
import static br.com.fenbelix.negocio.RestDeTeste.chaves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.stubs.ServidorRest;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JulgadoNegocio.addList guarda os julgados baixados, e as consultas por boletim semanal e por
 * mês devolvem só os certos. Nos dados, o boletim mensal 1 (março de 2024) contém os semanais 1
 * e 2; o semanal 3 é de abril.
 */
@RunWith(RobolectricTestRunner.class)
public class JulgadoNegocioTest {

    @BeforeClass
    public static void iniciarServidor() {
        ServidorRest.iniciar();
    }

    @Test
    public void julgadosDoBoletimSemanalEDoMes() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        BoletimMensalNegocio mensais = BoletimMensalNegocio.getInstance(contexto);
        mensais.addList(baixar("http://www.nortedados.example/rest/boletim-mensal/listar-todos-boletins-mensais",
                BoletimMensal[].class));
        BoletimMensal marco = null;
        for (BoletimMensal m : mensais.buscarTodos()) {
            marco = m.getId() == 1L ? m : marco;
        }

        // como ListaMateriasBoletimMensal e ListaMateriasBoletimSemanal
        List<Julgado> doMes = baixar("http://api.example/rest/julgado/listar-julgados-por-periodo/1/0/0", Julgado[].class);
        List<Julgado> deAbril = baixar("http://api.boletim.example/rest/julgado/listar-julgados/3/0/0", Julgado[].class);
        JulgadoNegocio julgados = JulgadoNegocio.getInstance(contexto);
        julgados.addList(doMes);
        julgados.addList(deAbril);
        assertEquals(doMes.size() + deAbril.size(), julgados.buscarTodosJulgados().size());

        List<Julgado> daSemana1 = new ArrayList<>();
        for (Julgado j : doMes) {
            if (j.getBoletim().getId() == 1L) {
                daSemana1.add(j);
            }
        }
        assertTrue(!daSemana1.isEmpty() && daSemana1.size() < doMes.size() && !deAbril.isEmpty());

        BoletimSemanal semana1 = daSemana1.get(0).getBoletim();
        assertEquals(chaves(daSemana1, JulgadoNegocioTest::julgado),
                chaves(julgados.buscarJulgadosBoletimSemanal(semana1), JulgadoNegocioTest::julgado));
        assertEquals(chaves(doMes, JulgadoNegocioTest::julgado),
                chaves(julgados.listarPorPeriodoMensalOuSemestral(marco), JulgadoNegocioTest::julgado));
    }

    private static String julgado(Julgado j) {
        return j.getId() + "|" + j.getNumero() + "|" + j.getTitulo() + "|" + j.getData() + "|" + j.getBoletim().getId()
                + "|" + j.getCapitulo().getId() + "|" + j.getCapitulo().getMateria().getNome() + "|" + j.getTribunal().getSigla()
                + "|" + j.getRepercussaoGeralEnum() + "|" + j.getImportante() + "|" + j.getRecursoRepetitivo()
                + "|" + j.getResumo() + "|" + j.getAudio() + "|" + j.getQtdComentarios();
    }
}
