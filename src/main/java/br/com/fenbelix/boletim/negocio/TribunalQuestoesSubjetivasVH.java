/*
 * Groups the questões subjetivas of one tribunal by materia. QuestoesSubjetivasVH creates it per
 * tribunal and calls adicionarQuestaoSubjetiva for each questão, already numbered. Groups appear
 * in first-seen order.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TribunalQuestoesSubjetivasVH implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Tribunal tribunal;
	private List<MateriaQuestoesSubjetivasVH> materias;
	
	public TribunalQuestoesSubjetivasVH(Tribunal tribunal) {
		this.tribunal = tribunal;
		this.materias = new ArrayList<MateriaQuestoesSubjetivasVH>();
	}

	public Tribunal getTribunal() {
		return tribunal;
	}

	public void adicionarQuestaoSubjetiva(QuestaoSubjetiva questaoSubjetiva) {
		Materia materia = questaoSubjetiva.getMateria();
		// Matching is by materia id. A new MateriaQuestoesSubjetivasVH is created only when no
		// group has that id yet.
		MateriaQuestoesSubjetivasVH materiaQuestoesSubjetivas = consultarMateriaVO(materia);
		if (materiaQuestoesSubjetivas == null) {
			materiaQuestoesSubjetivas = new MateriaQuestoesSubjetivasVH(materia);
			this.materias.add(materiaQuestoesSubjetivas);
		}
		// Questões keep the order they are added in, which is their sequential numbering order.
		materiaQuestoesSubjetivas.adicionar(questaoSubjetiva);
	}
	
	private MateriaQuestoesSubjetivasVH consultarMateriaVO(Materia materia) {
		MateriaQuestoesSubjetivasVH retorno = null;
		for (MateriaQuestoesSubjetivasVH materiaVO : this.materias) {
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}

	public List<MateriaQuestoesSubjetivasVH> getMaterias() {
		return materias;
	}
	
}
