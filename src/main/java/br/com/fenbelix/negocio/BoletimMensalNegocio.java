/*
 * Reads and writes monthly bulletin rows through an ORMLite DAO bound to a DatabaseHelper
 * connection, shared through a lazily built instance. Single rows go through the inherited create,
 * update, delete and query calls, while addList bulk-inserts a whole list inside one SQLite
 * transaction with a compiled raw statement. A lookup by id backs both the existence check done
 * before inserting and isAtualizar, which says whether a stored row's update timestamp is at least
 * one whole day old.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateUtils;
import android.util.Log;

import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoletimMensalNegocio extends BaseDaoImpl<BoletimMensal, Integer> {

    /**
     * Built on the first getInstance call; the context given then is the one kept, and contexts
     * passed later are ignored.
     */
    private static BoletimMensalNegocio instance;
    /**
     * Kept so addList can reach the raw writable SQLite database, beside the connection source
     * used by the DAO methods.
     */
    private DatabaseHelper dh;


    public BoletimMensalNegocio(Context contexto) throws SQLException {
        super(BoletimMensal.class);
        dh = new DatabaseHelper(contexto);
        // The connection source has to be set before initialize, which needs it to set up the DAO
        // for BoletimMensal.
        setConnectionSource(dh.getConnectionSource());
        initialize();
    }


    /**
     * If construction throws SQLException the trace is printed and null is returned, and the next
     * call tries again.
     */
    public static BoletimMensalNegocio getInstance(Context context) {

        if (instance != null) {
            return instance;
        }
        try {
            instance = new BoletimMensalNegocio(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return instance;
    }


    /**
     * Two steps: a lookup by id, then create only when nothing came back. Since buscar also
     * returns null on a query error, a failed lookup leads to create being tried.
     */
    public void incluirSeNaoExistir(BoletimMensal boletimMensal) {
        try {
            if (!jaExiste(boletimMensal)) {
                create(boletimMensal);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Boolean jaExiste(BoletimMensal boletimMensal) {
        BoletimMensal bs = this.buscar(boletimMensal);
        return bs != null;
    }

    /**
     * orderBy with false sorts by dataInicial descending, so the newest period comes first; on
     * error the empty list made at the start is returned instead of null.
     */
    public List<BoletimMensal> buscarTodos() {
        List<BoletimMensal> bsLista = new ArrayList<>();
        try {
            QueryBuilder<BoletimMensal, Integer> queryBuilder = queryBuilder();
            queryBuilder.orderBy("dataInicial", false);
            PreparedQuery<BoletimMensal> preparedQuery = queryBuilder.prepare();
            bsLista = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bsLista;
    }

    /**
     * True when the table holds at least one row; a query error leaves list null and gives false.
     */
    public Boolean boletinsJaBaixados() {
        List<BoletimMensal> list = null;
        try {
            list = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (list != null) && (list.size() > 0);
    }


    /**
     * Each object becomes one row of an insert or ignore, so a row whose id already exists is
     * skipped and left as it is, not updated.
     */
    public void addList(List<BoletimMensal> listboletins) {


        try {
            dh.getWritableDatabase().beginTransaction();
            String sql = "Insert or ignore into boletim_mensal (id,dataAtivado,nome,dataAtualizacao,dataCadastro, dataInicial,dataFinal, qtdJulgados,statusEnum,qtdComentarios,descricao) values(?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);
            // Nullable fields are bound only when set; because clearBindings runs after each
            // execute, an unbound slot goes in as NULL rather than keeping the previous object's
            // value.
            for (BoletimMensal b : listboletins) {

                insert.bindLong(1, b.getId());
                if (b.getDataAtivado() != null) {
                    insert.bindLong(2, b.getDataAtivado());
                }
                if (b.getNome() != null) {
                    insert.bindString(3, b.getNome());
                }

                if (b.getDataAtualizacao() != null) {
                    insert.bindLong(4, b.getDataAtualizacao());
                }
                if (b.getDataCadastro() != null) {
                    insert.bindLong(5, b.getDataCadastro());
                }
                if (b.getDataInicial() != null) {
                    insert.bindLong(6, b.getDataInicial());
                }
                if (b.getDataFinal() != null) {
                    insert.bindLong(7, b.getDataFinal());
                }
                insert.bindLong(8, b.getQtdJulgados());
                if (b.getStatusEnum() != null) {
                    insert.bindString(9, b.getStatusEnum().toString());
                }
                insert.bindLong(10, b.getQtdComentarios());
                if (b.getDescricao() != null) {
                    insert.bindString(11, b.getDescricao());
                }

                insert.execute();
                insert.clearBindings();
            }
            // Reached only if every row ran; any exception skips it, so endTransaction in finally
            // rolls back the whole list, and since the exception is only logged the caller is not
            // told.
            dh.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {

            Log.w("XML:", e);
        } finally {
            dh.getWritableDatabase().endTransaction();
        }

    }

    public void alterar(BoletimMensal boletim) {
        try {
            update(boletim);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void remover(BoletimMensal boletim) {
        try {
            delete(boletim);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public BoletimMensal buscarPorPalavraChave(String palavraChave) {

        return null;
    }

    /**
     * Only the id of the given object is used; returns the first match, or null when none exists
     * or the query fails.
     */
    public BoletimMensal buscar(BoletimMensal b) {
        BoletimMensal boletim = null;
        try {

            QueryBuilder<BoletimMensal, Integer> queryBuilder = queryBuilder();
            Where<BoletimMensal, Integer> where = queryBuilder.where();
            where.eq("id", b.getId());

            PreparedQuery<BoletimMensal> preparedQuery = queryBuilder.prepare();

            boletim = queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return boletim;
    }

    /**
     * Counts whole days by integer division of the millisecond gap. Example: a stored
     * dataAtualizacao 30 hours old gives 108,000,000 / 86,400,000 = 1, so true; 20 hours old gives
     * 0, so false. A null argument, a row not in the table, or a null dataAtualizacao all give
     * true.
     */
    public Boolean isAtualizar(BoletimMensal boletim) {

        Boolean b;
        BoletimMensal b1 = boletim != null ? buscar(boletim) : null;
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
