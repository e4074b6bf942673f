/*
 * Labels for repercussão geral states. fromString matches the constant name, such as
 * "NAO_RECONHECIDA", not the label, case-sensitively, and returns null when nothing matches.
 */
package br.com.fenbelix.enums;

public enum RepercussaoGeralEnum {

	NENHUMA(""),
	RECONHECIDA("Reconhecida"),
	NAO_RECONHECIDA("Não Reconhecida"),
	COM_DECIAO_DE_MERITO("Com Decisão de Mérito");
	
	private String nome;

	private RepercussaoGeralEnum(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return nome;
	}
	
	public static RepercussaoGeralEnum fromString(String valor){
		RepercussaoGeralEnum retorno = null;
		for (RepercussaoGeralEnum repercussaoGeral : RepercussaoGeralEnum.values()) {
			if(repercussaoGeral.toString().equals(valor)){
				retorno = repercussaoGeral;
			}
		}
		return retorno;
	}
}
