/*
 * A chapter row stored through ORMLite. Each chapter belongs to one Materia and has a position.
 * Apart from setMateria it has no setters, so its values come from the database or from JSON.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in capitulo; CapituloNegocio.addList inserts (id, materia_id, nome, posicao, semCapitulo)
 * directly.
 */
@DatabaseTable(tableName = "capitulo")
public class Capitulo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is not generated: it is the one the service sent, so saving the same id again names
	 * the same row.
	 */
	@DatabaseField(id = true, unique = true)
	private Long id;

	/**
	 * foreignAutoRefresh makes loading a chapter also load its Materia's columns, so
	 * getMateria().getNome() is filled and not just the id.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Materia materia;

	@DatabaseField
	private String nome;

	@DatabaseField
	private Integer posicao;

	@DatabaseField
	private Boolean semCapitulo;

	public Long getId() {
		return id;
	}

	public Materia getMateria() {
		return materia;
	}

	public void setMateria(Materia materia) {
		this.materia = materia;
	}

	public String getNome() {
		return nome;
	}

	public Integer getPosicao() {
		return posicao;
	}

	public Boolean getSemCapitulo() {
		return semCapitulo;
	}

	/**
	 * Texto mostrado no spinner de capítulos da busca avançada.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
