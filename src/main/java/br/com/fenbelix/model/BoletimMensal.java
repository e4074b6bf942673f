/*
 * ORMLite entity for the boletim_mensal table that describes one monthly bulletin: name,
 * description, period bounds, counts of julgados and comments, a status, and Long moments for
 * registration, activation and last update. It has the same columns as BoletimSemanal under a
 * different table. It is Serializable with a fixed serialVersionUID and holds no logic beyond
 * accessors.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "boletim_mensal")
public class BoletimMensal implements Serializable  {

	/**
	 * Kept fixed so serialized copies stay readable after compatible field changes; changing it
	 * makes older copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is supplied by the caller: id = true, unlike generatedId, leaves value
	 * creation to the code that saves the bulletin.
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
	 * By default ORMLite stores an enum by its constant name, so renaming a StatusEnum constant
	 * stops existing rows from loading.
	 */
	@DatabaseField
	private StatusEnum statusEnum;

	/**
	 * Long wrapper: null until set or when the column is empty.
	 */
	@DatabaseField
	private Long dataAtivado;

	@DatabaseField
	private Long dataAtualizacao;

	@DatabaseField
	private String descricao;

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

	public StatusEnum getStatusEnum() {
		return statusEnum;
	}

	public void setStatusEnum(StatusEnum statusEnum) {
		this.statusEnum = statusEnum;
	}

	public Long getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Long dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}


	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
