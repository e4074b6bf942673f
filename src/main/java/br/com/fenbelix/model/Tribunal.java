/*
 * A court row holding the service's id, an ordering number, the full name and the abbreviation.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in tribunal; TribunalNegocio.addList inserts (id, posicao, nome, sigla) directly.
 */
@DatabaseTable(tableName = "tribunal")
public class Tribunal implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, unique = true)
	private Long id;

	/**
	 * posicao is stored as given, and nothing in this class sorts by it.
	 */
	@DatabaseField
	private Integer posicao;

	@DatabaseField
	private String nome;

	@DatabaseField
	private String sigla;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getPosicao() {
		return posicao;
	}

	public String getNome() {
		return nome;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	/**
	 * Texto mostrado nos spinners de busca.
	 */
	@Override
	public String toString() {
		// Unlike Materia and Capitulo, the label is the abbreviation rather than nome, so a null
		// sigla gives a null label.
		return sigla;
	}
}
