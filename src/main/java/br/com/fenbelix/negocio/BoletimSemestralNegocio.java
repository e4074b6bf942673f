/*
 * Stores semester bulletins through an ORMLite DAO reached via a lazily built shared instance,
 * which also holds the AppPropertiesNegocio instance for app-wide settings. Writes go through
 * inherited create, update and delete calls, with addList inserting one object at a time through
 * createIfNotExists. Two freshness checks use the same one-day rule: isAtualizar looks at a single
 * stored row's dataAtualizacao, while isAtualizarTodos looks at the timestamp for updating all
 * semester bulletins kept in AppProperties.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.text.format.DateUtils;

import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoletimSemestralNegocio extends BaseDaoImpl<BoletimSemestral, Integer> {

    private static BoletimSemestralNegocio instance;
    private DatabaseHelper dh;
    /**
     * Fetched in the constructor and read by isAtualizarTodos.
     */
    private AppPropertiesNegocio appPropertiesNegocio;

    public BoletimSemestralNegocio(Context contexto) throws SQLException {
        super(BoletimSemestral.class);
        dh = new DatabaseHelper(contexto);
        setConnectionSource(dh.getConnectionSource());
        appPropertiesNegocio = AppPropertiesNegocio.getInstance(contexto);

        initialize();
    }

    /**
     * An SQLException from construction is printed here, null is returned, and the next call tries
     * again.
     */
    public static BoletimSemestralNegocio getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        try {
            instance = new BoletimSemestralNegocio(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return instance;
    }


    public void incluirSeNaoExistir(BoletimSemestral boletimSemestral) {
        try {
            createIfNotExists(boletimSemestral);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the table has any row; a query error leaves boletins null and gives false, as
     * boletinsJaBaixados does.
     */
    public Boolean jaExiste() {
        List<BoletimSemestral> boletins = null;
        try {
            boletins = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return boletins != null && boletins.size() > 0;
    }

    /**
     * Newest first by dataInicial; an error returns the empty list made first.
     */
    public List<BoletimSemestral> buscarTodos() {
        List<BoletimSemestral> bsLista = new ArrayList<>();
        try {
            QueryBuilder<BoletimSemestral, Integer> queryBuilder = queryBuilder();
            queryBuilder.orderBy("dataInicial", false);
            PreparedQuery<BoletimSemestral> preparedQuery = queryBuilder.prepare();
            bsLista = query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bsLista;
    }

    /**
     * No transaction wraps the loop, so the first SQLException stops it and objects already
     * inserted stay.
     */
    public void addList(List<BoletimSemestral> listboletins) {

        try {
            for (BoletimSemestral boletim : listboletins) {
                createIfNotExists(boletim);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void alterar(BoletimSemestral boletim) {
        try {
            update(boletim);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void remover(BoletimSemestral boletim) {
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
     * Matches only on id; null when there is no such row or the query fails.
     */
    public BoletimSemestral buscar(BoletimSemestral boletim) {
        BoletimSemestral b = null;
        try {

            QueryBuilder<BoletimSemestral, Integer> queryBuilder = queryBuilder();
            Where<BoletimSemestral, Integer> where = queryBuilder.where();
            where.eq("id", boletim.getId());

            PreparedQuery<BoletimSemestral> preparedQuery = queryBuilder.prepare();

            b = queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Whole days between the stored row's dataAtualizacao and now, truncated. Example: 47 hours
     * gives 1, so true; 10 hours gives 0, so false. A null argument, an unknown id, or no stored
     * timestamp give true.
     */
    public Boolean isAtualizar(BoletimSemestral boletimSemestral) {

        Boolean b ;
        BoletimSemestral boletim = boletimSemestral != null ? buscar(boletimSemestral) : null;
        if (boletimSemestral == null || boletim == null) {
            b = true;
        } else {
            Date dataHoje = new Date();
            if (boletim.getDataAtualizacao() == null) {
                b = true;
            } else {
                long inicio = boletim.getDataAtualizacao();
                long fim = dataHoje.getTime();
                int diferenca = (int) ((fim - inicio) / DateUtils.DAY_IN_MILLIS);
                b = diferenca > 0;
            }
        }
        return b;
    }


    /**
     * Reads the AppProperties record fresh on each call. Example: a stored timestamp 36 hours old
     * gives 1 day, so true; 12 hours old gives 0, so false. A null timestamp gives true.
     */
    public Boolean isAtualizarTodos() {
        AppProperties appProperties = appPropertiesNegocio.buscar();

        Date dataHoje = new Date();
        Boolean b;
        if (appProperties.getDataUltimaAtualizacaoTodosBoletimSemestral() == null) {
            b = true;
        } else {
            long inicio = appProperties.getDataUltimaAtualizacaoTodosBoletimSemestral(); //em milesegundos
            long fim = dataHoje.getTime();
            int diferenca = (int) ((fim - inicio) / DateUtils.DAY_IN_MILLIS);
            b = diferenca > 0;
        }

        return b;
    }

    public Boolean boletinsJaBaixados() {
        List<BoletimSemestral> list = null;
        try {
            list = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list != null && list.size() > 0;
    }
}
