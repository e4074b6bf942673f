/*
 * Declares three login operations that take login and senha strings, one also a plan; each body is
 * empty.
 */
package br.com.fenbelix.negocio;

public class LoginNegocio {
	
public void validarLogin(String loginNovo, String senhaNova){
		
	}
	
	public void executarLogin(String loginNovo, String senhaNova) {
	
	}
	
	public void executarLoginNovoPlano(String loginNovo, String senhaNova,  String plano) {
		
	}
	
	
}
