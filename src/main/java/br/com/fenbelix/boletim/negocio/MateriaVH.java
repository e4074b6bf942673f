/*
 * One display bucket: a name (subject plus court acronym in the bulletin views) and the judgments
 * added to it in order. Buckets are sortable by name.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.util.Uteis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento das materias em listas com anexos.
 * </pre>
 *
 */
public class MateriaVH implements Serializable, Comparable<MateriaVH> {

	private static final long serialVersionUID = 1L;

	private String nome;

	private List<Julgado> julgados;

	/**
	 * Contrutor padrão
	 *
	 * @param nome
	 */
	public MateriaVH(String nome) {
		this.nome = nome;
		this.julgados = new ArrayList<Julgado>();
	}

	public String getNome() {
		return nome;
	}

	public List<Julgado> getJulgados() {
		return julgados;
	}

	public void adicionarJulgado(Julgado julgado) {
		julgados.add(julgado);
	}

	@Override
	public int compareTo(MateriaVH o) {
		// Names are compared with String.compareTo only when Uteis.ehNuloOuVazio returns false for
		// the pair; otherwise the buckets compare as equal.
		if (!Uteis.ehNuloOuVazio(nome, o.getNome())) {
			return getNome().compareTo(o.getNome());
		}
		return 0;
	}

}
