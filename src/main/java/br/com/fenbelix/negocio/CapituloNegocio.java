/*
 * Stores chapters, each tied to a Materia through the materia_id column, through an ORMLite DAO
 * reached via a lazily built shared instance. incluirSeNaoExistir and addList first hand the
 * subjects to MateriaNegocio, so each subject is passed on before the chapter row that points at
 * it is written; addCapitulos writes chapters alone. Queries fetch by id, all rows, or by subject,
 * either as full objects or as an array of ids.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.util.DatabaseHelper;
import br.com.fenbelix.util.Uteis;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CapituloNegocio extends BaseDaoImpl<Capitulo, Integer> {

    /**
     * Built on the first getInstance call with that call's context and reused afterwards.
     */
    private static CapituloNegocio instance;
    private DatabaseHelper dh;
    private MateriaNegocio materiaNegocio;


    /**
     * Private, so instances come only from getInstance; initialize runs once the connection source
     * is set, MateriaNegocio is fetched after it, and an SQLException from either reaches
     * getInstance's caller.
     */
    private CapituloNegocio(Context contexto) throws SQLException {
        super(Capitulo.class);
        dh = new DatabaseHelper(contexto);
        setConnectionSource(dh.getConnectionSource());
        initialize();
        materiaNegocio = MateriaNegocio.getInstance(contexto);
    }

    public static CapituloNegocio getInstance(Context context) throws SQLException {

        if (instance != null) {
            return instance;
        }
        instance = new CapituloNegocio(context);

        return instance;
    }

    /**
     * The subject is handed over first so the chapter's materia_id refers to a stored row;
     * createIfNotExists then skips a chapter whose id already exists. Errors are printed, not
     * thrown.
     */
    public void incluirSeNaoExistir(Capitulo capitulo) {
        try {
            Materia m = capitulo.getMateria();
            materiaNegocio.incluirSeNaoExistir(m);
            capitulo.setMateria(m);
            createIfNotExists(capitulo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Capitulo> buscarTodos() {
        List<Capitulo> cLista = new ArrayList<>();
        try {
            cLista = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cLista;
    }

    /**
     * Inserts chapters one by one with no transaction and without touching their subjects; the
     * first SQLException ends the loop, keeping earlier inserts.
     */
    public void addCapitulos(List<Capitulo> listCapitulos) {
        try {
            for (Capitulo capitulo : listCapitulos) {
                createIfNotExists(capitulo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void remover(Capitulo capitulo) {
        try {
            delete(capitulo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes by the chapter's id; because buscar also returns null on a query error, an error reads
     * as not existing.
     */
    public Boolean jaExiste(Capitulo capitulo) {

        Capitulo c = buscar(capitulo.getId());
        return c != null;
    }

    public BoletimSemanal buscarPalavraChave(String palavraChave) {

        return null;
    }

    /**
     * First row with this id, or null if absent or on error.
     */
    public Capitulo buscar(Long id) {

        Capitulo capitulo = null;

        try {
            QueryBuilder<Capitulo, Integer> queryBuilder = queryBuilder();
            Where<Capitulo, Integer> where = queryBuilder.where();
            where.eq("id", id);

            PreparedQuery<Capitulo> preparedQuery = queryBuilder.prepare();
            capitulo = queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return capitulo;
    }

    /**
     * Filters on the foreign key column; returns null, not an empty list, if the query fails.
     */
    public List<Capitulo> buscarPelaMateria(Materia materia) {

        List<Capitulo> capitulos = null;

        try {
            QueryBuilder<Capitulo, Integer> queryBuilder = queryBuilder();

            Where<Capitulo, Integer> where = queryBuilder.where();
            where.eq("materia_id", materia.getId());

            PreparedQuery<Capitulo> preparedQuery = queryBuilder.prepare();
            capitulos = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return capitulos;
    }

    /**
     * selectColumns limits the query to id, so the returned objects carry only their ids; the
     * array has one slot per row in query order and is null if the query fails.
     */
    public Long[] buscarIdsCapitulosPelaMateria(Materia materia) {
        Long[] idsCapitulos = null;
        try {
            QueryBuilder<Capitulo, Integer> queryBuilder = queryBuilder();
            queryBuilder.selectColumns("id");
            Where<Capitulo, Integer> where = queryBuilder.where();
            where.eq("materia_id",  materia.getId());

            PreparedQuery<Capitulo> preparedQuery = queryBuilder.prepare();
            List<Capitulo> capitulos = query(preparedQuery);
            idsCapitulos = new Long[capitulos.size()];
            for(int i = 0 ; i<capitulos.size(); i++){
                Capitulo c = capitulos.get(i);
                idsCapitulos[i] =  c.getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return idsCapitulos;
    }

    /**
     * Subjects are collected and passed to MateriaNegocio.addList before the chapter transaction
     * begins, so they are written outside it and are not rolled back by it.
     */
    public void addList(List<Capitulo> capitulos) {

        List<Materia> materias = new ArrayList<>();
        for (Capitulo c : capitulos) {
            materias.add(c.getMateria());
        }

        materiaNegocio.addList(materias);

        try {
            dh.getWritableDatabase().beginTransaction();
            // Insert or ignore skips any chapter whose id already exists instead of updating it.
            String sql = "Insert or ignore into capitulo (id,materia_id,nome,posicao, semCapitulo) values(?,?,?,?,?)";
            SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);


            // Every column is bound on each row, so a chapter with a null materia throws, which
            // the catch logs; semCapitulo is stored as the integer from Uteis.booleanToInt.
            for (Capitulo c : capitulos) {
                insert.bindLong(1, c.getId());
                insert.bindLong(2, c.getMateria().getId());
                insert.bindString(3, c.getNome());
                insert.bindLong(4, c.getPosicao());
                insert.bindLong(5, Uteis.booleanToInt(c.getSemCapitulo()));
                insert.execute();
                insert.clearBindings();
            }
            // Skipped when any row fails; endTransaction then rolls back all chapter rows, and the
            // exception is only logged.
            dh.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("XML:", e);
        } finally {
            dh.getWritableDatabase().endTransaction();
        }

    }
}
