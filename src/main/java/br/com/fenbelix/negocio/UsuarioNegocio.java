/*
 * ORMLite DAO for Usuario rows, reached through the shared instance from getInstance. Each wrapper
 * catches SQLException and only prints it, so a failed write returns silently and a failed read
 * yields an empty list or null.
 */
package br.com.fenbelix.negocio;

import android.content.Context;

import br.com.fenbelix.model.Usuario;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsuarioNegocio extends BaseDaoImpl<Usuario, Integer> {

	private static UsuarioNegocio instance = null;
	private DatabaseHelper dh = null;

	/**
	 * setConnectionSource must come before initialize(), which builds the table info for Usuario
	 * from that connection.
	 */
	public UsuarioNegocio(Context contexto) throws SQLException {
		super(Usuario.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}

	/**
	 * Keeps the instance built from the first successful call's Context. Returns null if
	 * construction throws, and the next call then tries again.
	 */
	public static UsuarioNegocio getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new UsuarioNegocio(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return instance;
		}
		return instance;
	}

	public void incluirSeNaoExistir(Usuario usuario) {
		try {
			this.createIfNotExists(usuario);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void atualizar(Usuario usuario) {
		try {
			this.update(usuario);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the argument's email is used as the filter; the list is empty when nothing matches.
	 */
	public List<Usuario> buscarPorEmail(Usuario usuario) {
		List<Usuario> usuarios = new ArrayList<Usuario>();
		try {
			QueryBuilder<Usuario, Integer> queryBuilder = this.queryBuilder();

			queryBuilder.where().eq("email", usuario.getEmail());

			PreparedQuery<Usuario> preparedQuery = queryBuilder.prepare();
			usuarios = this.query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return usuarios;
	}

	/**
	 * An exception stops the loop, so the items after the failing one are not inserted.
	 */
	public void addList(List<Usuario> usuarios) {
		try {
			for (Usuario usuario : usuarios) {
				this.createIfNotExists(usuario);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void remover(Usuario usuario) {
		try {
			this.delete(usuario);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * null both when no row has this id and when the query fails.
	 */
	public Usuario buscar(Integer id) {
		try {
			return this.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
