package br.com.fenbelix.boletim.negocio;

import android.content.Context;

import br.com.fenbelix.enums.RepercussaoGeralEnum;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View Helper dos julgados das principais teses.
 */
public class PrincipaisJulgadosVH implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private List<MateriaJulgadosVH> materiasVH;
	private BoletimSemestral boletimSemestral;
	private List<Julgado> listaJulgados;

	private Materia materiaFiltro;
	private Tribunal tribunalFiltro;
	
	private MateriaNegocio materiaNegocio;
	private TribunalNegocio tribunalNegocio;
	private CapituloNegocio capituloNegocio;
	private JulgadoNegocio julgadoNegocio;
	private Materia materia;
	
	/**
	 * Construtor responsavel por iniciar o construtor
	 * @param boletimSemestral
	 * @param context
	 * @throws SQLException
	 */
	public PrincipaisJulgadosVH(BoletimSemestral boletimSemestral, Context context) throws SQLException {
		this.boletimSemestral = boletimSemestral;
		this.materiasVH = new ArrayList<MateriaJulgadosVH>();
	
		capituloNegocio = CapituloNegocio.getInstance(context);
		materiaNegocio  = MateriaNegocio.getInstance(context);
		tribunalNegocio = TribunalNegocio.getInstance(context);
		julgadoNegocio  = JulgadoNegocio.getInstance(context);

		// The business singletons must be set before init(), which may query them for julgados,
		// capitulos, materias and tribunais.
		init();
	}
	
	/**
	 * Resolves each julgado's capitulo, materia and tribunal, keeps only the principal ones, then
	 * groups and sorts them.
	 */
	private void init() {

		this.listaJulgados = new ArrayList<Julgado>();
		
		List<Julgado> listaAuxi = new ArrayList<Julgado>();
		
		// Verifica qual sera a lista de julgados a ser utilizada
		if(boletimSemestral.getJulgados() != null && boletimSemestral.getJulgados().size() >= 1){
			listaAuxi = boletimSemestral.getJulgados();
		}else{
			// A null or empty julgado list on the boletim counts as not loaded, so the julgados
			// are fetched for the boletim instead.
			listaAuxi = julgadoNegocio.buscarJulgadosBoletimSemestral(boletimSemestral);
		}

		for (Julgado j : listaAuxi) {
			
			Capitulo c;
			Tribunal t;
			// julgado is the same object as j, so the setters below change the julgados of the
			// list being read.
			Julgado julgado = j;
			
			// Se este objeto vier vazio, entao realiza a consulta
			if(j.getCapitulo().getNome() == null){
				// A capitulo without nome carries only its id, so it and its materia are fetched
				// again by id.
				c = capituloNegocio.buscar(j.getCapitulo().getId());
				this.materia = materiaNegocio.buscar(c.getMateria().getId());		
			}else{
				c = j.getCapitulo();
				this.materia = c.getMateria();
			}
			
			// Verifica a necessidade de realizar a consulta novamente do tribunal
			if(j.getTribunal().getSigla() == null){
				// A tribunal without sigla carries only its id and is fetched again by id.
				t = tribunalNegocio.buscar(j.getTribunal().getId());
			}else{
				t = j.getTribunal();
			}
			
			julgado.setAudio(j.getAudio());
			julgado.setTribunal(t);

			// cAuxi is the same object as c, so the capitulo itself receives the materia.
			Capitulo cAuxi = c;
			cAuxi.setMateria(this.materia);
			julgado.setCapitulo(cAuxi);
			
			// Se o julgado for 1 destes entao adiciona na joça
			if(julgado.getImportante() || julgado.getRecursoRepetitivo() || julgado.getRepercussaoGeralEnum() != RepercussaoGeralEnum.NENHUMA){
				
				// Only julgados that are importante, recurso repetitivo, or have repercussao geral
				// other than NENHUMA are kept; the rest are resolved but dropped.
				listaJulgados.add(julgado);
			}
		}
		
		// Grouping comes before sorting, so the final order of materiasVH follows
		// MateriaJulgadosVH's natural ordering, not the order of the julgados.
		agruparJulgadosNasMaterias(listaJulgados);
			
		// Ordenando as materias
		Collections.sort(this.materiasVH);
	}
	
	private void agruparJulgadosNasMaterias(List<Julgado> julgados) {
		for (Julgado julgado : julgados) {
			String nomeMateria = definirNomeMateriaVH(julgado);
			MateriaJulgadosVH materiaVO = consultarMateriaVH(nomeMateria);
			if (materiaVO == null) {
				materiaVO = new MateriaJulgadosVH(julgado.getCapitulo().getMateria());
				this.materiasVH.add(materiaVO);
			}
			materiaVO.adicionarJulgado(julgado);
		}
	}

	private MateriaJulgadosVH consultarMateriaVH(String nomeMateria) {
		MateriaJulgadosVH retorno = null;
		for (MateriaJulgadosVH materiaVH : this.materiasVH) {
			if(nomeMateria.equals(materiaVH.getMateria().getNome())){
				retorno = materiaVH;
			}
		} 
		return retorno;
	}
	
	/**
	 * Define nomeMateria
	 * @param julgado
	 * @return
	 */
	private String definirNomeMateriaVH(Julgado julgado) {
		// The key is the materia nome, as consultarMateriaVH compares it; the tribunais are split
		// inside each materia. String.valueOf turns a null nome into "null".
		return String.valueOf(julgado.getCapitulo().getMateria().getNome());
	}

	public BoletimSemestral getBoletimSemestral() {
		return boletimSemestral;
	}

	public List<MateriaJulgadosVH> getMateriasVH() {
		return materiasVH;
	}
	
	public Materia getMateriaFiltro() {
		return materiaFiltro;
	}
	
	public Tribunal getTribunalFiltro() {
		return tribunalFiltro;
	}
	
}
