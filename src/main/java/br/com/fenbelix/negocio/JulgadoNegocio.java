/*
 * Reads and writes Julgado rows through an ORMLite DAO over the app's SQLite database, kept as one
 * shared instance. Weekly bulletins are filtered directly by boletim_id. Monthly and semiannual
 * periods go through the weekly bulletins that BoletimSemanalNegocio finds between the period's
 * dates, and a materia goes through the chapter ids that CapituloNegocio returns. Inserts save
 * each judgment's chapter, tribunal and weekly bulletin through their own DAOs first, then write
 * the judgments in a transaction on the DatabaseHelper's writable database.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.util.DatabaseHelper;
import br.com.fenbelix.util.Uteis;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JulgadoNegocio extends BaseDaoImpl<Julgado, Integer> {

	private static JulgadoNegocio instance = null;
	private BoletimSemanalNegocio boletimSemanalNegocio;
	private CapituloNegocio capituloNegocio;
	private TribunalNegocio tribunalNegocio;
	private Context context;
	private DatabaseHelper dh;

	/**
	 * initialize() runs after the connection source is set and before any DAO call. If a related
	 * DAO lookup inside the try throws, that field stays null.
	 */
	public JulgadoNegocio(Context contexto) throws SQLException {
		super(Julgado.class);
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();

		context = contexto;

		try {
			capituloNegocio = CapituloNegocio.getInstance(contexto);
			boletimSemanalNegocio = BoletimSemanalNegocio.getInstance(context);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		tribunalNegocio = TribunalNegocio.getInstance(contexto);
	}

	/**
	 * Lazily builds the shared instance with the first caller's Context. A constructor failure
	 * reaches the caller and stores nothing, so the next call tries again.
	 */
	public static JulgadoNegocio getInstance(Context context)
			throws SQLException {
		if (instance != null) {
			return instance;
		} else {
			instance = new JulgadoNegocio(context);

			return instance;
		}
	}

	/**
	 * On SQLException the empty list is returned rather than null.
	 */
	public List<Julgado> buscarTodosJulgados() {
		List<Julgado> jLista = new ArrayList<Julgado>();
		try {
			jLista = queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return jLista;
	}

	public List<Julgado> buscarJulgadosBoletimPeloBoletimSemana(
			BoletimSemanal boletim) {
		List<Julgado> jLista = new ArrayList<Julgado>();

		try {
			QueryBuilder<Julgado, Integer> queryBuilder = queryBuilder();

			queryBuilder.where().eq("boletim_id", boletim.getId());

			PreparedQuery<Julgado> preparedQuery = queryBuilder.prepare();

			jLista = query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return jLista;
	}

	/**
	 * The filters are joined with AND. With no bulletin, no tribunal, and either no materia or a
	 * materia without chapters, every judgment is returned, highest id first.
	 */
	public List<Julgado> buscarPeloBoletimOrMateriaOrTribunal(BoletimSemanal boletim, Materia materia, Tribunal tribunal) {
		List<Julgado> julgados = new ArrayList<Julgado>();

		StringBuilder sb = new StringBuilder("SELECT * FROM julgado ");
		
		if (materia != null) {
			// The chapter ids are ORed inside one parenthesis, and cont counts the separators so
			// none follows the last id. For example, ids {3, 7} give "WHERE (capitulo_id='3' OR
			// capitulo_id='7')". A materia with no chapters adds no clause.
			Long[] idsCapitulos = capituloNegocio.buscarIdsCapitulosPelaMateria(materia);
			int cont = 0;
			if (idsCapitulos != null && idsCapitulos.length > 0) {
				sb.append("WHERE (");
				for (Long id : idsCapitulos) {
					sb.append("capitulo_id='" + id + "'");
					if (idsCapitulos.length > 1 && cont < idsCapitulos.length - 1) {
						sb.append(" OR ");
						cont++;
					}
				}
				sb.append(")");
			}
			
		}

		if (tribunal != null) {
			// sem filtro de capítulo ainda não há cláusula WHERE
			sb.append((sb.indexOf("WHERE") >= 0 ? " AND" : " WHERE") + " (tribunal_id='" + tribunal.getId() + "')");
		}
		if (boletim != null) {
			// com um boletim, só os julgados dele
			sb.append((sb.indexOf("WHERE") >= 0 ? " AND" : " WHERE") + " (boletim_id=?)");
		}
		sb.append(" ORDER BY id DESC");					
		sb.append(";");
		
		try {
			// A value is passed only when boletim is set, which matches the single ? that the
			// boletim clause adds. The other filters are written into the SQL text.
			julgados = queryRaw(sb.toString(), getRawRowMapper(), boletim != null ? new String[] { boletim.getId().toString() } : new String[0]).getResults();
		} catch (SQLException e) {
			e.printStackTrace();	
		}		
		return julgados;
	}

	/**
	 * Runs one query per weekly bulletin in the period and appends the results in the order the
	 * bulletins come back. Rows are therefore grouped by bulletin, not sorted by id.
	 */
	public List<Julgado> listarPorPeriodoMensalOuSemestral(BoletimMensal boletim) {
		List<Julgado> julgados = new ArrayList<Julgado>();
		BoletimSemanal b;

		List<BoletimSemanal> boletins = this.boletimSemanalNegocio.buscarBoletinsPorPeriodo(boletim.getDataInicial(),boletim.getDataFinal());
		Iterator<BoletimSemanal> it = boletins.iterator();

		//percorre os boletins
		while (it.hasNext()) {
			b = it.next();

			//faz uma busca nos julgados fazendo um match com os ids
			List<Julgado> julgadosAux = buscarJulgadosBoletimPeloBoletimSemana(b);
			julgados.addAll(julgadosAux);
		}
		return julgados;
	}

	/**
	 * ORs every bulletin id into one query. For example, bulletins 10 and 11 give "WHERE
	 * (boletim_id='10' OR boletim_id='11') ORDER BY id DESC;", so results across the period come
	 * back newest id first.
	 */
	public List<Julgado> listarPorPeriodoMensalOuSemestral(BoletimSemestral boletimSemestral) {
		List<Julgado> julgados = new ArrayList<Julgado>();
		BoletimSemanal b;

		List<BoletimSemanal> boletins = this.boletimSemanalNegocio.buscarBoletinsPorPeriodo(boletimSemestral.getDataInicial(), boletimSemestral.getDataFinal());

		StringBuilder sb = new StringBuilder("SELECT * FROM julgado ");
		int cont = 0;
		sb.append("WHERE (");
		
		Iterator<BoletimSemanal> it = boletins.iterator();

		while (it.hasNext()) {
			b = it.next();
			sb.append("boletim_id='" + b.getId() + "'");
			if (boletins.size() > 1 && cont < boletins.size() - 1) {
				sb.append(" OR ");
				cont++;
			}
		}
		sb.append(")");
		sb.append(" ORDER BY id DESC");					
		sb.append(";");
		
		try {
			julgados = queryRaw(sb.toString(), getRawRowMapper()).getResults();
		} catch (SQLException e) {
			e.printStackTrace();	
		}		
		return julgados;
	}
	
	// SEMESTRAL
	public List<Julgado> listarSemestralPorMateriaEOuTribunal(BoletimSemestral boletim, Materia materia, Tribunal tribunal) {
		// materia and tribunal are each optional (a search may name either alone). A materia
		// without chapters gives an empty list without querying. The bulletin-period filter
		// always applies.
		List<Julgado> julgados = new ArrayList<Julgado>();
		
		BoletimSemanal b;

		List<BoletimSemanal> boletins = this.boletimSemanalNegocio.buscarBoletinsPorPeriodo(boletim.getDataInicial(), boletim.getDataFinal());

		StringBuilder sb = new StringBuilder("SELECT * FROM julgado ");
		
		// With no materia the chapter array is empty, so the chapter loop appends nothing.
		Long[] idsCapitulos = materia != null ? capituloNegocio.buscarIdsCapitulosPelaMateria(materia) : new Long[0];
		int cont = 0;
		// && binds tighter than ||, so this reads as materia == null || (ids non-null && ids
		// non-empty).
		if (materia == null || idsCapitulos != null && idsCapitulos.length > 0) {
			sb.append("WHERE (");
			for (Long id : idsCapitulos) {
				sb.append("capitulo_id='" + id + "'");
				if (idsCapitulos.length > 1	&& cont < idsCapitulos.length - 1) {
					sb.append(" OR ");
					cont++;
				}
			}
			// sem matéria, o filtro do período abre a cláusula WHERE
			sb.append(materia != null ? ") AND (" : "");
			
			// cont is reset because the bulletin loop counts separators from zero. For example,
			// chapters {4,5}, bulletins {20,21} and tribunal 2 give "WHERE (capitulo_id='4' OR
			// capitulo_id='5') AND (boletim_id='20' OR boletim_id='21') AND (tribunal_id='2')
			// ORDER BY id DESC;". If cont were left at 1, the OR between 20 and 21 would be
			// dropped.
			cont = 0;
			
			Iterator<BoletimSemanal> it = boletins.iterator();	
			while (it.hasNext()) {
				b = it.next();
				sb.append("boletim_id='" + b.getId() + "'");
				if (boletins.size() > 1 && cont < boletins.size() - 1) {
					sb.append(" OR ");
					cont++;
				}	
			}
			sb.append(")");
			
			if (tribunal != null) {
				sb.append(" AND (tribunal_id='" + tribunal.getId() + "')");
			}
			
			sb.append(" ORDER BY id DESC");					
			sb.append(";");
			
			try {
				julgados = queryRaw(sb.toString(), getRawRowMapper()).getResults();
			} catch (SQLException e) {
				e.printStackTrace();
			}			
			return julgados;
		} else {
			return julgados;
		}
	}
	
	// SEMANAL
	public List<Julgado> listarSemanalPorMateriaEOuTribunal(
			BoletimSemanal boletim, Materia materia, Tribunal tribunal) {
		// Loads every judgment of the bulletin and filters in memory, comparing the ids of each
		// judgment's chapter materia and tribunal with equals. When both materia and tribunal are
		// null, no branch adds anything, so the result is empty.
		List<Julgado> aux = new ArrayList<Julgado>();
		List<Julgado> julgados = new ArrayList<Julgado>();

		aux.addAll(buscarJulgadosBoletimPeloBoletimSemana(boletim));

		Iterator<Julgado> it = aux.iterator();
		while (it.hasNext()) {
			Julgado j = it.next();

			// 1 Materia e tribunal
			if (tribunal != null && materia != null) {
				if (materia.getId().equals(j.getCapitulo().getMateria().getId())&& j.getTribunal().getId().equals(tribunal.getId())) {
					julgados.add(j);
				}
			} else {
				// 2 apenas Tribunal
				if (tribunal != null) {
					if (tribunal.getId().equals(j.getTribunal().getId())) {
						julgados.add(j);
					}
				} else {
					// 3 apenas Materia
					if (materia != null) {
						if (materia.getId().equals(j.getCapitulo().getMateria().getId())) {
							julgados.add(j);
						}
					}
				}
			}
		}

		return julgados;
	}

	/**
	 * Matches on the boletimMensal_id column directly, not through the weekly bulletins of a
	 * period.
	 */
	public List<Julgado> buscarJulgadosBoletimMensal(BoletimMensal boletim) {
		List<Julgado> jLista = new ArrayList<Julgado>();
		try {
			QueryBuilder<Julgado, Integer> queryBuilder = queryBuilder();

			queryBuilder.where().eq("boletimMensal_id", boletim.getId());

			PreparedQuery<Julgado> preparedQuery = queryBuilder.prepare();

			jLista = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return jLista;
	}

	public List<Julgado> buscarJulgadosPeloBoletimSemestralEMateria(
			BoletimSemestral boletimSemestral, Materia materia) {
		List<Julgado> jLista = new ArrayList<Julgado>();
		try {
			QueryBuilder<Julgado, Integer> queryBuilderJulgado = queryBuilder();

			// The bounds go from long to Date, through Uteis.inicioDia and Uteis.fimDia, and back
			// to long. BETWEEN then includes both ends.
			Long dataInicial = boletimSemestral.getDataInicial();
			Long dataFinal = boletimSemestral.getDataFinal();
			
			//garante que vai entrar o ultimo dia da busca
			Date data = Uteis.converterLongToDate(dataInicial);
			Date dataIni = Uteis.inicioDia(data);
			Date dataFim = Uteis.fimDia(Uteis.converterLongToDate(dataFinal));
			
			dataInicial = Uteis.converterDataToLong(dataIni);
			dataFinal = Uteis.converterDataToLong(dataFim);
			
			queryBuilderJulgado.setWhere(queryBuilderJulgado.where().between("data",dataInicial, dataFinal));

			MateriaNegocio materiaNegocio = MateriaNegocio.getInstance(context);
			QueryBuilder<Materia, Integer> queryBuilderMateria = materiaNegocio.queryBuilder();
			queryBuilderMateria.where().eq("id", materia.getId());

			// This local capituloNegocio shadows the field. The joins chain julgado to capitulo to
			// materia through ORMLite's foreign fields, so only judgments whose chapter belongs to
			// the given materia id and whose data lies in the range remain.
			CapituloNegocio capituloNegocio = CapituloNegocio.getInstance(context);
			QueryBuilder<Capitulo, Integer> queryBuilderCapitulo = capituloNegocio.queryBuilder();
			queryBuilderCapitulo.join(queryBuilderMateria);

			queryBuilderJulgado.join(queryBuilderCapitulo);

			PreparedQuery<Julgado> preparedQuery = queryBuilderJulgado.prepare();

			jLista = query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return jLista;
	}

	/**
	 * Matches on the boletimSemestral_id column directly.
	 */
	public List<Julgado> buscarJulgadosBoletimSemestral(BoletimSemestral boletim) {
		List<Julgado> jLista = new ArrayList<Julgado>();
		try {
			QueryBuilder<Julgado, Integer> queryBuilder = queryBuilder();

			queryBuilder.where().eq("boletimSemestral_id", boletim.getId());

			PreparedQuery<Julgado> preparedQuery = queryBuilder.prepare();

			jLista = query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return jLista;
	}

	/**
	 * Runs the same query as buscarJulgadosBoletimPeloBoletimSemana: rows whose boletim_id equals
	 * the bulletin's id.
	 */
	public List<Julgado> buscarJulgadosBoletimSemanal(BoletimSemanal boletim) {
		List<Julgado> jLista = new ArrayList<Julgado>();

		try {
			QueryBuilder<Julgado, Integer> queryBuilder = queryBuilder();

			queryBuilder.where().eq("boletim_id", boletim.getId());

			PreparedQuery<Julgado> preparedQuery = queryBuilder.prepare();
			jLista = query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return jLista;
	}

	/**
	 * Flags and updates each judgment in turn with no transaction. An SQLException stops the loop,
	 * so earlier updates stay saved and the remaining ones are not written.
	 */
	public void editarComoLido(List<Julgado> julgados) {
		try {
			for (Julgado julgado : julgados) {
				julgado.setFoiLido(true);
				update(julgado);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Related rows are saved before the judgment so its foreign ids point at existing rows.
	 * SQLExceptions from that step reach the caller. An SQLException from createIfNotExists is
	 * printed, and without setTransactionSuccessful, endTransaction rolls it back.
	 */
	public void incluir(Julgado julgado) throws SQLException {
		tribunalNegocio = TribunalNegocio.getInstance(context);
		Capitulo capitulo = julgado.getCapitulo();
		capituloNegocio.incluirSeNaoExistir(capitulo);
		Tribunal tribunal = julgado.getTribunal();
		tribunalNegocio.incluirSeNaoExistir(tribunal);
		BoletimSemanal boletim = julgado.getBoletim();
		boletimSemanalNegocio.incluirSeNaoExistir(boletim);

		// só depois: os DAOs acima gravam por conexões próprias, que a transação bloquearia
		dh.getWritableDatabase().beginTransaction();
		try {
			julgado.setBoletim(boletim);
			julgado.setCapitulo(capitulo);
			julgado.setTribunal(tribunal);

			// createIfNotExists leaves an existing row with the same id unchanged.
			createIfNotExists(julgado);

			dh.getWritableDatabase().setTransactionSuccessful();

		} catch (SQLException e) {
			e.printStackTrace();

		} finally {
			dh.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * The three JaBaixados checks return true when their lookup finds at least one judgment. The
	 * semiannual check uses the single period query, the monthly check the per-bulletin queries,
	 * and the weekly check boletim_id.
	 */
	public Boolean julgadosSemestraisJaBaixados(BoletimSemestral boletim) {
		List<Julgado> julgados = listarPorPeriodoMensalOuSemestral(boletim);

		if (julgados != null && julgados.size() > 0) {
			return true;
		} else
			return false;
	}

	public Boolean julgadosSemanaisJaBaixados(BoletimSemanal boletim) {
		List<Julgado> julgados = buscarJulgadosBoletimSemanal(boletim);

		if (julgados != null && julgados.size() > 0) {
			return true;
		} else
			return false;
	}

	public Boolean julgadosMensaisJaBaixados(BoletimMensal boletim) {
		List<Julgado> julgados = listarPorPeriodoMensalOuSemestral(boletim);

		if (julgados != null && julgados.size() > 0) {
			return true;
		} else
			return false;
	}

	public void excluir(Julgado julgado) {
		try {
			delete(julgado);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Julgado buscar(Integer id, Context context) {
		Julgado julgado = null;
		try {
			julgado = queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return julgado;
	}

	public Julgado addList(List<Julgado> julgados) {
		Julgado julgado = null;

		// These lists hold one entry per judgment, including duplicates and nulls, and each DAO's
		// addList receives them as they are.
		List<BoletimSemanal> boletinsSemanais = new ArrayList<BoletimSemanal>();
		List<Capitulo> capitulos = new ArrayList<Capitulo>();
		List<Tribunal> tribunais = new ArrayList<Tribunal>();

		for (Julgado j : julgados) {
			boletinsSemanais.add(j.getBoletim());
			capitulos.add(j.getCapitulo());
			tribunais.add(j.getTribunal());
		}

		// Boletins
		try {
			boletimSemanalNegocio.addList(boletinsSemanais);
		} catch (SQLException e) {
			// já registrado no log; os julgados são gravados mesmo sem os seus boletins
		}
		// Capitulos
		capituloNegocio.addList(capitulos);
		// Tribunal
		tribunalNegocio.addList(tribunais);

		try {
			dh.getWritableDatabase().beginTransaction();

			// INSERT OR IGNORE leaves any existing row with the same id untouched. The 21
			// placeholders follow the column list, so the bind indexes below must keep that order.
			String sql = "Insert or ignore into julgado (id, data,texto, titulo,comentario,numero,qtdComentarios,boletim_id,capitulo_id,tribunal_id, boletimMensal_id, boletimSemestral_id,repercussaoGeralEnum,resumo,importante,recursoRepetitivo,video,audio,dataAlteracaoAudio,foiLido,dataAtualizacao) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insert = dh.getWritableDatabase().compileStatement(sql);

			for (Julgado j : julgados) {
				insert.bindLong(1, j.getId());

				if (j.getData() != null) {
					insert.bindLong(2, j.getData());
				}

				// texto, titulo and comentario must be non-null. Android's bindString throws
				// IllegalArgumentException on null, which lands in the catch below and rolls back
				// the batch.
				insert.bindString(3, j.getTexto());
				insert.bindString(4, j.getTitulo());
				insert.bindString(5, j.getComentario());

				if (j.getNumero() != null) {
					insert.bindString(6, j.getNumero());
				}

				insert.bindLong(7, j.getQtdComentarios());

				if (j.getBoletim() != null) {
					insert.bindLong(8, j.getBoletim().getId());
				}

				if (j.getCapitulo() != null) {
					insert.bindLong(9, j.getCapitulo().getId());
				}

				if (j.getTribunal() != null) {
					insert.bindLong(10, j.getTribunal().getId());
				}

				if (j.getIdBoletimMensal() != null) {
					insert.bindLong(11, j.getIdBoletimMensal());
				}

				if (j.getIdBoletimSemestral() != null) {
					insert.bindLong(12, j.getIdBoletimSemestral());
				}

				if (j.getRepercussaoGeralEnum() != null) {
					insert.bindString(13, j.getRepercussaoGeralEnum().toString());
				}

				if (j.getResumo() != null) {
					insert.bindString(14, j.getResumo());
				}
				
				if (j.getImportante() != null) {
					// Booleans are stored as the int from Uteis.booleanToInt. importante and
					// recursoRepetitivo go through bindDouble, and foiLido goes through bindLong.
					insert.bindDouble(15, Uteis.booleanToInt(j.getImportante()));
				}

				if (j.getRecursoRepetitivo() != null) {
					insert.bindDouble(16, Uteis.booleanToInt(j.getRecursoRepetitivo()));
				}
				
				if (j.getVideo() != null) {
					insert.bindString(17, j.getVideo());
				}

				if (j.getAudio() != null) {
					insert.bindString(18, j.getAudio());
				}

				if (j.getDataAlteracaoAudio() != null) {
					insert.bindLong(19, j.getDataAlteracaoAudio());
				}

				if (j.getFoiLido() != null) {
					insert.bindLong(20, Uteis.booleanToInt(j.getFoiLido()));
				}
				
				if (j.getDataAtualizacao() != null) {
					insert.bindLong(21, j.getDataAtualizacao());
				}

				insert.execute();
				// Optional fields are bound only when non-null. Without clearBindings, a null
				// field would reuse the previous row's value; after clearing, an unbound parameter
				// is inserted as NULL.
				insert.clearBindings();
			}

			dh.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception skips setTransactionSuccessful, so endTransaction discards every
			// judgment of this batch. Chapters, tribunals and bulletins saved earlier stay.
			Log.w("XML:", e);

		} finally {
			dh.getWritableDatabase().endTransaction();
		}

		return julgado;
	}

	/**
	 * Writes the judgment as given, so the caller sets foiLido before calling.
	 */
	public void editarComoLidoOuNaoLido(Julgado julgado) {
		try {
			update(julgado);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Julgado> listarJulgadosBuscaAvancada(Materia materia,
			Capitulo capitulo, Tribunal tribunal, Long dataInicial,
			Long dataFinal, String palavraChave) {
		List<Julgado> julgados = new ArrayList<Julgado>();

		StringBuilder sb = new StringBuilder("SELECT * FROM julgado ");
		List<String> argumentos = new ArrayList<String>();
		String[] palavras = null;
		
		// palavraChave must be non-null. An empty string means no keyword filter; otherwise it is
		// split on single spaces. Two spaces in a row yield an empty word whose pattern "%%"
		// matches any non-null value.
		if (palavraChave.equals("")) {
			palavraChave = null;
		} else {
			palavras = palavraChave.split(" ");
		}

		// Without a capitulo, the materia's chapter ids are ORed. A materia with no chapters
		// returns the empty list without querying, which is why every later clause can begin with
		// AND.
		if (capitulo == null) {
			Long[] idsCapitulos = capituloNegocio.buscarIdsCapitulosPelaMateria(materia);
			int cont = 0;
			if (idsCapitulos != null && idsCapitulos.length > 0) {
				sb.append("WHERE (");
				for (Long id : idsCapitulos) {
					sb.append("capitulo_id='" + id + "'");
					if (idsCapitulos.length > 1 && cont < idsCapitulos.length - 1) {
						sb.append(" OR ");
						cont++;
					}
				}
				sb.append(")");
			} else {
				return julgados;
			}
		} else {
			sb.append("WHERE capitulo_id ='" + capitulo.getId() + "'");
		}

		// When both dates are given, the BETWEEN includes both ends. When only the start is given,
		// the range ends at the current time. When only the end is given, it is passed as the
		// parameter of data <= ?.
		if (dataInicial != null) {
			sb.append(" AND (");
			if (dataFinal != null) {
				sb.append("data BETWEEN " + dataInicial + " AND " + dataFinal);
			} else {
				sb.append("data BETWEEN " + dataInicial + " AND " + Uteis.converterDataToLong(new Date()));
			}
			sb.append(")");
		} else if (dataFinal != null) {
			sb.append(" AND (data <= ?)");
			argumentos.add(dataFinal.toString());
		}

		if (tribunal != null) {
			sb.append(" AND (tribunal_id='" + tribunal.getId() + "')");
		}

		if (palavraChave != null) {
			sb.append("AND(");
			int cont = 0;
			// Each word must appear in titulo, resumo or texto, and the words are ORed. For
			// example, "dano moral" adds six placeholders, with "%dano%" three times and then
			// "%moral%" three times.
			for (String p : palavras) {
				// palavras passadas como parâmetros da consulta
				sb.append(" titulo LIKE ?");
				sb.append(" OR resumo LIKE ?");
				sb.append(" OR texto LIKE ?");
				argumentos.add("%" + p + "%");
				argumentos.add("%" + p + "%");
				argumentos.add("%" + p + "%");
				
				if (cont < palavras.length - 1) {
					sb.append(" OR ");	
					cont++;
				}
				
			}
			sb.append(")");	

		}
		sb.append(" ORDER BY id DESC");
		sb.append(";");

		try {
			// Arguments are added in the same order as their ? appear in the SQL, the date bound
			// before the keywords, as positional binding requires.
			julgados = queryRaw(sb.toString(), getRawRowMapper(), argumentos.toArray(new String[0])).getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return julgados;
	}
}
