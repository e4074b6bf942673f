/*
 * Maps a row of questao_objetiva through ORMLite. The statement, alternatives and answer key are
 * text columns, and the optional foreign links to Materia, BoletimSemestral and Tribunal are
 * refreshed from their own tables on load.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "questao_objetiva")
public class QuestaoObjetiva implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, unique = true)
	private Integer id;
	
	@DatabaseField
	private String enunciado;
	
	@DatabaseField
	private String alternativas;
	
	@DatabaseField
	private String gabarito;
	
	/**
	 * canBeNull = true lets a question be saved with no subject, bulletin or court. In that case
	 * these getters return null.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Materia materia;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private BoletimSemestral boletimSemestral;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Tribunal tribunal;
	
	@DatabaseField
	private Long data;
	
	/**
	 * This is set independently of enunciado, and nothing here derives one from the other, so
	 * whoever changes the statement must update both.
	 */
	@DatabaseField
	private String enunciadoSemHtml;
	
	/**
	 * This field is not persisted, so it is null after a load and holds only a value assigned in
	 * memory through setNumero.
	 */
	@DatabaseField(persisted = false)
	private Integer numero;

	/**
	 * ORMLite uses this no-argument constructor to build loaded rows.
	 */
	public QuestaoObjetiva() {
		super();
	}

	/**
	 * Sets only the key and leaves every other field null.
	 */
	public QuestaoObjetiva(Integer id) {
		super();
		this.id = id;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getEnunciado() {
		return enunciado;
	}

	public void setEnunciado(String enunciado) {
		this.enunciado = enunciado;
	}

	public String getAlternativas() {
		return alternativas;
	}

	public void setAlternativas(String alternativas) {
		this.alternativas = alternativas;
	}

	public String getGabarito() {
		return gabarito;
	}

	public void setGabarito(String gabarito) {
		this.gabarito = gabarito;
	}

	public Integer getNumero() {
		return numero;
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

	public Long getData() {
		return data;
	}

	public void setData(Long data) {
		this.data = data;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	

	public String getEnunciadoSemHtml() {
		return enunciadoSemHtml;
	}

	public void setEnunciadoSemHtml(String enunciadoSemHtml) {
		this.enunciadoSemHtml = enunciadoSemHtml;
	}

}
