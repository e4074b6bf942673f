/*
 * Three status constants; getValor returns the constant's name, such as ATIVO.
 */
package br.com.fenbelix.model;

public enum StatusEnum {

	ATIVO, INATIVO, AGUARDANDO;

	public String getValor() {
		return this.toString();
	}

}
