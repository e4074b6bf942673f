package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite entity for the boletim_semestral table, with the same period, count, status and date
 * columns as the monthly and weekly bulletins plus a julgadosJaBaixados flag. It also carries
 * three in-memory lists (objective questions, subjective questions and julgados) marked persisted
 * = false, so ORMLite neither writes nor reads them. After a query these lists are null until
 * other code fills them through the setters.
 */
@DatabaseTable(tableName = "boletim_semestral")
public class BoletimSemestral implements Serializable  {

	/**
	 * Fixed version number; changing it makes previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Caller-assigned primary key: id = true, not generatedId, so the database does not create it.
	 */
	@DatabaseField(id = true,unique = true)
	private Long id;

	@DatabaseField
	private String nome;

	@DatabaseField
	private Long dataCadastro;

	@DatabaseField
	private Long dataInicial;

	@DatabaseField
	private Long dataFinal;

	@DatabaseField
	private Integer qtdJulgados;

	@DatabaseField
	private Integer qtdComentarios;

	/**
	 * Stored by ORMLite as the constant name by default, so renaming a StatusEnum constant breaks
	 * reading older rows.
	 */
	@DatabaseField
	private StatusEnum statusEnum;

	/**
	 * Not a column. Because the class is Serializable, these lists travel with it, so their
	 * element types and list implementation must be serializable or writing the object throws
	 * NotSerializableException.
	 */
	@DatabaseField(persisted = false)
	private List<QuestaoObjetiva> questoesObjetivas;

	@DatabaseField(persisted = false)
	private List<QuestaoSubjetiva> questoesSubjetivas;

	/**
	 * Like the question lists, this is filled only in memory and is lost when the row is saved and
	 * reloaded.
	 */
	@DatabaseField(persisted = false)
	private List<Julgado> julgados;

	@DatabaseField
	private Long dataAtivado;

	@DatabaseField
	private Long dataAtualizacao;

	/**
	 * Boolean wrapper with three states: null when never set or absent in a row, besides true and
	 * false. Unboxing a null value into a boolean throws NullPointerException.
	 */
	@DatabaseField
	private Boolean julgadosJaBaixados;

	@DatabaseField
	private String descricao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDataAtivado() {
		return dataAtivado;
	}

	public void setDataAtivado(Long dataAtivado) {
		this.dataAtivado = dataAtivado;
	}

	public Long getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Long dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public Long getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Long dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Long getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Long dataInicial) {
		this.dataInicial = dataInicial;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getQtdComentarios() {
		return qtdComentarios;
	}

	public void setQtdComentarios(Integer qtdComentarios) {
		this.qtdComentarios = qtdComentarios;
	}

	public Integer getQtdJulgados() {
		return qtdJulgados;
	}

	public void setQtdJulgados(Integer qtdJulgados) {
		this.qtdJulgados = qtdJulgados;
	}

	public StatusEnum getStatusEnum() {
		return statusEnum;
	}

	public void setStatusEnum(StatusEnum statusEnum) {
		this.statusEnum = statusEnum;
	}

	public List<QuestaoObjetiva> getQuestoesObjetivas() {
		return questoesObjetivas;
	}

	public void setQuestoesObjetivas(List<QuestaoObjetiva> questoesObjetivas) {
		this.questoesObjetivas = questoesObjetivas;
	}

	public List<QuestaoSubjetiva> getQuestoesSubjetivas() {
		return questoesSubjetivas;
	}

	public void setQuestoesSubjetivas(List<QuestaoSubjetiva> questoesSubjetivas) {
		this.questoesSubjetivas = questoesSubjetivas;
	}

	public List<Julgado> getJulgados() {
		return julgados;
	}

	public void setJulgados(List<Julgado> julgados) {
		this.julgados = julgados;
	}

	public Long getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Long dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public Boolean getJulgadosJaBaixados() {
		return julgadosJaBaixados;
	}

	public void setJulgadosJaBaixados(Boolean julgadosJaBaixados) {
		this.julgadosJaBaixados = julgadosJaBaixados;
	}

}
