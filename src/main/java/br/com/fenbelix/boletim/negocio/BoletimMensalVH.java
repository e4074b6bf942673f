/*
 * Groups a list of judgments for a monthly bulletin into MateriaVH buckets, one per subject name
 * plus court acronym. The constructor stores the list and gets the three Negocio singletons from
 * the Context, then runs init. init completes each judgment's chapter, subject and court, loading
 * them by id when only the id is present. It then groups the judgments and sorts the buckets,
 * which getMateriasVH returns.
 */
package br.com.fenbelix.boletim.negocio;

import android.content.Context;

import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * <b>Descrição:</b> VH de visualização gerenciamento do boletim mensal em listas com anexos.
 * </pre>
 *
 */
public class BoletimMensalVH implements Serializable {

	private static final long serialVersionUID = 1L;

	private BoletimMensal boletimMensal;

	private List<Julgado> julgados;

	private Materia materia;

	private List<MateriaVH> materiasVH;

	private CapituloNegocio capituloNegocio;

	private MateriaNegocio materiaNegocio;

	private TribunalNegocio tribunalNegocio;

	private Materia materiaFiltro;

	private Tribunal tribunalFiltro;

	/**
	 * Construtor padrao.
	 *
	 * @param julgados Lista de julgados
	 * @param context contexto do aplicativo
	 * @throws SQLException SQLException
	 */
	public BoletimMensalVH(List<Julgado> julgados, Context context) throws SQLException {
		// The list is kept by reference, and init changes its Julgado objects in place; j is the
		// same object as julgado, not a copy.
		this.julgados = julgados;
		this.materiasVH = new ArrayList<MateriaVH>();
		capituloNegocio = CapituloNegocio.getInstance(context);
		materiaNegocio = MateriaNegocio.getInstance(context);
		tribunalNegocio = TribunalNegocio.getInstance(context);
		init();
	}

	private void init() {
		List<Julgado> julgados2 = new ArrayList<Julgado>();
		for (Julgado julgado : julgados) {
			Julgado j = julgado;
			Capitulo c = null;
			// A null chapter name is taken to mean the chapter carries only its id, so the chapter
			// and then its subject are loaded from the database. Otherwise the embedded chapter
			// and its subject are used as they are.
			if (julgado.getCapitulo().getNome() == null) {
				 c = capituloNegocio.buscar(julgado.getCapitulo().getId());
				materia = materiaNegocio.buscar(c.getMateria().getId());
			} else {
				c = julgado.getCapitulo();
				materia = julgado.getCapitulo().getMateria();
			}
			Tribunal t = null;
			// Same rule for the court: a null acronym triggers a lookup by id.
			if (julgado.getTribunal().getSigla() == null) {
				t = tribunalNegocio.buscar(julgado.getTribunal().getId());
			} else {
				t = julgado.getTribunal();
			}
			j.setAudio(julgado.getAudio());
			j.setTribunal(t);
			Capitulo cAuxi = c;
			// The subject is attached to the chapter so definirNomeMateriaVH can read chapter,
			// then subject, then name for each judgment. The materia field ends up holding the
			// last judgment's subject.
			cAuxi.setMateria(materia);
			j.setCapitulo(cAuxi);
			julgados2.add(j);
		}
		agruparJulgadosNasMaterias(julgados2);
		// Sorts by MateriaVH.compareTo, that is, by the combined name.
		Collections.sort(materiasVH);
	}

	/**
	 * Example: two judgments keyed "Penal / STF" share one bucket, while a "Penal / STJ" judgment
	 * gets its own. Buckets stay in first-seen order until init sorts them.
	 */
	private void agruparJulgadosNasMaterias(List<Julgado> julgados) {
		for (Julgado julgado : julgados) {
			String nomeMateria = definirNomeMateriaVH(julgado);
			MateriaVH materiaVO = consultarMateriaVH(nomeMateria);
			if (materiaVO == null) {
				materiaVO = new MateriaVH(nomeMateria);
				materiasVH.add(materiaVO);
			}
			materiaVO.adicionarJulgado(julgado);
		}
	}

	/**
	 * Linear scan that returns null when no bucket has the name. Buckets are only created when
	 * this returns null, so at most one can match.
	 */
	private MateriaVH consultarMateriaVH(String nomeMateria) {
		MateriaVH retorno = null;
		for (MateriaVH materiaVH : materiasVH) {
			if (nomeMateria.equals(materiaVH.getNome())) {
				retorno = materiaVH;
			}
		}
		return retorno;
	}

	private String definirNomeMateriaVH(Julgado julgado) {
		// The key is "subject name / court acronym". A null part appears as the text "null"
		// through string concatenation.
		return julgado.getCapitulo().getMateria().getNome() + " / " + julgado.getTribunal().getSigla();
	}

	public BoletimMensal getBoletimMensal() {
		return boletimMensal;
	}

	public List<MateriaVH> getMateriasVH() {
		return materiasVH;
	}

	public Materia getMateriaFiltro() {
		return materiaFiltro;
	}

	public Tribunal getTribunalFiltro() {
		return tribunalFiltro;
	}

}
