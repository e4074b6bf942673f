/*
 * Holds one subject and the subjective questions added to it, in the order adicionar receives
 * them. Unlike the objective version, it assigns no numbers.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoSubjetiva;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MateriaQuestoesSubjetivasVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private Materia materia;

	private List<QuestaoSubjetiva> questoesSubjetivas;

	/**
	 * Contrutor padrão
	 *
	 * @param materia
	 */
	public MateriaQuestoesSubjetivasVH(Materia materia) {
		this.materia = materia;
		this.questoesSubjetivas = new ArrayList<QuestaoSubjetiva>();
	}

	public Materia getMateria() {
		return materia;
	}

	public List<QuestaoSubjetiva> getQuestoesSubjetivas() {
		return questoesSubjetivas;
	}

	/**
	 * Plain append: duplicates are kept and nothing on the question is changed.
	 */
	public void adicionar(QuestaoSubjetiva questaoSubjetiva) {
		questoesSubjetivas.add(questaoSubjetiva);
	}

}
