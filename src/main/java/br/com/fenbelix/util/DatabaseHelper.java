/*
 * Opens the app's SQLite database through ORMLite and defines its schema. onCreate builds one
 * table per entity on first open. onUpgrade drops them all and rebuilds them when the stored
 * version is lower than databaseVersion. The DAO classes pass its connection source into
 * BaseDaoImpl before calling initialize.
 */
package br.com.fenbelix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.model.Usuario;
import br.com.fenbelix.model.UsuarioPreferencias;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * SQLite helper for fenbelix.db through ORMLite. Each DAO constructor creates its own instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String databaseName = "fenbelix.db"; // banco PADRAO
	/**
	 * Raising this number makes Android call onUpgrade on the next open, which drops every table,
	 * so all stored rows are lost.
	 */
	private static final int databaseVersion = 1; // versao PADRAO

	public DatabaseHelper(Context context) {
		// The null argument selects SQLite's default cursor factory.
		super(context, databaseName, null, databaseVersion);
		new DatabaseConfigUtil();
	}

	@Override
	public void onCreate(SQLiteDatabase sd, ConnectionSource cs) {
		// Tables are created in sequence inside one try, so if one createTable throws, the
		// remaining tables are not created and the error is only printed.
		try {
			TableUtils.createTable(cs, Usuario.class);
			TableUtils.createTable(cs, Materia.class);
			TableUtils.createTable(cs, UsuarioPreferencias.class);
			TableUtils.createTable(cs, QuestaoObjetiva.class);

			TableUtils.createTable(cs, BoletimSemestral.class);
			TableUtils.createTable(cs, BoletimSemanal.class);
			TableUtils.createTable(cs, BoletimMensal.class);

			TableUtils.createTable(cs, Tribunal.class);
			TableUtils.createTable(cs, Capitulo.class);
			
			TableUtils.createTable(cs, Julgado.class);
			TableUtils.createTable(cs, JulgadoComentario.class);
			TableUtils.createTable(cs, QuestaoSubjetiva.class);
			TableUtils.createTable(cs, TipoBusca.class);
			TableUtils.createTable(cs, AppProperties.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sd, ConnectionSource cs, int oldVersion, int newVersion) {
		try {

			// The true flag makes each drop ignore errors, such as a table that does not exist
			// yet, so every drop is attempted before the schema is rebuilt.
			TableUtils.dropTable(cs, Usuario.class, true);
			TableUtils.dropTable(cs, BoletimSemanal.class, true);
			TableUtils.dropTable(cs, BoletimMensal.class, true);
			TableUtils.dropTable(cs, BoletimSemestral.class, true);
			TableUtils.dropTable(cs, Materia.class, true);
			TableUtils.dropTable(cs, Tribunal.class, true);
			TableUtils.dropTable(cs, Capitulo.class, true);
			TableUtils.dropTable(cs, Julgado.class, true);
			TableUtils.dropTable(cs, JulgadoComentario.class, true);
			TableUtils.dropTable(cs, UsuarioPreferencias.class, true);
			TableUtils.dropTable(cs, QuestaoObjetiva.class, true);
			TableUtils.dropTable(cs, QuestaoSubjetiva.class, true);
			TableUtils.dropTable(cs, TipoBusca.class, true);
			TableUtils.dropTable(cs, AppProperties.class, true);
			// Rebuilds with the same table list as a first install; no rows are carried over.
			onCreate(sd, cs);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void close() {
		super.close();
	}

}
