/*
 * A subject row holding the service's id and a name. Chapters point to it, and its name is the
 * label that search lists show.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in materia; MateriaNegocio.addList inserts (id, nome) directly.
 */
@DatabaseTable(tableName = "materia")
public class Materia implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the service's own, and no value is generated when a row is created.
	 */
	@DatabaseField(id = true, unique = true)
	private Long id;

	@DatabaseField
	private String nome;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Texto mostrado nos spinners de busca.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
