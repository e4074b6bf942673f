/*
 * A user row holding only an id and an email, both set from the database or from JSON since there
 * are no setters.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "usuario")
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, unique = true)
	private Integer id;

	@DatabaseField
	private String email;

	public Integer getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}
}
