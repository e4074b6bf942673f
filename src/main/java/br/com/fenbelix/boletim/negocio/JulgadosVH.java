/*
 * Groups a list of judgments by subject id into MateriaJulgadosVH, each of which splits them
 * further by chapter and by court. It then sorts the subjects by name and each subject's chapters
 * by position. All the work happens in the constructor, and getMaterias returns the sorted result.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JulgadosVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Julgado> julgados;

	private List<MateriaJulgadosVH> materias;

	public JulgadosVH(List<Julgado> julgados) {
		this.julgados = julgados;
		this.materias = new ArrayList<MateriaJulgadosVH>();
		init();
	}

	private void init() {
		for (Julgado julgado : julgados) {
			Materia materia = julgado.getCapitulo().getMateria();
			MateriaJulgadosVH materiaVH = consultarMateriaSemestreVH(materia);
			if (materiaVH == null) {
				materiaVH = new MateriaJulgadosVH(materia);
				materias.add(materiaVH);
			}
			materiaVH.adicionarJulgado(julgado);
		}
		ordenarMateriasECapitulos();
	}

	/**
	 * Returns null when no group has the id. Groups are added only in that case, so at most one
	 * matches.
	 */
	private MateriaJulgadosVH consultarMateriaSemestreVH(Materia materia) {
		MateriaJulgadosVH retorno = null;
		for (MateriaJulgadosVH materiaVH : materias) {
			if (materia.getId().equals(materiaVH.getMateria().getId())) {
				retorno = materiaVH;
			}
		}
		return retorno;
	}

	private void ordenarMateriasECapitulos() {
		// Subjects are sorted by name and chapters by posicao; the court groups inside each
		// chapter are left in insertion order.
		Collections.sort(materias);
		for (MateriaJulgadosVH materiaVH : materias) {
			Collections.sort(materiaVH.getCapitulos());
		}
	}

	public List<MateriaJulgadosVH> getMaterias() {
		return materias;
	}

}
