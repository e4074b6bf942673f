/*
 * Maps the tipo_busca table through ORMLite, one row per key with a last-update value and nothing
 * beyond accessors.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tipo_busca")
public class TipoBusca implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is supplied by the caller rather than generated, and it is unique, so a second row
	 * with the same key cannot be inserted.
	 */
	@DatabaseField(id = true, unique = true)
	private Long idMateriaIdTribunal;
	
	@DatabaseField
	private Long dataUltimaAtualizacao;

	public Long getIdMateriaIdTribunal() {
		return idMateriaIdTribunal;
	}

	public void setIdMateriaIdTribunal(Long idMateriaIdTribunal) {
		this.idMateriaIdTribunal = idMateriaIdTribunal;
	}

	public Long getDataUltimaAtualizacao() {
		return dataUltimaAtualizacao;
	}

	public void setDataUltimaAtualizacao(Long dataUltimaAtualizacao) {
		this.dataUltimaAtualizacao = dataUltimaAtualizacao;
	}

}
