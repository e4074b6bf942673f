/*
 * Two tests against the stub server, each with a fresh set of DAOs. The first stores monthly
 * bulletins and the judgments of a month and of April. It then checks one judgment's round trip,
 * the total count, the weekly and court-within-week queries, the month query, and that comments
 * added again are not duplicated. The second stores a semester's questions and judgments, clears
 * the singletons, and checks what the semester view holders build from the database, including the
 * order of the principal subjects.
 */
package br.com.fenbelix.negocio;

import static br.com.fenbelix.negocio.RestDeTeste.baixar;
import static br.com.fenbelix.negocio.RestDeTeste.chaves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.fenbelix.TesteApp;
import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.boletim.negocio.PrincipaisJulgadosVH;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.stubs.ServidorRest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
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

    @Before
    public void novoAparelho() throws Exception {
        // Clears the static DAOs, so neither test sees instances bound to another test's database.
        TesteApp.novoAparelho();
    }

    @Test
    public void julgadosDoBoletimSemanalEDoMes() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        BoletimMensalNegocio mensais = BoletimMensalNegocio.getInstance(contexto);
        mensais.addList(baixar("http://www.nortedados.example/rest/boletim-mensal/listar-todos-boletins-mensais",
                BoletimMensal[].class));
        // Stays null if no monthly bulletin has id 1.
        BoletimMensal marco = null;
        for (BoletimMensal m : mensais.buscarTodos()) {
            // getId() is unboxed for the comparison, and the loop keeps the last match.
            marco = m.getId() == 1L ? m : marco;
        }

        // como ListaMateriasBoletimMensal e ListaMateriasBoletimSemanal
        List<Julgado> doMes = baixar("http://api.example/rest/julgado/listar-julgados-por-periodo/1/0/0", Julgado[].class);
        List<Julgado> deAbril = baixar("http://api.boletim.example/rest/julgado/listar-julgados/3/0/0", Julgado[].class);
        JulgadoNegocio julgados = JulgadoNegocio.getInstance(contexto);
        // incluir grava também o capítulo, a matéria, o tribunal e o boletim do julgado
        julgados.incluir(doMes.get(0));
        // Compared as key strings, so the capítulo, matéria and tribunal that the stored row
        // points to are checked too.
        assertEquals(julgado(doMes.get(0)), julgado(julgados.buscar(doMes.get(0).getId(), contexto)));
        // The first judgment is in doMes again, and the total below is doMes plus deAbril, so
        // storing it twice must leave a single row.
        julgados.addList(doMes);
        julgados.addList(deAbril);
        assertEquals(doMes.size() + deAbril.size(), julgados.buscarTodosJulgados().size());

        List<Julgado> daSemana1 = new ArrayList<>();
        List<Julgado> daSemana1NoStf = new ArrayList<>();
        for (Julgado j : doMes) {
            // The expected rows are picked from the downloaded data itself: weekly bulletin 1 for
            // the first list, and bulletin 1 with court 1 for the second.
            if (j.getBoletim().getId() == 1L) {
                daSemana1.add(j);
            }
            if (j.getBoletim().getId() == 1L && j.getTribunal().getId() == 1L) {
                daSemana1NoStf.add(j);
            }
        }
        // Week 1 must be a non-empty, strict part of the month, and April must be non-empty;
        // otherwise a query that returned everything could pass.
        assertTrue(!daSemana1.isEmpty() && daSemana1.size() < doMes.size() && !deAbril.isEmpty());

        BoletimSemanal semana1 = daSemana1.get(0).getBoletim();
        assertEquals(chaves(daSemana1, JulgadoNegocioTest::julgado),
                chaves(julgados.buscarJulgadosBoletimSemanal(semana1), JulgadoNegocioTest::julgado));
        // a busca por tribunal dentro de um boletim (ListaBoletinsSemanais) fica no boletim
        assertEquals(chaves(daSemana1NoStf, JulgadoNegocioTest::julgado), chaves(julgados.buscarPeloBoletimOrMateriaOrTribunal(
                semana1, null, daSemana1NoStf.get(0).getTribunal()), JulgadoNegocioTest::julgado));
        // The month query must return all of doMes and none of deAbril.
        assertEquals(chaves(doMes, JulgadoNegocioTest::julgado),
                chaves(julgados.listarPorPeriodoMensalOuSemestral(marco), JulgadoNegocioTest::julgado));

        // um comentário já guardado não impede os seguintes
        List<JulgadoComentario> comentarios = baixar("http://api.boletim.example/rest/julgado-comentario/listar-comentarios-por-julgado/"
                + doMes.get(0).getId(), JulgadoComentario[].class);
        JulgadoComentarioNegocio comentariosNegocio = JulgadoComentarioNegocio.getInstance(contexto);
        // Suppose there are three comments: after storing one and then all three, the count below
        // must be three, not one.
        comentariosNegocio.addList(comentarios.subList(0, 1));
        comentariosNegocio.addList(comentarios);
        // At least two comments are needed, or the second call would have nothing new to add.
        assertTrue(comentarios.size() > 1);
        assertEquals(comentarios.size(), comentariosNegocio.buscarTodos(doMes.get(0)).size());
    }

    /**
     * O 1º semestre: julgados por matéria e os principais, e as questões do semestre, lidos do
     * banco com o contexto do aparelho.
     */
    @Test
    public void julgadosEQuestoesDoSemestre() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        BoletimSemestral semestre = baixar("http://api.boletim.example/rest/boletim-semestral/listar-todos-boletins-semestrais",
                BoletimSemestral[].class).get(0);
        // The first semester bulletin must have id 1, the id that the question and judgment
        // requests below ask for.
        assertEquals(1L, (long) semestre.getId());
        List<QuestaoObjetiva> objetivas = baixar(
                "http://api.boletim.example/rest/questoes/listar-questoes-objetivas-por-boletim/1", QuestaoObjetiva[].class);
        objetivas.get(1).setTribunal(null); // uma questão sem tribunal não desfaz o lote dos tribunais
        QuestaoObjetivaNegocio.getInstance(contexto).addList(objetivas);
        // A single court row after storing, so the question without a court added none and did not
        // undo the batch.
        assertEquals(1, TribunalNegocio.getInstance(contexto).buscarTodos().size());
        List<QuestaoSubjetiva> subjetivas = baixar(
                "http://api.boletim.example/rest/questoes/listar-questoes-subjetivas-por-boletim/1", QuestaoSubjetiva[].class);
        QuestaoSubjetivaNegocio.getInstance(contexto).addList(subjetivas);
        QuestaoSubjetiva semGabarito = new QuestaoSubjetiva();
        // Id 99 and an enunciado but no gabarito, so its batch is rejected.
        semGabarito.setId(99L);
        semGabarito.setEnunciado("<p>Sem gabarito</p>");
        // o lote desfeito chega a quem chamou
        assertThrows(SQLException.class, () -> QuestaoSubjetivaNegocio.getInstance(contexto).addList(Collections.singletonList(semGabarito)));
        List<Julgado> doSemestre = baixar("http://api.example/rest/julgado/listar-julgados-por-periodo-bsm/1/0/0", Julgado[].class);
        // The semester's judgments, which the view holders read back below.
        JulgadoNegocio.getInstance(contexto).addList(doSemestre);

        TesteApp.novoAparelho(); // nenhum DAO aberto: o VH abre os seus com o contexto dado
        BoletimSemestralVH semestreVH = new BoletimSemestralVH(semestre, contexto);
        assertEquals(3, semestreVH.getPrincipaisJulgados().getMaterias().size());
        assertEquals(2, QuestaoObjetivaNegocio.getInstance(contexto).listarQuestoesObjetivas(semestreVH).size());
        // Two subjective questions, so the rejected one with id 99 was not stored.
        assertEquals(2, QuestaoSubjetivaNegocio.getInstance(contexto).listarQuestoesSubjetivas(semestreVH).size());

        // Direito Constitucional: julgados 1 e 6 (capítulo 1) e 4 (capítulo 2), todos do STF; 1 e 4 com resumo
        MateriaJulgadosVH constitucional = new MateriaJulgadosVH(doSemestre.get(0).getCapitulo().getMateria(), semestre, contexto);
        // Two chapters, 1 and 2.
        assertEquals(2, constitucional.getCapitulos().size());
        assertEquals(1, constitucional.getResumoDosJulgados().getTribunais().size());
        // The single court's two judgments are 1 and 4, the ones with a summary, so 6 is left out.
        assertEquals(2, constitucional.getResumoDosJulgados().getTribunais().get(0).getJulgados().size());

        // principais: 1, 4 e 6 (Constitucional, STF), 2 e 5 (Administrativo, STJ), 3 (Penal, STF)
        semestre.setJulgados(doSemestre);
        List<String> materias = new ArrayList<>();
        for (MateriaJulgadosVH materia : new PrincipaisJulgadosVH(semestre, contexto).getMateriasVH()) {
            materias.add(materia.getMateria().getNome());
        }
        // The expected order is alphabetical, not judgment order: judgment 1 is Constitutional,
        // yet Administrative comes first.
        assertEquals("[Direito Administrativo, Direito Constitucional, Direito Penal]", materias.toString());
    }

    private static String julgado(Julgado j) {
        // One pipe-joined key per judgment. It reads capítulo, matéria and tribunal, so a null
        // link throws instead of comparing.
        return j.getId() + "|" + j.getNumero() + "|" + j.getTitulo() + "|" + j.getData() + "|" + j.getBoletim().getId()
                + "|" + j.getCapitulo().getId() + "|" + j.getCapitulo().getMateria().getNome() + "|" + j.getTribunal().getSigla()
                + "|" + j.getRepercussaoGeralEnum() + "|" + j.getImportante() + "|" + j.getRecursoRepetitivo()
                + "|" + j.getResumo() + "|" + j.getAudio() + "|" + j.getQtdComentarios();
    }
}
