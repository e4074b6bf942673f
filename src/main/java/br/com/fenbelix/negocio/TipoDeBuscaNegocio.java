package br.com.fenbelix.negocio;

import android.content.Context;

import br.com.fenbelix.model.TipoBusca;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classe com responsabilidade de abstrair a lógica de negócio utilizada na manipulação da classe TipoBusca.
 */
public class TipoDeBuscaNegocio extends BaseDaoImpl<TipoBusca, Integer>{

	private static TipoDeBuscaNegocio instance;
	
	private TipoDeBuscaNegocio(Context contexto) throws java.sql.SQLException {
		super(TipoBusca.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}
	
	private DatabaseHelper dh;

	/**
	 * Created on the first call only. Later calls return it and ignore their context.
	 */
	public static TipoDeBuscaNegocio getInstance(Context context) throws SQLException {
		if (instance != null) {
			return instance;
		} else {
			instance = new TipoDeBuscaNegocio(context);
			return instance;
		}
	}
	
	/**
	 * Buscar todas as TipoBusca do banco de dados.
	 * @return Lista de TipoBusca.
	 */
	public List<TipoBusca> buscarTodos() {
		List<TipoBusca> tLista = new ArrayList<TipoBusca>();

		try {
			tLista = queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tLista;
	}
	
	/**
	 * Inclui a TipoBusca ou a atualiza caso ela já exista no banco.
	 * @param tipoBusca TipoBusca que será persistida.
	 */
	public void incluirOuAtualizar(TipoBusca tipoBusca){
		try {
			// Inserts when the id has no row, otherwise updates that row.
			createOrUpdate(tipoBusca);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up by idMateriaIdTribunal, the same key buscar filters on.
	 */
	public Boolean jaExiste(TipoBusca tipoBusca){
		TipoBusca t = buscar(tipoBusca.getIdMateriaIdTribunal());
		return t != null;
	}
	
	public Boolean jaExiste(Long idBusca){
		TipoBusca t = buscar(idBusca);
		return t != null;
	}
	
	/**
	 * Excluir TipoBusca.
	 * @param tipoBusca TipoBusca a ser excluída.
	 */
	public void remover(TipoBusca tipoBusca) {
		try {
			delete(tipoBusca);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buscar TipoBusca por id.
	 * @param id
	 * @return TipoBusca encontrado.
	 */
	public TipoBusca buscar(Long id) {

		TipoBusca tipoBusca = null;

		try {
			com.j256.ormlite.stmt.QueryBuilder<TipoBusca, Integer> queryBuilder = queryBuilder();
			// The filter column is idMateriaIdTribunal, not a separate id column.
			queryBuilder.where().eq("idMateriaIdTribunal", id);
			PreparedQuery<TipoBusca> preparedQuery = queryBuilder.prepare();
			tipoBusca = queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tipoBusca;
	}
	
	/**
	 * Indica se deve buscar no servidor: sem registro local ou com
	 * a última atualização há pelo menos um dia.
	 */
	public Boolean isBuscarServer(TipoBusca tb){
		TipoBusca busca = null;
		// A null tb skips the lookup and is treated as needing the server.
		if(tb != null)
			busca = this.buscar(tb.getIdMateriaIdTribunal());
		
		Boolean b;
		if(busca == null || tb == null){
			b = true;
		}else{
			Date dataHoje = new Date();
			// Must be epoch milliseconds to compare with getTime.
			long inicio = busca.getDataUltimaAtualizacao();  
			long fim = dataHoje.getTime();  
			// Whole days by integer division. For example, 86,399,999 ms gives 0 and so false,
			// while 90,000,000 ms gives 1 and so true. A future stored date gives a negative
			// value, which also means false.
			int diferenca = (int) ((fim-inicio) / (1000 * 60 * 60 * 24));
			b = diferenca > 0;
		}
		return b;
	}
}
