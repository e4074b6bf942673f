/*
 * Keeps the signed-in user's id, email, password, contract date and plan as one ORMLite row. Only
 * id, email and password have setters; the rest come from the login answer.
 */
package br.com.fenbelix.model;

import br.com.fenbelix.enums.PlanoEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signed-in user, as the login service answers it. UsuarioPreferenciasNegocio keeps a single
 * row, with id 1.
 */
@DatabaseTable(tableName = "usuario_preferencias")
public class UsuarioPreferencias implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, unique = true)
	private Integer id;

	/**
	 * idUsuario is the user's id on the server, distinct from id, which only names the row.
	 */
	@DatabaseField
	private Integer idUsuario;

	@DatabaseField
	private String email;

	@DatabaseField
	private String senha;

	/**
	 * "dd/MM/yyyy": the user is active while this date lies ahead.
	 */
	@DatabaseField
	private String dataContratacao;

	/**
	 * Read from JSON through PlanoEnumTypeAdapter.
	 */
	@DatabaseField
	private PlanoEnum plano;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdUsuario() {
		return idUsuario;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Returned as raw text, so whoever decides whether the user is active must parse it with the
	 * "dd/MM/yyyy" pattern.
	 */
	public String getDataContratacao() {
		return dataContratacao;
	}
}
