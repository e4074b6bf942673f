/*
 * Builds a weekly bulletin's judgment groups as MateriaVH buckets, keyed by subject name plus
 * court acronym. One constructor fetches judgments filtered by subject and/or court through
 * initBusca. The other fetches all of the bulletin's judgments through init. Both paths reload
 * each judgment's chapter, court and subject by id, attach them to the judgment in place, then
 * group and sort. The Negocio fields must be set before either path runs, so the constructors
 * assign them first.
 */
package br.com.fenbelix.boletim.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento do boletim em listas com anexos.
 * </pre>
 *
 */
public class BoletimVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private BoletimSemanal boletimSemanal;

	private List<Julgado> julgados;

	private Materia materia;

	private Tribunal tribunal;

	private List<MateriaVH> materiasVO;

	private JulgadoNegocio julgadoNegocio;

	private CapituloNegocio capituloNegocio;

	private MateriaNegocio materiaNegocio;

	private TribunalNegocio tribunalNegocio;

	private Tribunal tribunalFiltro;

	/**
	 * Filtered constructor: materia and tribunal are the filter values, and they are assigned
	 * before initBusca reads them.
	 */
	public BoletimVH(BoletimSemanal boletimSemanal, Materia materia, Tribunal tribunal, Context context) throws SQLException {
		julgadoNegocio = JulgadoNegocio.getInstance(context);
		capituloNegocio = CapituloNegocio.getInstance(context);
		materiaNegocio = MateriaNegocio.getInstance(context);
		tribunalNegocio = TribunalNegocio.getInstance(context);
		this.tribunal = tribunal;
		this.boletimSemanal = boletimSemanal;
		this.materia = materia;
		this.materiasVO = new ArrayList<MateriaVH>();
		initBusca();
	}

	private void initBusca() {
		// The query uses the filter values from the constructor. The loop below then overwrites
		// materia, so after construction getMateria returns the last judgment's subject rather
		// than the filter.
		julgados = julgadoNegocio.listarSemanalPorMateriaEOuTribunal(boletimSemanal, materia, tribunal);
		List<Julgado> julgados2 = new ArrayList<Julgado>();
		for (Julgado julgado : julgados) {
			Julgado j = julgado;
			// Unlike the monthly view, chapter, court and subject are always reloaded by id, even
			// when the judgment already carries their names.
			Capitulo c = capituloNegocio.buscar(julgado.getCapitulo().getId());
			Tribunal t = tribunalNegocio.buscar(julgado.getTribunal().getId());
			materia = materiaNegocio.buscar(c.getMateria().getId());

			j.setAudio(julgado.getAudio());
			j.setTribunal(t);
			Capitulo cAuxi = c;
			// Attaching the subject to the chapter lets definirNomeMateriaVO read chapter, then
			// subject, then name.
			cAuxi.setMateria(materia);
			j.setCapitulo(cAuxi);
			julgados2.add(j);
		}
		agruparJulgadosNasMaterias(julgados2);
		Collections.sort(materiasVO);
	}

	/**
	 * Construtor padrao.
	 *
	 * @param boletim
	 *            a ser carregado
	 */
	public BoletimVH(BoletimSemanal boletim, Context context) throws SQLException {
		// Whole-bulletin constructor. julgados is still null here, so init always queries the
		// bulletin's judgments.
		this.boletimSemanal = boletim;
		julgadoNegocio = JulgadoNegocio.getInstance(context);
		capituloNegocio = CapituloNegocio.getInstance(context);
		materiaNegocio = MateriaNegocio.getInstance(context);
		tribunalNegocio = TribunalNegocio.getInstance(context);

		this.materiasVO = new ArrayList<MateriaVH>();
		init();
	}

	private void init() {
		// An already-set list would be reused. On the constructor path julgados is always null, so
		// the query runs.
		if (julgados == null) {
			julgados = julgadoNegocio.buscarJulgadosBoletimPeloBoletimSemana(getBoletim());
		}

		List<Julgado> julgados2 = new ArrayList<Julgado>();
		for (Julgado julgado : julgados) {
			Julgado j = julgado;
			Capitulo c = capituloNegocio.buscar(julgado.getCapitulo().getId());
			Tribunal t = tribunalNegocio.buscar(julgado.getTribunal().getId());
			materia = materiaNegocio.buscar(c.getMateria().getId());

			j.setAudio(julgado.getAudio());
			j.setTribunal(t);
			Capitulo cAuxi = c;
			cAuxi.setMateria(materia);
			j.setCapitulo(cAuxi);
			julgados2.add(j);
		}
		agruparJulgadosNasMaterias(julgados2);
		Collections.sort(materiasVO);
	}

	/**
	 * Example: judgments keyed "Civil / STJ", "Civil / STJ" and "Civil / STF" give two buckets,
	 * holding two judgments and one, in first-seen order until sorted.
	 */
	private void agruparJulgadosNasMaterias(List<Julgado> julgados) {
		for (Julgado julgado : julgados) {
			String nomeMateria = definirNomeMateriaVO(julgado);
			MateriaVH materiaVO = consultarMateriaVO(nomeMateria);
			if (materiaVO == null) {
				materiaVO = new MateriaVH(nomeMateria);
				materiasVO.add(materiaVO);
			}
			materiaVO.adicionarJulgado(julgado);
		}
	}

	/**
	 * Returns null when no bucket has the name. Buckets are added only in that case, so names stay
	 * unique and at most one matches.
	 */
	private MateriaVH consultarMateriaVO(String nomeMateria) {
		MateriaVH retorno = null;
		for (MateriaVH materiaVO : materiasVO) {
			if (nomeMateria.equals(materiaVO.getNome())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}

	private String definirNomeMateriaVO(Julgado julgado) {
		// The key is "subject name / court acronym". A null part becomes the text "null" through
		// concatenation.
		return julgado.getCapitulo().getMateria().getNome() + " / " + julgado.getTribunal().getSigla();
	}

	public BoletimSemanal getBoletim() {
		return boletimSemanal;
	}

	public List<MateriaVH> getMateriasVO() {
		return materiasVO;
	}

	public Materia getMateria() {
		return materia;
	}

	public Tribunal getTribunalFiltro() {
		return tribunalFiltro;
	}
}
