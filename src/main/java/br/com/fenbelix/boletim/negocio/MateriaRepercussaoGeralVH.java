package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento das materias das repercussões geral em listas com anexos.
 * </pre>
 *
 */
public class MateriaRepercussaoGeralVH implements Serializable {

	/**
	 * Holds one materia's julgados for the general repercussion section.
	 */
	private static final long serialVersionUID = 1L;

	private Materia materia;

	private List<Julgado> julgados;

	/**
	 * Contrutor padrão
	 *
	 * @param materia
	 */
	public MateriaRepercussaoGeralVH(Materia materia) {
		this.materia = materia;
		this.julgados = new ArrayList<Julgado>();
	}

	public Materia getMateria() {
		return materia;
	}

	public List<Julgado> getJulgados() {
		return julgados;
	}

	/**
	 * Appends in call order and keeps duplicates.
	 */
	public void adicionarJulgado(Julgado julgado) {
		julgados.add(julgado);
	}

}
