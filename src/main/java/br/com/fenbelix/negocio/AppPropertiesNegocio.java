/*
 * Acts as the ORMLite DAO for AppProperties, reading the row with id 1, and answers for several
 * kinds of data whether a whole day has passed since their stored last-update time. getInstance
 * builds one shared instance on first use. The constructor stores the Context in a static field
 * that the static network checks read, so an instance must exist before those are called. Each
 * isAtualizar method calls buscar and treats a missing row or a null timestamp as due. Database
 * errors are printed and swallowed, so failures show up as null or as a no-op.
 */
package br.com.fenbelix.negocio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.util.DatabaseHelper;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;

public class AppPropertiesNegocio extends BaseDaoImpl<AppProperties, Integer> {

	private DatabaseHelper dh;

	private static Context context;

	private static AppPropertiesNegocio instance;

	private static ConnectivityManager conectivtyManager;

	/**
	 * The class-only BaseDaoImpl constructor leaves the DAO without a connection. The source from
	 * a new DatabaseHelper must therefore be set before initialize(), which requires it.
	 */
	public AppPropertiesNegocio(Context contexto) throws SQLException {
		super(AppProperties.class);
		context = contexto;
		dh = new DatabaseHelper(contexto);
		setConnectionSource(dh.getConnectionSource());
		initialize();
	}

	/**
	 * This is a lazy, unsynchronized singleton: the first call's Context is kept and later ones
	 * are ignored. If construction throws, the error is printed, null is returned, and the next
	 * call tries again.
	 */
	public static AppPropertiesNegocio getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			try {
				instance = new AppPropertiesNegocio(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return instance;
		}
	}

	public void incluirOuAtualizar(AppProperties app) {
		try {
			// createOrUpdate inserts when no row has app's id and updates that row otherwise.
			// Errors are printed and the call returns normally.
			this.createOrUpdate(app);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public AppProperties buscar() {
		AppProperties appProperties = null;
		try {
			QueryBuilder<AppProperties, Integer> queryBuilder = this.queryBuilder();
			// Only the row with id 1 is ever read here, so properties saved under another id are
			// not seen. The method returns null when that row is absent or the query fails.
			queryBuilder.where().eq("id", 1);
			PreparedQuery<AppProperties> preparedQuery = queryBuilder.prepare();
			appProperties = this.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return appProperties;
	}

	public void remover(AppProperties appProperties) {
		try {
			this.delete(appProperties);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when there is no row, no stored time, or at least one whole day has passed. It
	 * reads the same timestamp as isAtualizarBoletinsDocumentosLidos, so the two give the same
	 * answer.
	 */
	public Boolean isAtualizarSplash() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoDocumentosLidos() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoDocumentosLidos();
				long fim = dataHoje.getTime();
				// Whole days are truncated at 86,400,000 ms per day. A gap of 86,399,999 gives 0
				// and returns false, while 86,400,000 gives 1 and returns true. A stored time in
				// the future gives 0 or less, which also returns false.
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarBoletinsSemanais() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoTodosBoletimSemanal() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoTodosBoletimSemanal();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarBoletinsMensais() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoTodosBoletimMensal() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoTodosBoletimMensal();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarBoletinsSemestrais() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoTodosBoletimSemestral() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoTodosBoletimSemestral();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarBoletinsDocumentosLidos() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoDocumentosLidos() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoDocumentosLidos();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarLogin() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoLogin() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoLogin();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public Boolean isAtualizarDocumentosAMarcar() {

		AppProperties up = buscar();
		if (up == null) {
			return true;
		} else {
			Date dataHoje = new Date();
			if (up.getDataUltimaAtualizacaoDocumentosAMarcar() == null) {
				return true;
			} else {
				long inicio = up.getDataUltimaAtualizacaoDocumentosAMarcar();
				long fim = dataHoje.getTime();
				int diferenca = (int) ((fim - inicio) / (1000 * 60 * 60 * 24));
				if (diferenca > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public static boolean temInternet() {
		conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first. Short-circuit evaluation keeps the later calls from running on null.
		if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean conectado3G(){
	    conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // Aparelhos sem esse tipo de rede devolvem null
	    return info != null && info.isConnectedOrConnecting();
	}
	 
	 //Metodo que informa se o aparelho está conectado por WIFI
	public static boolean conectadoWIFI(){
	        conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // isConnectedOrConnecting also counts a link that is still being set up, so true here
	        // does not yet mean traffic can flow.
	        return info != null && info.isConnectedOrConnecting();
	}
}
