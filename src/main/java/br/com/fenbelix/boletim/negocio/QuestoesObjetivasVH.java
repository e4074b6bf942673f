/*
 * Groups a flat list of questões objetivas into a two-level tree for display: by tribunal here,
 * then by materia inside each TribunalQuestoesObjetivasVH. All grouping is done once in the
 * constructor. Groups keep the order in which their first questão appears. getQtd counts the whole
 * input.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestoesObjetivasVH implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private List<TribunalQuestoesObjetivasVH> tribunais;
	private List<QuestaoObjetiva> questoesObjetivas;
	
	/**
	 * Construtor responsavel por iniciar o construtor
	 * @param questoesObjetivas
	 */
	public QuestoesObjetivasVH(List<QuestaoObjetiva> questoesObjetivas){
		this.questoesObjetivas = questoesObjetivas;
		this.tribunais = new ArrayList<TribunalQuestoesObjetivasVH>();
		init();
	}
	
	private void init() {
		for (QuestaoObjetiva questaoObjetiva : questoesObjetivas) {
			Tribunal tribunal = questaoObjetiva.getTribunal();
			// Linear lookup by tribunal id. A new group is created only when none matches, so each
			// tribunal id gets exactly one group.
			TribunalQuestoesObjetivasVH tribunalVO = consultarTribunalVO(tribunal);
			if (tribunalVO == null) {
				tribunalVO = new TribunalQuestoesObjetivasVH(tribunal);
				this.tribunais.add(tribunalVO);
			}
			tribunalVO.adicionarQuestaoObjetiva(questaoObjetiva);
		}
	}

	private TribunalQuestoesObjetivasVH consultarTribunalVO(Tribunal tribunal) {
		TribunalQuestoesObjetivasVH retorno = null;
		// The loop has no break, but each id has at most one group, so at most one match is found.
		for (TribunalQuestoesObjetivasVH tribunalVO : this.tribunais) {
			if (tribunal.getId().equals(tribunalVO.getTribunal().getId())) {
				retorno = tribunalVO;
			}
		}
		return retorno;
	}
	
	public List<TribunalQuestoesObjetivasVH> getTribunais() {
		return tribunais;
	}
	
	/**
	 * Counts the list passed in. It equals the sum of questões held across all tribunal groups.
	 */
	public Integer getQtd() {
		return this.questoesObjetivas.size();
	}

}
