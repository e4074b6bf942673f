package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for Tribunal, kept as one shared instance. Single rows go through ORMLite, and bulk inserts
 * use raw SQLite statements on its own DatabaseHelper.
 */
public class TribunalNegocio extends BaseDaoImpl<Tribunal, Integer>{

	private static TribunalNegocio instance;
	
	private TribunalNegocio(Context contexto) throws java.sql.SQLException {
		super(Tribunal.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		// Needs the connection source already set, so it stays after setConnectionSource.
		initialize();
	}
	
	private DatabaseHelper dh;

	/**
	 * Builds the instance on first use. Later calls return it regardless of the context passed.
	 */
	public static TribunalNegocio getInstance(Context context) throws SQLException {
		if (instance != null) {
			return instance;
		} else {
			instance = new TribunalNegocio(context);
			return instance;
		}
	}
	
	/**
	 * Buscar todas os Tribunais do banco de dados.
	 * @return Lista de Tribunal.
	 */
	public List<Tribunal> buscarTodos() {
		List<Tribunal> tLista = new ArrayList<Tribunal>();

		try {
			tLista = queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tLista;
	}
	
	
	/**
	 * Inclui uma lista de Tribunais.
	 * @param tribunais Lista de Tribunais que será persistida.
	 */
	public void incluir(List<Tribunal> tribunais){
		// Stops at the first failure. Tribunais created before it stay, and later ones are not
		// attempted.
		try {
			for (Tribunal c: tribunais) {
				create(c);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Inclui um tribunal caso ele não exista no banco.
	 * @param tribunal Tribunal que será persistido.
	 */
	public void incluirSeNaoExistir(Tribunal tribunal){
		try {
			createIfNotExists(tribunal);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Verificar se o Tribunal já existe no banco.
	 * @param tribunal Tribunal que será verificado.
	 * @return Se o Tribunal já existe no banco.
	 */
	public Boolean jaExiste(Tribunal tribunal){
		// Checks by id only. A null tribunal throws.
		Tribunal t = buscar(tribunal.getId());
		return t != null;
	}
	
	/**
	 * Excluir Tribunal.
	 * @param tribunal Tribunal a ser excluído.
	 */
	public void removerTribunal(Tribunal tribunal) {
		try {
			delete(tribunal);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buscar Tribunal por id.
	 * @param id
	 * @return Tribunal encontrado.
	 */
	public Tribunal buscar(Long id) {

		Tribunal tribunal = null;

		try {
			com.j256.ormlite.stmt.QueryBuilder<Tribunal, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("id", id);
			PreparedQuery<Tribunal> preparedQuery = queryBuilder.prepare();
			tribunal = queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tribunal;
	}

	public void addList(List<Tribunal> tribunais) {
    	SQLiteStatement insert = null;
    	try {
    		String sql;
    		
        	// One transaction for the whole list. An exception leaves it unmarked, so
        	// endTransaction rolls back every row.
        	dh.getWritableDatabase().beginTransaction();
    			
    		// An existing id keeps its current row, and the new one is silently ignored.
    		sql = "Insert or ignore into tribunal (id, posicao,nome, sigla) values(?,?,?,?)";

    		insert = dh.getWritableDatabase().compileStatement(sql);    	
    	    
        	for (Tribunal t: tribunais) {
        		insert.bindLong(1, t.getId());
        		// A null posicao, nome or sigla throws here and rolls back the batch.
        		insert.bindLong(2, t.getPosicao());
        		insert.bindString(3, t.getNome());
        		insert.bindString(4, t.getSigla());
        		insert.execute();
        		// Clears parameters so values never leak between rows.
        		insert.clearBindings();
    		}

    		dh.getWritableDatabase().setTransactionSuccessful();
    	}catch(Exception e){
    		Log.w("XML:", e);
    	}finally{
    		if (insert != null)
    			insert.close();
    		dh.getWritableDatabase().endTransaction();
    	}
	}
	
	 /**
	  * True when any Tribunal is stored. It loads all rows to check.
	  */
	 public Boolean tribunaisJaBaixadas() throws SQLException{
			List<Tribunal> tribunais = queryForAll();
	 		return tribunais != null && tribunais.size() > 0; 
	 	}
	
}
