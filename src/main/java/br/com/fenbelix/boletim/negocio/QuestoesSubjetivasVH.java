/*
 * Numbers the questões subjetivas in input order, then groups them by tribunal and, inside each
 * TribunalQuestoesSubjetivasVH, by materia. Everything runs once in the constructor, and groups
 * appear in first-seen order.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestoesSubjetivasVH implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private List<TribunalQuestoesSubjetivasVH> tribunais;
	private List<QuestaoSubjetiva> questoesSubjetivas;
	
	public QuestoesSubjetivasVH(List<QuestaoSubjetiva> questoesSubjetivas){
		this.questoesSubjetivas = questoesSubjetivas;
		this.tribunais = new ArrayList<TribunalQuestoesSubjetivasVH>();
		init();
	}
	
	private void init() {
		Integer numeroAtual = 1;
		// Numbering happens before grouping, so numbers follow the overall input order rather than
		// group order. For example, tribunais A, B, A get numbers 1, 2, 3, and group A holds 1 and
		// 3. The setNumero calls change the passed objects themselves.
		for (QuestaoSubjetiva questaoSubjetiva : questoesSubjetivas) {
			
			// Sequencial das questoes subjetivas
			questaoSubjetiva.setNumero(numeroAtual);
			numeroAtual++;
			
			Tribunal tribunal = questaoSubjetiva.getTribunal();
			// Looks up the group by tribunal id and creates one only if none exists, so each id
			// maps to a single group.
			TribunalQuestoesSubjetivasVH tribunalVO = consultarTribunalVO(tribunal);
			if (tribunalVO == null) {
				tribunalVO = new TribunalQuestoesSubjetivasVH(tribunal);
				this.tribunais.add(tribunalVO);
			}
			tribunalVO.adicionarQuestaoSubjetiva(questaoSubjetiva);
		}
	}

	private TribunalQuestoesSubjetivasVH consultarTribunalVO(Tribunal tribunal) {
		TribunalQuestoesSubjetivasVH retorno = null;
		for (TribunalQuestoesSubjetivasVH tribunalVO : this.tribunais) {
			if (tribunal.getId().equals(tribunalVO.getTribunal().getId())) {
				retorno = tribunalVO;
			}
		}
		return retorno;
	}
	
	public List<TribunalQuestoesSubjetivasVH> getTribunais() {
		return tribunais;
	}
	
	public Integer getQtd() {
		return this.questoesSubjetivas.size();
	}

}
