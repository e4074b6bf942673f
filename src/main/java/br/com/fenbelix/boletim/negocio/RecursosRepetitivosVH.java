/*
 * Collects the julgados marked as recurso repetitivo and groups them by materia id, in first-seen
 * order. Grouping runs once in the constructor. A null list gives an empty result.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * View Helper dos recursos repetitivos.
 */
public class RecursosRepetitivosVH implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private List<MateriaRecursosRepetitivosVH> materias;
	private List<Julgado> julgados;
	
	public RecursosRepetitivosVH(List<Julgado> julgados) {
		this.julgados = julgados;
		this.materias = new ArrayList<MateriaRecursosRepetitivosVH>();
		init();
	} 
	
	private void init() {
		if (this.julgados != null) {
			for (Julgado julgado : this.julgados) {
				// getRecursoRepetitivo may return null. Checking for null before unboxing avoids a
				// NullPointerException, and such julgados are left out just like false ones.
				if (julgado.getRecursoRepetitivo() != null && julgado.getRecursoRepetitivo()) {
					Materia materia = julgado.getCapitulo().getMateria();
					// Groups are matched by materia id, so two Materia objects with the same id
					// share one group.
					MateriaRecursosRepetitivosVH materiaVO = consultarMateriaVO(materia);
					if (materiaVO == null) {
						materiaVO = new MateriaRecursosRepetitivosVH(materia);
						this.materias.add(materiaVO);
					}
					materiaVO.adicionarJulgado(julgado);
				}
			}
		}
	}

	private MateriaRecursosRepetitivosVH consultarMateriaVO(Materia materia) {
		MateriaRecursosRepetitivosVH retorno = null;
		for (MateriaRecursosRepetitivosVH materiaVO : this.materias) {
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}
	
	public List<MateriaRecursosRepetitivosVH> getMaterias() {
		return materias;
	}
	
}
