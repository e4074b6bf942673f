/*
 * Holds one tribunal and the julgados added to it, in insertion order. ResumoDosJulgadosVH fills
 * it.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Tribunal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TribunalJulgadosVH implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private Tribunal tribunal;
	private List<Julgado> julgados;

	
	public TribunalJulgadosVH(Tribunal tribunal) {
		this.tribunal = tribunal;
		this.julgados = new ArrayList<Julgado>();
	}

	public Tribunal getTribunal() {
		return tribunal;
	}
	
	/**
	 * Returns the live internal list, so callers see later additions.
	 */
	public List<Julgado> getJulgados() {
		return julgados;
	}

	public void adicionarJulgado(Julgado julgado) {
		this.julgados.add(julgado);
	}
	
}
