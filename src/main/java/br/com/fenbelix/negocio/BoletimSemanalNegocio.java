/*
 * Keeps weekly bulletin rows in the local database through an ORMLite DAO, shared via a lazily
 * built instance whose getInstance passes SQLException on to the caller. Inserts use
 * createIfNotExists one object at a time, or addList, which writes a whole list in one SQLite
 * transaction with a compiled insert or ignore statement and throws if the batch fails. Reads
 * cover all rows newest first, rows whose dataInicial falls in a range, and a lookup by id that
 * isAtualizar uses to decide whether a stored row is at least a day old.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateUtils;
import android.util.Log;

import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.util.DatabaseHelper;
import br.com.fenbelix.util.Uteis;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoletimSemanalNegocio extends BaseDaoImpl<BoletimSemanal, Integer> {

    /**
     * Built once by getInstance with the first context and returned to every later caller.
     */
    private static BoletimSemanalNegocio instance;
    private DatabaseHelper dh;


    public BoletimSemanalNegocio(Context contexto) throws SQLException {

        super(BoletimSemanal.class);
        dh = new DatabaseHelper(contexto);

        setConnectionSource(dh.getConnectionSource());
        initialize();
    }

    /**
     * A failing constructor leaves instance null and the SQLException reaches the caller; the next
     * call tries again.
     */
    public static BoletimSemanalNegocio getInstance(Context context) throws SQLException {

        if (instance != null) {
            return instance;
        }

        instance = new BoletimSemanalNegocio(context);
        return instance;
    }

    /**
     * createIfNotExists looks the object up by its id and inserts only when no row matches; errors
     * are printed and swallowed.
     */
    public void incluirSeNaoExistir(BoletimSemanal boletimSemanal) {
        try {
            createIfNotExists(boletimSemanal);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sorted by dataInicial descending; an error gives back the empty list made first.
     */
    public List<BoletimSemanal> buscarTodosBoletinsSemanais() {
        List<BoletimSemanal> bsLista = new ArrayList<>();
        try {
            QueryBuilder<BoletimSemanal, Integer> queryBuilder = queryBuilder();
            queryBuilder.orderBy("dataInicial", false);
            PreparedQuery<BoletimSemanal> preparedQuery = queryBuilder.prepare();
            bsLista = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bsLista;
    }

    /**
     * Each object is checked and inserted on its own with no enclosing transaction, so the first
     * SQLException stops the loop while the objects before it stay written.
     */
    public void addBoletinsSemais(List<BoletimSemanal> listboletins) {

        try {
            for (BoletimSemanal boletim : listboletins) {
                createIfNotExists(boletim);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removerBoletimSemanal(BoletimSemanal boletim) {
        try {
            delete(boletim);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public BoletimSemanal buscarBoletimSemanalPalavraChave(String palavraChave) {

        return null;
    }

    /**
     * between is inclusive at both ends, so a row whose dataInicial equals either bound is
     * returned; no order is set on the results, and an error gives an empty list.
     */
    public List<BoletimSemanal> buscarBoletinsPorPeriodo(Long dataInicial, Long dataFinal) {
        List<BoletimSemanal> bsLista = new ArrayList<>();
        try {

            QueryBuilder<BoletimSemanal, Integer> queryBuilder = queryBuilder();
            Where<BoletimSemanal, Integer> where = queryBuilder.where();
            where.between("dataInicial", dataInicial, dataFinal);
            queryBuilder.setWhere(where);

            PreparedQuery<BoletimSemanal> preparedQuery = queryBuilder.prepare();
            bsLista = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bsLista;
    }

    /**
     * Only the id of the argument is used; returns the first matching row, or null when none
     * matches or the query fails.
     */
    public BoletimSemanal buscar(BoletimSemanal b) {
        BoletimSemanal boletim = null;
        try {

            QueryBuilder<BoletimSemanal, Integer> queryBuilder = queryBuilder();
            Where<BoletimSemanal, Integer> where = queryBuilder.where();
            where.eq("id", b.getId());

            PreparedQuery<BoletimSemanal> preparedQuery = queryBuilder.prepare();

            boletim = queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return boletim;
    }

    /**
     * Unlike the other read methods here, a query error is not caught and reaches the caller.
     */
    public Boolean boletinsJabaixados() throws SQLException {
        List<BoletimSemanal> boletins = this.queryForAll();
        return (boletins != null) && (boletins.size() > 0);
    }

    /**
     * Rows whose id already exists are skipped by insert or ignore, not updated; a failure reaches
     * the caller as the SQLException thrown from the catch.
     */
    public void addList(List<BoletimSemanal> boletins) throws SQLException {
        try {
            dh.getWritableDatabase().beginTransaction();
            String sql = "Insert or ignore into boletim_semanal (id, dataAtivado,nome, statusEnum,qtdComentarios,dataAtualizacao,dataCadastro,dataFinal,dataInicial,descricao,qtdJulgados,qtdComentarios) values(?,?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);

            for (BoletimSemanal b : boletins) {

                // Optional values are bound only when present; clearBindings after each execute
                // makes an unbound slot insert NULL instead of the prior object's value.
                insert.bindLong(1, b.getId());

                if (b.getDataAtivado() != null) {
                    insert.bindLong(2, b.getDataAtivado());
                }

                insert.bindString(3, b.getNome());

                insert.bindString(4, b.getStatusEnum().toString());

                insert.bindLong(5, b.getQtdComentarios());


                if (b.getDataAtualizacao() != null) {
                    insert.bindLong(6, Uteis.converterDataToLong(new Date()));
                }

                if (b.getDataCadastro() != null) {
                    insert.bindLong(7, b.getDataCadastro());
                }

                if (b.getDataFinal() != null) {
                    insert.bindLong(8, b.getDataFinal());
                }

                if (b.getDataInicial() != null) {
                    insert.bindLong(9, b.getDataInicial());
                }


                insert.bindString(10, b.getDescricao());
                insert.bindDouble(11, b.getQtdJulgados());
                insert.bindDouble(12, b.getQtdComentarios());

                insert.execute();
                insert.clearBindings();

            }
            // Only reached after every row ran; without it endTransaction in finally rolls
            // everything back.
            dh.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {

            Log.w("XML:", e);
            // o lote foi desfeito: quem chamou não pode seguir como se os boletins estivessem gravados
            throw new SQLException(e);
        } finally {
            dh.getWritableDatabase().endTransaction();

        }

    }

    public void alterar(BoletimSemanal boletim) {
        try {
            update(boletim);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole days from integer division of the millisecond gap. Example: a row updated 50 hours ago
     * gives 2, so true; one updated 23 hours ago gives 0, so false. No argument, no stored row, or
     * a null dataAtualizacao give true.
     */
    public Boolean isAtualizar(BoletimSemanal boletim) {

        Boolean b;
        BoletimSemanal b1 = boletim != null ? buscar(boletim) : null;
        if (b1 == null || boletim == null) {
            b = true;
        } else {
            Date dataHoje = new Date();
            if (b1.getDataAtualizacao() == null) {
                b = true;
            } else {
                long inicio = b1.getDataAtualizacao();
                long fim = dataHoje.getTime();
                int diferenca = (int) ((fim - inicio) / DateUtils.DAY_IN_MILLIS);
                b = diferenca > 0;
            }
        }
        return b;
    }

}
