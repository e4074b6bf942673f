/*
 * Maps one row of the julgado table through ORMLite annotations. Text, media references, flags and
 * timestamps are plain columns, and BoletimSemanal, Capitulo and Tribunal are required foreign
 * objects. foreignAutoRefresh makes ORMLite query each linked table when a row loads, so those
 * objects arrive filled and not just with ids. The monthly and semester bulletin links are bare
 * Long ids, and the comment set is never stored, so readers resolve or fill those themselves.
 * Every member is a plain getter or setter.
 */
package br.com.fenbelix.model;

import br.com.fenbelix.enums.RepercussaoGeralEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Set;

@DatabaseTable(tableName = "julgado")
public class Julgado implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is not generated. With id = true the caller must set it before saving, and
	 * as an Integer it reads null on an unsaved object.
	 */
	@DatabaseField(id = true, unique = true)
	private Integer id;
	
	@DatabaseField
	private String audio;
	
	@DatabaseField
	private String comentario;
	
	/**
	 * This column is a primitive int, so it can never be null. The Boolean and Long columns can
	 * come back null and must be checked before unboxing.
	 */
	@DatabaseField
	private int qtdComentarios;
	
	@DatabaseField
	private Boolean importante;
	
	@DatabaseField
	private Boolean recursoRepetitivo;
	
	@DatabaseField
	private RepercussaoGeralEnum repercussaoGeralEnum;

	@DatabaseField
	private String resumo;
	
	@DatabaseField
	private String texto;
	
	@DatabaseField
	private String titulo;
	
	@DatabaseField
	private String video;
	
	/**
	 * canBeNull = false adds a NOT NULL constraint when ORMLite creates the table, so boletim,
	 * capitulo and tribunal must each be set before a save. Only the linked object's id is written
	 * to the column.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private BoletimSemanal boletim;
	
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private Capitulo capitulo;

	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private Tribunal tribunal;
	
	@DatabaseField
	private Boolean foiLido;
	
	@DatabaseField
	private Long data;
	
	@DatabaseField
	private Long dataAlteracaoAudio;
	
	@DatabaseField
	private Long dataAtualizacao;
	
	@DatabaseField
	private String numero;
	
	/**
	 * persisted = false keeps this set out of the table. It is null on every Julgado loaded from
	 * the database until setJulgadoComentarios is called.
	 */
	@DatabaseField(persisted = false)
	private Set<JulgadoComentario> julgadoComentarios;
	
	/**
	 * This is stored as a raw id under an explicit column name rather than as a foreign object, so
	 * it gets no auto-refresh and may be null. The same holds for idBoletimSemestral.
	 */
	@DatabaseField(columnName = "boletimMensal_id")
	private Long idBoletimMensal;
	
	@DatabaseField(columnName = "boletimSemestral_id")
	private Long idBoletimSemestral;
	

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public int getQtdComentarios() {
		return qtdComentarios;
	}

	public void setQtdComentarios(int qtdComentarios) {
		this.qtdComentarios = qtdComentarios;
	}

	public Boolean getImportante() {
		return importante;
	}

	public void setImportante(Boolean importante) {
		this.importante = importante;
	}

	public Boolean getRecursoRepetitivo() {
		return recursoRepetitivo;
	}

	public void setRecursoRepetitivo(Boolean recursorepetitivo) {
		this.recursoRepetitivo = recursorepetitivo;
	}
	
	public RepercussaoGeralEnum getRepercussaoGeralEnum() {
		return repercussaoGeralEnum;
	}

	public void setRepercussaoGeralEnum(RepercussaoGeralEnum repercussaoGeralEnum) {
		this.repercussaoGeralEnum = repercussaoGeralEnum;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public BoletimSemanal getBoletim() {
		return boletim;
	}

	public void setBoletim(BoletimSemanal boletim) {
		this.boletim = boletim;
	}

	public Capitulo getCapitulo() {
		return capitulo;
	}

	public void setCapitulo(Capitulo capitulo) {
		this.capitulo = capitulo;
	}

	public Tribunal getTribunal() {
		return tribunal;
	}

	public void setTribunal(Tribunal tribunal) {
		this.tribunal = tribunal;
	}

	public Boolean getFoiLido() {
		return foiLido;
	}

	public void setFoiLido(Boolean foiLido) {
		this.foiLido = foiLido;
	}

	public Long getData() {
		return data;
	}

	public void setData(Long data) {
		this.data = data;
	}

	public Long getDataAlteracaoAudio() {
		return dataAlteracaoAudio;
	}

	public void setDataAlteracaoAudio(Long dataAlteracaoAudio) {
		this.dataAlteracaoAudio = dataAlteracaoAudio;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public Set<JulgadoComentario> getJulgadoComentarios() {
		return julgadoComentarios;
	}

	public void setJulgadoComentarios(Set<JulgadoComentario> julgadoComentarios) {
		this.julgadoComentarios = julgadoComentarios;
	}

	public Long getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Long dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public Long getIdBoletimMensal() {
		return idBoletimMensal;
	}

	public void setIdBoletimMensal(Long idBoletimMensal) {
		this.idBoletimMensal = idBoletimMensal;
	}

	public Long getIdBoletimSemestral() {
		return idBoletimSemestral;
	}

	public void setIdBoletimSemestral(Long idBoletimSemestral) {
		this.idBoletimSemestral = idBoletimSemestral;
	}

	
}
