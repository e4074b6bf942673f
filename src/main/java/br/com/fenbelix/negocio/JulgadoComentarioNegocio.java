/*
 * Stores JulgadoComentario rows through an ORMLite DAO bound to a DatabaseHelper connection,
 * shared as one lazily created instance. Inserts first look for an existing row by id. Lookups by
 * id or by the owning Julgado print SQL errors and return null or an empty list.
 */
package br.com.fenbelix.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JulgadoComentarioNegocio extends BaseDaoImpl<JulgadoComentario, Integer>{

	private static JulgadoComentarioNegocio instance = null;
	private DatabaseHelper dh;
	
	public JulgadoComentarioNegocio(Context contexto) throws SQLException {
		super(JulgadoComentario.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}
	
	/**
	 * The first caller's Context builds the instance. If the constructor throws, the error is
	 * printed and null is returned, and since instance stays null the next call tries again.
	 */
	public static JulgadoComentarioNegocio getInstance(Context contexto){
		if (instance == null){
			try {
				instance = new JulgadoComentarioNegocio(contexto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public void incluirSeNaoExistir(JulgadoComentario comentario) {
		try {
			if(!jaExiste(comentario)){
				create(comentario);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the comments whose julgado_id column equals the given Julgado's id. On SQLException
	 * the empty list created first is returned.
	 */
	public List<JulgadoComentario> buscarTodos(Julgado julgado) {
		List<JulgadoComentario> comentarios = new ArrayList<JulgadoComentario>();
		try {
			QueryBuilder<JulgadoComentario, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("julgado_id", julgado.getId());
			PreparedQuery<JulgadoComentario> preparedQuery = queryBuilder.prepare();
			comentarios = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return comentarios;
	}
	
	/**
	 * Rows are created one by one with no transaction, and any whose id already exists is skipped.
	 * An SQLException stops the loop, and rows created before it stay saved.
	 */
	public void addList(List<JulgadoComentario> comentarios){
		try {
			for (JulgadoComentario comentario : comentarios) {
				if (jaExiste(comentario)){
					continue;
				}
				else{
					create(comentario);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void remover(JulgadoComentario comentario) {
		try {
			delete(comentario);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Existence is checked by id only. Because buscar returns null when the lookup fails, a failed
	 * lookup counts as not existing.
	 */
	public Boolean jaExiste(JulgadoComentario comentario) {
		JulgadoComentario jconcAux = buscar(comentario.getId());
		if (jconcAux != null)
			return true;
		else
			return false;
	}

	public BoletimSemanal buscarPalavraChave(String palavraChave) {
		return null;
	}
	
	public JulgadoComentario buscar(Integer id){
		JulgadoComentario comentario = null;
		try {
			comentario = queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return comentario;
	}
}
