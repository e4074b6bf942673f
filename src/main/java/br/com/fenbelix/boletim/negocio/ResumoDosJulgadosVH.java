/*
 * Builds a per-tribunal list of julgados that have a resumo. Unlike the other helpers, it starts
 * empty and the caller feeds julgados one at a time through adicionarJulgado.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.util.Uteis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * View Helper do resumo dos julgados.
 */
public class ResumoDosJulgadosVH implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<TribunalJulgadosVH> tribunais;
	
	public ResumoDosJulgadosVH() {
		this.tribunais = new ArrayList<TribunalJulgadosVH>();
	}

	public List<TribunalJulgadosVH> getTribunais() {
		return tribunais;
	}
	
	public void adicionarJulgado(Julgado julgado) {
		// Julgados for which Uteis.ehNuloOuVazio reports the resumo are ignored. They never create
		// a tribunal group, so a tribunal appears only if it has at least one julgado with a
		// resumo.
		if (!Uteis.ehNuloOuVazio(julgado.getResumo())) {
			Tribunal tribunal = julgado.getTribunal();
			TribunalJulgadosVH tribunalSemestral = consultarTribunalSemestralVO(tribunal);
			if (tribunalSemestral == null) {
				tribunalSemestral = new TribunalJulgadosVH(tribunal);
				this.tribunais.add(tribunalSemestral);
			}
			tribunalSemestral.adicionarJulgado(julgado);
		}
	}
	
	/**
	 * Matches by tribunal id. Groups are added in first-seen order, one per id.
	 */
	private TribunalJulgadosVH consultarTribunalSemestralVO(Tribunal tribunal) {
		TribunalJulgadosVH retorno = null;
		for (TribunalJulgadosVH tribunalSemestralVO : this.tribunais) {
			if (tribunal.getId().equals(tribunalSemestralVO.getTribunal().getId())) {
				retorno = tribunalSemestralVO;
			}
		}
		return retorno;
	}
}
