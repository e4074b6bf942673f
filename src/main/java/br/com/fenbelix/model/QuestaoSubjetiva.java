/*
 * Maps a row of questao_subjetiva through ORMLite. It holds the statement and answer key as text,
 * optional foreign links to Materia, BoletimSemestral and Tribunal that are refreshed on load, and
 * an in-memory numero that is never stored.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "questao_subjetiva")
public class QuestaoSubjetiva implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is set by the caller, not generated. It is a Long here, while QuestaoObjetiva uses
	 * Integer, so the two kinds of id are different types.
	 */
	@DatabaseField(id = true, unique = true)
	private Long id;
	
	@DatabaseField
	private String enunciado;
	
	@DatabaseField
	private String gabarito;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Materia materia;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private BoletimSemestral boletimSemestral;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Tribunal tribunal;
	
	@DatabaseField
	private Long data;
	
	/**
	 * persisted = false, so the value is null after a load until setNumero is called.
	 */
	@DatabaseField(persisted = false)
	private Integer numero;

	public QuestaoSubjetiva() {
		super();
	}

	public QuestaoSubjetiva(Long id) {
		super();
		this.id = id;
	}
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Materia getMateria() {
		return materia;
	}

	public void setMateria(Materia materia) {
		this.materia = materia;
	}

	public BoletimSemestral getBoletimSemestral() {
		return boletimSemestral;
	}

	public void setBoletimSemestral(BoletimSemestral boletimSemestral) {
		this.boletimSemestral = boletimSemestral;
	}

	public Tribunal getTribunal() {
		return tribunal;
	}

	public void setTribunal(Tribunal tribunal) {
		this.tribunal = tribunal;
	}

	public String getEnunciado() {
		return enunciado;
	}

	public void setEnunciado(String enunciado) {
		this.enunciado = enunciado;
	}
	
	/**
	 * No column backs this getter and it returns null on every call. Code that handles both
	 * question kinds alike must expect null here.
	 */
	public String getEnunciadoSemHtml() {
		return null;
	}

	public String getGabarito() {
		return gabarito;
	}

	public void setGabarito(String gabarito) {
		this.gabarito = gabarito;
	}

	public Long getData() {
		return data;
	}

	public void setData(Long data) {
		this.data = data;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
}
