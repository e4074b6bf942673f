/*
 * Holds the comment text, the judgment id and the user id. It has only setters, because it is
 * filled and then turned into JSON, never read back.
 */
package br.com.fenbelix.model;

/**
 * The body that TelaComentar posts, as JSON, to cadastrar-comentario.
 */
public class ComentarioJson {

	private String comentario;

	private Integer idJulgado;

	private String idUsuario;

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public void setIdJulgado(Integer idJulgado) {
		this.idJulgado = idJulgado;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
}
