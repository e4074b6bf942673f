/*
 * A comment row kept in julgado_comentario and linked to its Julgado. Its values arrive from the
 * service as JSON and are read only through the getters.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A comment on a judgment, as the comments service lists it.
 */
@DatabaseTable(tableName = "julgado_comentario")
public class JulgadoComentario implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, unique = true)
	private Integer id;

	/**
	 * Without foreignAutoRefresh, a loaded comment holds a Julgado with only its id filled.
	 */
	@DatabaseField(foreign = true)
	private Julgado julgado;

	@DatabaseField
	private String comentario;

	@DatabaseField
	private String nomeUsuario;

	@DatabaseField
	private String dataHora;

	public Integer getId() {
		return id;
	}

	public String getComentario() {
		return comentario;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	public String getDataHora() {
		return dataHora;
	}
}
