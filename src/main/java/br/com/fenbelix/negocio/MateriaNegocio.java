package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.model.Materia;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for Materia shared as one instance per process. It uses ORMLite for single rows and raw
 * SQLite statements for bulk inserts, both through its own DatabaseHelper.
 */
public class MateriaNegocio extends BaseDaoImpl<Materia, Integer>{

	private static MateriaNegocio instance;
	
	private MateriaNegocio(Context contexto) throws java.sql.SQLException {
		super(Materia.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		// Must come after setConnectionSource, because initialize needs the connection source to
		// set up the DAO.
		initialize();
	}
	
	private DatabaseHelper dh;

	/**
	 * Builds the instance on the first call only. Later calls return it and ignore the context
	 * they pass.
	 */
	public static MateriaNegocio getInstance(Context context) throws SQLException {
		if (instance != null) {
			return instance;
		} else {
			instance = new MateriaNegocio(context);
			return instance;
		}
	}
	
	/**
	 * Buscar todas as Materias do banco de dados.
	 * @return Lista de Materias.
	 */
	public List<Materia> buscarTodas() {
		// On a SQLException this empty list is returned and the error is only printed.
		List<Materia> mLista = new ArrayList<Materia>();

		try {
			mLista = queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mLista;
	}
	
	/**
	 * Inclui a Materia caso ela não exista no banco.
	 * @param materia Materia que será persistida.
	 */
	public void incluirSeNaoExistir(Materia materia){
		try {
			createIfNotExists(materia);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inclui uma lista de Materias.
	 * @param materias List de Materias que será persistida.
	 */
	public void incluirLista(List<Materia> materias){
		// The first failure ends the loop. Items already created stay, and the rest are skipped.
		try {
			for (Materia c: materias) {
				createIfNotExists(c);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Verificar se a Materia já existe no banco.
	 * @param materia Materia que será verificada.
	 * @return Se a Materia já existe no banco.
	 */
	public Boolean jaExiste(Materia materia){
		// Compares by id only. A null materia throws here.
		Materia t = buscar(materia.getId());
		return t != null;
		
	}
	
	/**
	 * Excluir Materia.
	 * @param materia Materia a ser excluída.
	 */
	public void excluir(Materia materia) {
		try {
			delete(materia);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buscar Materia por id.
	 * @param id
	 * @return Materia encontrada.
	 */
	public Materia buscar(Long id) {

		Materia materia = null;

		try {
			com.j256.ormlite.stmt.QueryBuilder<Materia, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("id", id);
			PreparedQuery<Materia> preparedQuery = queryBuilder.prepare();
			materia = queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return materia;
	}

	public void addList(List<Materia> materias) {

    	try {
    		String sql;
    		
        	// The whole batch runs in one transaction. Any exception skips
        	// setTransactionSuccessful, so endTransaction rolls every row back.
        	dh.getWritableDatabase().beginTransaction();
    			
    		// "or ignore" leaves an existing row with the same id unchanged instead of failing the
    		// batch.
    		sql = "Insert or ignore into materia (id, nome) values(?,?)";

    		SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);    	
    	    
        	for (Materia m: materias) {
        		insert.bindLong(1, m.getId());
        		insert.bindString(2, m.getNome());
        		insert.execute();
        		// Resets the parameters so nothing from this row carries into the next one.
        		insert.clearBindings();
    		}

    		dh.getWritableDatabase().setTransactionSuccessful();
    	}catch(Exception e){
    		Log.w("XML:", e);
    	}finally{
    		dh.getWritableDatabase().endTransaction();
    	}
	}
	
	 /**
	  * True when at least one Materia is stored. It loads every row to decide.
	  */
	 public Boolean materiasJaBaixadas() throws SQLException{
			List<Materia> materias = queryForAll();
	 		return materias != null && materias.size() > 0; 
	 	}
	
}
