/*
 * Stores and reads objective questions: single lookups and filtered lists go through ORMLite query
 * builders, while bulk loading in addList uses a compiled SQLite INSERT inside a transaction.
 * getInstance builds one shared instance and also fetches the materia and tribunal singletons,
 * which addList uses to write each question's related rows before the questions themselves. Most
 * methods print and swallow SQLException, so a failure shows up as null, an empty list or no
 * change.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestaoObjetivaNegocio extends BaseDaoImpl<QuestaoObjetiva, Integer>{

	/**
	 * Assigned only when the constructor succeeds; later calls return it and ignore their Context.
	 */
	private static QuestaoObjetivaNegocio instance;
	
	public QuestaoObjetivaNegocio(Context contexto) throws java.sql.SQLException {
		super(QuestaoObjetiva.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}

	//Outros daos para realizar indexacao dentro do daoBase
	private static TribunalNegocio tribunalNegocio;
	/**
	 * Static and set only inside getInstance, so getInstance must have run once before addList is
	 * called.
	 */
	private static MateriaNegocio materiaNegocio;
    
	private DatabaseHelper dh;

	/**
	 * If the constructor throws, the error is printed and null is returned; instance stays null,
	 * so the next call tries again.
	 */
	public static QuestaoObjetivaNegocio getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			try {
				instance = new QuestaoObjetivaNegocio(context);
				materiaNegocio = MateriaNegocio.getInstance(context);
				tribunalNegocio = TribunalNegocio.getInstance(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return instance;
		}
	}
	
	public void incluirSeNaoExistir(QuestaoObjetiva questao){
		try {
			createIfNotExists(questao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Boolean jaExiste(QuestaoObjetiva questaoObjetiva){
		QuestaoObjetiva bs = buscar(questaoObjetiva);
		return bs != null;
		
	}
	
	public List<QuestaoObjetiva> buscarTodasDoSemestre(BoletimSemestral boletim) {
		List<QuestaoObjetiva> bsLista = new ArrayList<QuestaoObjetiva>();
		try {
			com.j256.ormlite.stmt.QueryBuilder<QuestaoObjetiva, Integer> queryBuilder = queryBuilder();
			// Rows come back in ascending id order; on SQLException the empty list made above is
			// returned, so this never yields null.
			queryBuilder.orderBy("id", true);
			queryBuilder.where().eq("boletimSemestral_id", boletim.getId());
			PreparedQuery<QuestaoObjetiva> preparedQuery = queryBuilder.prepare(); 
			bsLista = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return bsLista;
	}
	
	/**
	 * True when at least one question is stored for the bulletin; a query failure reads as false.
	 */
	public Boolean questoesJaBaixadas(BoletimSemestral boletim) {
		List<QuestaoObjetiva> questoes = buscarTodasDoSemestre(boletim);
		return questoes != null && questoes.size() > 0;
	}

	public void addList(List<QuestaoObjetiva> questoes) {
		List<Materia> materias = new ArrayList<Materia>();
		List<Tribunal> tribunais = new ArrayList<Tribunal>();
		for(QuestaoObjetiva q : questoes ){
			// questão sem matéria ou tribunal não leva um nulo aos lotes deles
			if(q.getMateria()!=null)
				materias.add(q.getMateria());
			if(q.getTribunal()!=null)
				tribunais.add(q.getTribunal());
		}
		// Each helper commits in its own transaction, so these related rows stay even if the
		// question batch below is rolled back.
		materiaNegocio.addList(materias);
		tribunalNegocio.addList(tribunais);

    	try {
    		String sql;
    		
    		dh.getWritableDatabase().beginTransaction();
    			
    		// OR IGNORE skips any row that conflicts with an existing key instead of failing or
    		// replacing it, so loading the same batch twice adds nothing.
    		sql = "Insert or ignore into questao_objetiva (id, data,enunciado, gabarito , materia_id,tribunal_id,boletimSemestral_id,alternativas,enunciadoSemHtml) values(?,?,?,?,?,?,?,?,?)";

    		SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);    	
    	    
        	for (QuestaoObjetiva q: questoes) {
        		insert.bindLong(1, q.getId());
        		// A parameter left unbound is NULL in SQLite, which is how a missing date,
        		// materia, tribunal, bulletin, alternativas or enunciadoSemHtml is stored.
        		if(q.getData()!=null)
        			insert.bindLong(2, q.getData());
        		// bindString rejects null, so a question without enunciado or gabarito throws
        		// here; the catch only logs it, the whole question batch is rolled back and the
        		// method returns normally.
        		insert.bindString(3, q.getEnunciado());
        		insert.bindString(4, q.getGabarito());
				if(q.getMateria()!=null)
        			insert.bindLong(5, q.getMateria().getId());
				if(q.getTribunal()!=null)
        			insert.bindLong(6, q.getTribunal().getId());
				if(q.getBoletimSemestral()!=null)
        			insert.bindLong(7, q.getBoletimSemestral().getId());
				if(q.getAlternativas()!=null)
        			insert.bindString(8, q.getAlternativas());
				if(q.getEnunciadoSemHtml()!=null)
        			insert.bindString(9, q.getEnunciadoSemHtml());
        		
        		insert.execute();
        		// Resets all nine parameters to NULL; without it a question with no materia would
        		// keep the previous row's materia_id, say 7.
        		insert.clearBindings();
    		}

    		// Reached only after every row ran; endTransaction in finally then commits, otherwise
    		// it rolls back.
    		dh.getWritableDatabase().setTransactionSuccessful();
    	}catch(Exception e){
    		Log.w("XML:", e);
    	}finally{
    		dh.getWritableDatabase().endTransaction();
    	}
		
	}
	
	public void alterar(QuestaoObjetiva questao) {
		try {
			update(questao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void remover(QuestaoObjetiva questao) {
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
	public QuestaoObjetiva buscar(QuestaoObjetiva questao) {

		QuestaoObjetiva b = null;

		try {
			com.j256.ormlite.stmt.QueryBuilder<QuestaoObjetiva, Integer> queryBuilder = queryBuilder();
			// queryForFirst gives null when no row has this id; a SQLException also leaves null,
			// which jaExiste reads as not stored.
			queryBuilder.where().eq("id", questao.getId());
			PreparedQuery<QuestaoObjetiva> preparedQuery = queryBuilder.prepare();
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
	public List<QuestaoObjetiva> listarQuestoesObjetivas(BoletimSemestralVH boletimSemestral) {

		List<QuestaoObjetiva> listaQuestoesObjetivas = new ArrayList<QuestaoObjetiva>();
		try {
			com.j256.ormlite.stmt.QueryBuilder<QuestaoObjetiva, Integer> queryBuilder = queryBuilder();
			// Same filter as buscarTodasDoSemestre but unordered, with the id taken from the
			// BoletimSemestral held by the argument.
			queryBuilder.where().eq("boletimSemestral_id", boletimSemestral.getBoletimSemestral().getId());
			PreparedQuery<QuestaoObjetiva> preparedQuery = queryBuilder.prepare();
			listaQuestoesObjetivas = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listaQuestoesObjetivas;
	}
}
