/*
 * Holds one chapter and splits its judgments into TribunalJulgadosVH groups, one per court id. A
 * group is created the first time a court appears, and each judgment is passed on to its court's
 * group. compareTo orders chapters by posicao.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CapituloJulgadosVH implements Serializable, Comparable<CapituloJulgadosVH> {

	private static final long serialVersionUID = 1L;

	private Capitulo capitulo;

	private List<TribunalJulgadosVH> tribunais;

	public CapituloJulgadosVH(Capitulo capitulo) {
		this.capitulo = capitulo;
		this.tribunais = new ArrayList<TribunalJulgadosVH>();
	}

	public Capitulo getCapitulo() {
		return capitulo;
	}

	public List<TribunalJulgadosVH> getTribunais() {
		return tribunais;
	}

	/**
	 * Example: judgments from court ids 1, 2 and 1 give two groups in first-seen order, with court
	 * 1 holding two judgments.
	 */
	public void adicionarJulgado(Julgado julgado) {
		Tribunal tribunal = julgado.getTribunal();
		TribunalJulgadosVH tribunalSemestral = consultarTribunalSemestralVO(tribunal);
		if (tribunalSemestral == null) {
			tribunalSemestral = new TribunalJulgadosVH(tribunal);
			tribunais.add(tribunalSemestral);
		}
		tribunalSemestral.adicionarJulgado(julgado);
	}

	/**
	 * Matches on court id with equals. The argument's id is dereferenced, so a null id throws
	 * NullPointerException. A group is added only when no match is found, so at most one matches.
	 */
	private TribunalJulgadosVH consultarTribunalSemestralVO(Tribunal tribunal) {
		TribunalJulgadosVH retorno = null;
		for (TribunalJulgadosVH tribunalSemestralVO : tribunais) {
			if (tribunal.getId().equals(tribunalSemestralVO.getTribunal().getId())) {
				retorno = tribunalSemestralVO;
			}
		}
		return retorno;
	}

	@Override
	public int compareTo(CapituloJulgadosVH o) {
		// When either position is null the chapters compare as equal.
		if (getCapitulo().getPosicao() != null && o.getCapitulo().getPosicao() != null) {
			return getCapitulo().getPosicao().compareTo(o.getCapitulo().getPosicao());
		}
		return 0;
	}

}
