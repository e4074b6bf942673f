package br.com.fenbelix.boletim.negocio;

/**
 * View Helper dos tribunais.
 */
public class TribunalVH {
	
}
