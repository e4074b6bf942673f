/*
 * ORMLite DAO for UsuarioPreferencias, shared through getInstance, with each instance opening its
 * own DatabaseHelper. Saving forces id 1, so the table holds a single stored-preferences row that
 * buscarUnicoUsuarioSessao reads back. SQLException is caught and printed in each method, and
 * reads then return an empty list or null.
 */
package br.com.fenbelix.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.UsuarioPreferencias;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsuarioPreferenciasNegocio extends
		BaseDaoImpl<UsuarioPreferencias, Integer> {

	private static UsuarioPreferenciasNegocio instance = null;
	private DatabaseHelper dh = null;

	public UsuarioPreferenciasNegocio(Context contexto) throws SQLException {
		super(UsuarioPreferencias.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}

	public static UsuarioPreferenciasNegocio getInstance(Context context) {
		if (instance == null) {
			try {
				instance = new UsuarioPreferenciasNegocio(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			return instance;
		}
		return instance;
	}

	/**
	 * Setting id 1 before createOrUpdate makes every save overwrite the same row; the caller's
	 * object is changed as well.
	 */
	public void incluirOuAtualizar(UsuarioPreferencias usuarioPreferencias) {
		try {
			usuarioPreferencias.setId(1);
			this.createOrUpdate(usuarioPreferencias);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters the julgado_id column by the argument's own id.
	 */
	public List<UsuarioPreferencias> buscarTodos(
			UsuarioPreferencias usuarioPreferencias) {
		List<UsuarioPreferencias> preferencias = new ArrayList<UsuarioPreferencias>();
		try {
			QueryBuilder<UsuarioPreferencias, Integer> queryBuilder = this
					.queryBuilder();

			queryBuilder.where().eq("julgado_id", usuarioPreferencias.getId());

			PreparedQuery<UsuarioPreferencias> preparedQuery = queryBuilder
					.prepare();
			preferencias = this.query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return preferencias;
	}

	public UsuarioPreferencias buscarUnicoUsuarioSessao(){
		UsuarioPreferencias usuarioPreferencias = null;
		try {
			usuarioPreferencias = this.queryForId(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return usuarioPreferencias;
	}	
	
	/**
	 * The query matches the idUsuario column against the argument's getId(), not its
	 * getIdUsuario(). Of the rows returned, the last one whose idUsuario equals that id is kept;
	 * the result is null when none matches or the query fails.
	 */
	public UsuarioPreferencias buscarPeloUsuario(UsuarioPreferencias usuario) {
		List<UsuarioPreferencias> preferencias = new ArrayList<UsuarioPreferencias>();
		UsuarioPreferencias usuarioPreferencias = null;
		try {
			QueryBuilder<UsuarioPreferencias, Integer> queryBuilder = this
					.queryBuilder();

			queryBuilder.where().eq("idUsuario", usuario.getId());

			PreparedQuery<UsuarioPreferencias> preparedQuery = queryBuilder
					.prepare();
			preferencias = this.query(preparedQuery);

			for (UsuarioPreferencias u : preferencias) {
				if (u.getIdUsuario() == usuario.getId()) {
					usuarioPreferencias = u;
				}
			}
			return usuarioPreferencias;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stops at the first item for which jaExiste is true: that item and all after it are skipped,
	 * while earlier ones are already created. For example, with [a, b, c] where b exists, only a
	 * is inserted.
	 */
	public void addList(List<UsuarioPreferencias> usuarioPreferenciasList) {
		try {
			for (UsuarioPreferencias usuarioPreferencias : usuarioPreferenciasList) {
				if (this.jaExiste(usuarioPreferencias)) {
					return;
				} else {
					this.create(usuarioPreferencias);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void remover(UsuarioPreferencias usuarioPreferencias) {
		try {
			this.delete(usuarioPreferencias);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when buscarPeloUsuario finds a row, so existence is judged by the argument's id
	 * against the idUsuario column.
	 */
	public Boolean jaExiste(UsuarioPreferencias usuarioPreferencias) {

		UsuarioPreferencias uPreferencias = this
				.buscarPeloUsuario(usuarioPreferencias);

		if (uPreferencias != null) {
			return true;
		} else {
			return false;
		}

	}

	public BoletimSemanal buscarPalavraChave(String palavraChave) {
		return null;
	}

	public UsuarioPreferencias buscar(Integer id) {
		try {
			return this.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void atualizar(UsuarioPreferencias c) {
		try {
			this.update(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
