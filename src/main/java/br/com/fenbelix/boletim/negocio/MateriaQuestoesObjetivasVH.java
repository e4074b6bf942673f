/*
 * Collects one subject's objective questions and numbers them in the order they arrive, starting
 * at 1.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoObjetiva;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento das materias das questões em listas com anexos.
 * </pre>
 *
 */
public class MateriaQuestoesObjetivasVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private Materia materia;

	private List<QuestaoObjetiva> questoesObjetivas;

	/**
	 * The next number to assign. It starts at 1 and grows by one with each adicionar call.
	 */
	private Integer ultimoNumero;

	/**
	 * Contrutor padrão
	 *
	 * @param materia
	 *            relacionada
	 */
	public MateriaQuestoesObjetivasVH(Materia materia) {
		this.materia = materia;
		this.questoesObjetivas = new ArrayList<QuestaoObjetiva>();
		ultimoNumero = 1;
	}

	public Materia getMateria() {
		return materia;
	}

	public List<QuestaoObjetiva> getQuestoesObjetivas() {
		return questoesObjetivas;
	}

	/**
	 * Overwrites the question's own numero. Three calls number the questions 1, 2 and 3. The same
	 * question added twice appears twice in the list and keeps the later number.
	 */
	public void adicionar(QuestaoObjetiva questaoObjetiva) {
		questaoObjetiva.setNumero(ultimoNumero);
		ultimoNumero++;
		questoesObjetivas.add(questaoObjetiva);
	}

}
