/*
 * Groups the questões objetivas of one tribunal by materia. QuestoesObjetivasVH builds one per
 * tribunal and feeds it questões through adicionarQuestaoObjetiva. Materia groups keep first-seen
 * order.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TribunalQuestoesObjetivasVH implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Tribunal tribunal;
	private List<MateriaQuestoesObjetivasVH> materias;
	
	public TribunalQuestoesObjetivasVH(Tribunal tribunal) {
		this.tribunal = tribunal;
		this.materias = new ArrayList<MateriaQuestoesObjetivasVH>();
	}

	public Tribunal getTribunal() {
		return tribunal;
	}

	public void adicionarQuestaoObjetiva(QuestaoObjetiva questaoObjetiva) {
		Materia materia = questaoObjetiva.getMateria();
		// Finds the group by materia id and creates one only if none exists, so each materia id
		// gets a single MateriaQuestoesObjetivasVH.
		MateriaQuestoesObjetivasVH materiaQuestoesObjetivas = consultarMateriaVO(materia);
		if (materiaQuestoesObjetivas == null) {
			materiaQuestoesObjetivas = new MateriaQuestoesObjetivasVH(materia);
			this.materias.add(materiaQuestoesObjetivas);
		}
		materiaQuestoesObjetivas.adicionar(questaoObjetiva);
	}
	
	private MateriaQuestoesObjetivasVH consultarMateriaVO(Materia materia) {
		MateriaQuestoesObjetivasVH retorno = null;
		for (MateriaQuestoesObjetivasVH materiaVO : this.materias) {
			// No break. At most one entry can match, since ids are added only once.
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}

	public List<MateriaQuestoesObjetivasVH> getMaterias() {
		return materias;
	}
	
}
