/*
 * Collects one subject's judgments in two ways: by chapter into CapituloJulgadosVH groups, and
 * into a ResumoDosJulgadosVH summary. It is built either empty, for JulgadosVH to fill through
 * adicionarJulgado, or from a half-year bulletin whose judgments it loads and filters to this
 * subject. compareTo orders subjects by name.
 */
package br.com.fenbelix.boletim.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.negocio.JulgadoNegocio;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MateriaJulgadosVH implements Serializable, Comparable<MateriaJulgadosVH> {

	private static final long serialVersionUID = 1L;

	private Materia materia;

	private List<CapituloJulgadosVH> capitulos;

	private ResumoDosJulgadosVH resumoDosJulgados;

	/**
	 * Contrutor padrão
	 *
	 * @param materia
	 */
	public MateriaJulgadosVH(Materia materia) {
		this.materia = materia;
		capitulos = new ArrayList<CapituloJulgadosVH>();
		resumoDosJulgados = new ResumoDosJulgadosVH();
	}

	/**
	 * Contrutor padrão
	 *
	 * @param materia
	 * @param boletimSemestral
	 * @param context
	 * @throws SQLException
	 */
	public MateriaJulgadosVH(Materia materia, BoletimSemestral boletimSemestral, Context context) throws SQLException {
		JulgadoNegocio julgadoNegocio = JulgadoNegocio.getInstance(context);
		this.materia = materia;
		this.capitulos = new ArrayList<CapituloJulgadosVH>();
		this.resumoDosJulgados = new ResumoDosJulgadosVH();

		// The whole period is fetched, and the id test below narrows it. For example, a subject
		// with id 3 keeps only judgments whose chapter belongs to subject 3.
		List<Julgado> julgados = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimSemestral);
		for (Julgado julgado : julgados) {
			// só os julgados desta matéria; adicionarJulgado já os põe no resumo
			if (materia.getId().equals(julgado.getCapitulo().getMateria().getId())) {
				adicionarJulgado(julgado);
			}
		}
	}

	public Materia getMateria() {
		return materia;
	}

	/**
	 * Each judgment goes both to its chapter group, created the first time a chapter id is seen,
	 * and to the summary. The summary therefore receives every judgment added here, regardless of
	 * chapter.
	 */
	public void adicionarJulgado(Julgado julgado) {
		Capitulo capitulo = julgado.getCapitulo();
		CapituloJulgadosVH capituloVH = consultarCapituloVH(capitulo);
		if (capituloVH == null) {
			capituloVH = new CapituloJulgadosVH(capitulo);
			capitulos.add(capituloVH);
		}
		capituloVH.adicionarJulgado(julgado);
		resumoDosJulgados.adicionarJulgado(julgado);
	}

	/**
	 * Returns null when no group has the chapter id. Groups are added only in that case, so at
	 * most one matches.
	 */
	private CapituloJulgadosVH consultarCapituloVH(Capitulo capitulo) {
		CapituloJulgadosVH retorno = null;
		for (CapituloJulgadosVH capituloSemestralVO : capitulos) {
			if (capitulo.getId().equals(capituloSemestralVO.getCapitulo().getId())) {
				retorno = capituloSemestralVO;
			}
		}
		return retorno;
	}

	public List<CapituloJulgadosVH> getCapitulos() {
		return capitulos;
	}

	public ResumoDosJulgadosVH getResumoDosJulgados() {
		return resumoDosJulgados;
	}

	@Override
	public int compareTo(MateriaJulgadosVH o) {
		// Compares names only when both are non-null; otherwise the subjects compare as equal.
		// String.compareTo is case-sensitive, so "direito" sorts after "Tributário".
		if (getMateria().getNome() != null && o.getMateria().getNome() != null) {
			return getMateria().getNome().compareTo(o.getMateria().getNome());
		}
		return 0;
	}

	/**
	 * True when the summary's court list is non-empty. A subject with no added judgments gives
	 * false.
	 */
	public Boolean getPossuiResumoDosJulgados() {
		return !resumoDosJulgados.getTribunais().isEmpty();
	}

}
