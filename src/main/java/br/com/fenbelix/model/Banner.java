/*
 * Plain holder pairing a Date named arquivo with an Integer posicao; it has no ORMLite
 * annotations, so it maps to no table.
 */
package br.com.fenbelix.model;

import java.util.Date;

public class Banner {

	
	private Date arquivo;
	private Integer posicao;

	public Date getArquivo() {
		return arquivo;
	}

	public void setArquivo(Date arquivo) {
		this.arquivo = arquivo;
	}

	public Integer getPosicao() {
		return posicao;
	}

	public void setPosicao(Integer posicao) {
		this.posicao = posicao;
	}

	
}
