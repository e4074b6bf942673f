/*
 * Loads the judgments of a half-year bulletin and builds three views from the same list: main
 * judgments grouped by subject and chapter, general repercussion, and repetitive appeals. Both
 * constructors store their inputs and call carregar, which fetches and sorts the list before
 * handing it to each view. The views therefore share the same Julgado objects. When a subject or a
 * court is set, the fetch goes through the filtered query; otherwise every judgment of the period
 * is listed.
 */
package br.com.fenbelix.boletim.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.util.ComparatorJulgados;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento do boletim semestral em listas com anexos.
 * </pre>
 *
 */
public class BoletimSemestralVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private BoletimSemestral boletimSemestral;

	private List<Julgado> julgados;

	private JulgadosVH principaisJulgados;

	private RepercussaoGeralVH repercussaoGeral;

	private RecursosRepetitivosVH recursosRepetitivos;

	private QuestoesObjetivasVH questoesObjetivas;

	private QuestoesSubjetivasVH questoesSubjetivas;

	private Context context;

	private Materia materia;

	private Tribunal tribunal;

	/**
	 * Contrutor padrão
	 *
	 * @param boletimSemestral
	 * @param context
	 * @throws SQLException
	 */
	public BoletimSemestralVH(BoletimSemestral boletimSemestral, Context context) throws SQLException {
		this.boletimSemestral = boletimSemestral;
		this.context = context;
		carregar();
	}

	public BoletimSemestralVH(BoletimSemestral boletimSemestral, Materia materia, Tribunal tribunal) throws SQLException {
		this.boletimSemestral = boletimSemestral;
		this.materia = materia;
		this.tribunal = tribunal;
		carregar();
	}

	public BoletimSemestral getBoletimSemestral() {
		return boletimSemestral;
	}

	@Override
	public String toString() {
		// Display text in the form "nome - descricao".
		return boletimSemestral.getNome() + " - " + boletimSemestral.getDescricao();
	}

	/**
	 * carregar can be called again; each call refetches the list and replaces all three views.
	 * listarJulgados must run first, because the views are built from julgados.
	 */
	public void carregar() throws SQLException {
		listarJulgados();
		principaisJulgados = new JulgadosVH(julgados);
		repercussaoGeral = new RepercussaoGeralVH(julgados);
		recursosRepetitivos = new RecursosRepetitivosVH(julgados);
	}

	private void listarJulgados() throws SQLException {
		JulgadoNegocio julgadoNegocio = JulgadoNegocio.getInstance(context);
		// All three filtered branches call the same query and pass both filter values, including
		// whichever one is null. Only when both are null is the unfiltered period listing used.
		if (materia != null && tribunal != null) {
			julgados = julgadoNegocio.listarSemestralPorMateriaEOuTribunal(boletimSemestral, materia, tribunal);
		} else if (materia != null) {
			julgados = julgadoNegocio.listarSemestralPorMateriaEOuTribunal(boletimSemestral, materia, tribunal);
		} else if (tribunal != null) {
			julgados = julgadoNegocio.listarSemestralPorMateriaEOuTribunal(boletimSemestral, materia, tribunal);
		} else {
			julgados = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimSemestral);
		}
		// The list is sorted with ComparatorJulgados before the views are built, so every view
		// receives the judgments in that order.
		Collections.sort(julgados, new ComparatorJulgados());
	}

	public JulgadosVH getPrincipaisJulgados() {
		return principaisJulgados;
	}

	public RepercussaoGeralVH getRepercussaoGeral() {
		return repercussaoGeral;
	}

	public RecursosRepetitivosVH getRecursosRepetitivos() {
		return recursosRepetitivos;
	}

	public Materia getMateria() {
		return materia;
	}

	public Tribunal getTribunal() {
		return tribunal;
	}

	public QuestoesObjetivasVH getQuestoesObjetivas() {
		return questoesObjetivas;
	}

	public QuestoesSubjetivasVH getQuestoesSubjetivas() {
		return questoesSubjetivas;
	}

}
