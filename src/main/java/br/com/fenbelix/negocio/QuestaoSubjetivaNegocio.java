/*
 * Stores and reads subjective questions: lookups use ORMLite query builders, and addList bulk
 * loads rows through one compiled seven-column SQLite INSERT inside a transaction. getInstance
 * creates the shared instance and fetches the materia and tribunal singletons that addList calls
 * first. Unlike the other methods, which print and swallow SQLException, addList reports a failed
 * batch by throwing SQLException after it rolls back.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestaoSubjetivaNegocio extends BaseDaoImpl<QuestaoSubjetiva, Integer>{

	/**
	 * Set only when construction succeeds; every later call returns it whatever Context it passes.
	 */
	private static QuestaoSubjetivaNegocio instance;
	
	public QuestaoSubjetivaNegocio(Context contexto) throws java.sql.SQLException {
		super(QuestaoSubjetiva.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}

	//Outros daos para realizar indexacao dentro do daoBase
	private static TribunalNegocio tribunalNegocio;
	/**
	 * Filled only in getInstance, which must run before addList uses them.
	 */
	private static MateriaNegocio materiaNegocio;
    
	private DatabaseHelper dh;

	/**
	 * A failing constructor leaves instance null, so this returns null and the next call retries.
	 */
	public static QuestaoSubjetivaNegocio getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			try {
				instance = new QuestaoSubjetivaNegocio(context);
				materiaNegocio = MateriaNegocio.getInstance(context);
				tribunalNegocio = TribunalNegocio.getInstance(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return instance;
		}
	}
	
	public void incluirSeNaoExistir(QuestaoSubjetiva questao){
		try {
			createIfNotExists(questao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public Boolean jaExiste(QuestaoSubjetiva questaoSubjetiva){
		QuestaoSubjetiva bs = buscar(questaoSubjetiva);
		return bs != null;
		
	}
	
	public List<QuestaoSubjetiva> buscarTodasDoSemestre(BoletimSemestral boletim) {
		List<QuestaoSubjetiva> bsLista = new ArrayList<QuestaoSubjetiva>();
		try {
			
			com.j256.ormlite.stmt.QueryBuilder<QuestaoSubjetiva, Integer> queryBuilder = queryBuilder();
			// Ascending id order; if the query fails, the empty list above is returned, never
			// null.
			queryBuilder.orderBy("id", true);
			queryBuilder.where().eq("boletimSemestral_id", boletim.getId());
			PreparedQuery<QuestaoSubjetiva> preparedQuery = queryBuilder.prepare(); 
			bsLista = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return bsLista;
	}
	/**
	 * Counts a bulletin as loaded once it has any stored question; a query failure reads as false.
	 */
	public Boolean questoesJaBaixadas(BoletimSemestral boletim) {
		List<QuestaoSubjetiva> questoes = buscarTodasDoSemestre(boletim);
		return questoes != null && questoes.size() > 0;
	}

	public void addList(List<QuestaoSubjetiva> questoes) throws SQLException {
		List<Materia> materias = new ArrayList<Materia>();
		List<Tribunal> tribunais = new ArrayList<Tribunal>();
		for(QuestaoSubjetiva q : questoes ){
			// questão sem matéria ou tribunal não leva um nulo aos lotes deles
			if(q.getMateria()!=null)
				materias.add(q.getMateria());
			if(q.getTribunal()!=null)
				tribunais.add(q.getTribunal());
		}
    	// These run before the try and commit on their own, so they persist even when the question
    	// batch throws below.
    	materiaNegocio.addList(materias);
    	tribunalNegocio.addList(tribunais);
    	try {
    		String sql;
    		
    		dh.getWritableDatabase().beginTransaction();
    			
    		// OR IGNORE leaves a row that clashes with an existing key as it is, so repeating a
    		// load inserts nothing new.
    		sql = "Insert or ignore into questao_subjetiva (id, data,enunciado, gabarito , materia_id,tribunal_id,boletimSemestral_id) values(?,?,?,?,?,?,?)";

    		SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);    	
    	    
        	for (QuestaoSubjetiva q: questoes) {
        		insert.bindLong(1, q.getId());
        		// Unbound parameters go in as NULL, which is how a missing date, materia, tribunal
        		// or bulletin is stored.
        		if(q.getData()!=null)
        			insert.bindLong(2, q.getData());
        		// bindString does not accept null. A missing enunciado or gabarito aborts and
        		// rolls back the batch.
        		insert.bindString(3, q.getEnunciado());
        		insert.bindString(4, q.getGabarito());
				if(q.getMateria()!=null)
        			insert.bindLong(5, q.getMateria().getId());
				if(q.getTribunal()!=null)
        			insert.bindLong(6, q.getTribunal().getId());
				if(q.getBoletimSemestral()!=null)
        			insert.bindLong(7, q.getBoletimSemestral().getId());
        		
        		insert.execute();
        		// Every parameter returns to NULL here, so a question lacking a tribunal cannot
        		// carry over the tribunal_id bound for the previous one.
        		insert.clearBindings();
    		}

    		// Only reached after all rows executed; without this call endTransaction rolls the
    		// batch back.
    		dh.getWritableDatabase().setTransactionSuccessful();
    	}catch(Exception e){
    		Log.w("XML:", e);
    		// o lote foi desfeito: quem chamou não pode seguir como se as questões estivessem gravadas
    		throw new SQLException(e);
    	}finally{
    		// The finally block runs before the rethrown SQLException leaves the method, so the
    		// rollback is done when the caller sees it.
    		dh.getWritableDatabase().endTransaction();
    	}
		
	}
	
	/**
	 * Update and delete failures are printed only; the caller gets no signal that nothing changed.
	 */
	public void alterar(QuestaoSubjetiva questao) {
		try {
			update(questao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void remover(QuestaoSubjetiva questao) {
		try {
			delete(questao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Metodo para ser implementado.
	 * 
	 * @param palavraChave
	 * @return
	 */
	public BoletimMensal buscarPorPalavraChave(String palavraChave) {
		return null;
	}

	/**
	 * Verifica se o boletim existe. E retorna o boletim caso exista.
	 * @param questao
	 * @return
	 */
	public QuestaoSubjetiva buscar(QuestaoSubjetiva questao) {

		QuestaoSubjetiva b = null;

		try {
			com.j256.ormlite.stmt.QueryBuilder<QuestaoSubjetiva, Integer> queryBuilder = queryBuilder();
			// Returns null both when no row has this id and when the query fails, which jaExiste
			// treats alike.
			queryBuilder.where().eq("id", questao.getId());
			PreparedQuery<QuestaoSubjetiva> preparedQuery = queryBuilder.prepare();
			b = queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Listar todas as questoes de determinado boletim.
	 * @param boletimSemestral
	 * @return
	 */
	public List<QuestaoSubjetiva> listarQuestoesSubjetivas(BoletimSemestralVH boletimSemestral) {

		List<QuestaoSubjetiva> listaQuestoesSubjetivas = new ArrayList<QuestaoSubjetiva>();
		try {
			com.j256.ormlite.stmt.QueryBuilder<QuestaoSubjetiva, Integer> queryBuilder = queryBuilder();
			// Unlike buscarTodasDoSemestre this adds no ordering, and it reads the id from the
			// BoletimSemestral held by the argument.
			queryBuilder.where().eq("boletimSemestral_id", boletimSemestral.getBoletimSemestral().getId());
			PreparedQuery<QuestaoSubjetiva> preparedQuery = queryBuilder.prepare();
			listaQuestoesSubjetivas = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listaQuestoesSubjetivas;
	}


}
