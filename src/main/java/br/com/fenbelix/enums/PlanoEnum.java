/*
 * Subscription plans, each with a display name and a price string, where the declaration order
 * doubles as a ranking. acessoPermitido compares plans by that rank, and calcularDataFinal maps a
 * start date to an end date per plan.
 */
package br.com.fenbelix.enums;

import br.com.fenbelix.util.Uteis;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Ordinals run from GRATUITO (0) to ANUAL (3), so inserting or reordering constants changes which
 * plans pass acessoPermitido.
 */
public enum PlanoEnum {

	GRATUITO("Gratuito", "0"),
	MENSAL("Mensal", "10,00"),
	SEMESTRAL("Semestral", "55,00"),
	ANUAL("Anual", "99,99");
	
	public static final String PLANOENUM_SESSAO = "planoEnumSessao";
	
	private String nome;
	private String preco;
	
	private PlanoEnum(String nome, String preco) {
		this.nome = nome;
		this.preco = preco;
	}

	public String getNome() {
		return nome;
	}
	
	public String getPreco() {
		return preco;
	}
	
	public BigDecimal getPrecoBigDecimal(){
		return Uteis.converterBigDecimal(preco);
	}
	
	public String getNomeCompleto(){
		return "Plano " + nome;
	}

	@Override
	public String toString() {
		return nome;
	}
	
	/**
	 * True when this plan ranks at or above the required one. For example, SEMESTRAL (2) against
	 * MENSAL (1) passes, while GRATUITO (0) against MENSAL fails; a null argument throws
	 * NullPointerException.
	 */
	public Boolean acessoPermitido(PlanoEnum planoEnum){
		Boolean acessoPermitido = false;
		if(ordinal()>=planoEnum.ordinal()){
			acessoPermitido = true;
		}
		return acessoPermitido;
	}
	
	/**
	 * Matches nome ignoring case; a null or unknown text returns null.
	 */
	public static PlanoEnum fromString(String plano){
		PlanoEnum planoEnum = null;
		for (PlanoEnum p : PlanoEnum.values()) {
			if(p.getNome().equalsIgnoreCase(plano)){
				planoEnum = p;
			}
		}
		return planoEnum;
	}
	
	public Date calcularDataFinal(Date data){
		Date dataFinal = null;
		if(equals(PlanoEnum.MENSAL)){
			dataFinal = Uteis.acrescentar(data,Calendar.MONTH,1);
		} else if(equals(PlanoEnum.SEMESTRAL)){
			dataFinal = Uteis.acrescentar(data,Calendar.MONTH,6);
		} else if(equals(PlanoEnum.ANUAL)){
			dataFinal = Uteis.acrescentar(data,Calendar.YEAR,1);
		} else if(equals(PlanoEnum.GRATUITO)){
			dataFinal = Uteis.acrescentar(data,Calendar.YEAR,5);
		}
		return dataFinal;
	}
	
	public static PlanoEnum[] planosPagos(){
		PlanoEnum[] planosEnum = {MENSAL,SEMESTRAL,ANUAL};
		return planosEnum;
	}

}
