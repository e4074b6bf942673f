/*
 * Sorts julgados into three separate materia groupings by repercussão geral value: reconhecida,
 * não reconhecida and com decisão de mérito. The constructor runs three independent passes over
 * the same list, one per value. Each pass fills its own list through its own lookup method, in
 * first-seen materia order. A julgado has one enum value, so it lands in at most one of the three
 * lists. Julgados with any other value, or with none, are left out. A null list leaves all three
 * lists empty.
 */
package br.com.fenbelix.boletim.negocio;

import br.com.fenbelix.enums.RepercussaoGeralEnum;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * View Helper da repercussao geral;
 */
public class RepercussaoGeralVH implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private List<MateriaRepercussaoGeralVH> materiasReconhecida;
	private List<MateriaRepercussaoGeralVH> materiasNaoReconhecida;
	private List<MateriaRepercussaoGeralVH> materiasComDecisaoDeMerito;
	
	private List<Julgado> julgados;
	
	/**
	 * Construtor responsavel por iniciar o construtor
	 * @param julgados
	 */
	public RepercussaoGeralVH(List<Julgado> julgados) {
		// Set before the init passes, which all read this field.
		this.julgados = julgados;
		this.materiasReconhecida = new ArrayList<MateriaRepercussaoGeralVH>();
		this.materiasNaoReconhecida = new ArrayList<MateriaRepercussaoGeralVH>();
		this.materiasComDecisaoDeMerito = new ArrayList<MateriaRepercussaoGeralVH>();
		// The three passes share no state and could run in any order. Each needs only its own
		// target list, which was created just above.
		initReconhecida();
		initNaoReconhecida();
		initComDecisaoDeMerito();
	}

	private void initReconhecida() {
		if (this.julgados != null) {
			for (Julgado julgado : this.julgados) {
				// The constant is on the left of equals, so a julgado whose enum is null gives
				// false rather than throwing.
				if (RepercussaoGeralEnum.RECONHECIDA.equals(julgado.getRepercussaoGeralEnum())) {
					Materia materia = julgado.getCapitulo().getMateria();
					// Looks only in materiasReconhecida. The same materia can therefore appear as
					// separate MateriaRepercussaoGeralVH objects in different lists.
					MateriaRepercussaoGeralVH materiaVO = consultarMateriaReconhecidaVO(materia);
					if (materiaVO == null) {
						materiaVO = new MateriaRepercussaoGeralVH(materia);
						this.materiasReconhecida.add(materiaVO);
					}
					materiaVO.adicionarJulgado(julgado);
				}
			}
		}
	}

	private MateriaRepercussaoGeralVH consultarMateriaReconhecidaVO(Materia materia) {
		MateriaRepercussaoGeralVH retorno = null;
		for (MateriaRepercussaoGeralVH materiaVO : this.materiasReconhecida) {
			// Matches by materia id. The loop has no break, but every id is added at most once per
			// list, so at most one entry matches.
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}

	private void initNaoReconhecida() {
		if (this.julgados != null) {
			for (Julgado julgado : this.julgados) {
				// Same pattern as initReconhecida, applied to NAO_RECONHECIDA and
				// materiasNaoReconhecida.
				if (RepercussaoGeralEnum.NAO_RECONHECIDA.equals(julgado.getRepercussaoGeralEnum())) {
					Materia materia = julgado.getCapitulo().getMateria();
					MateriaRepercussaoGeralVH materiaVO = consultarMateriaNaoReconhecidaVO(materia);
					if (materiaVO == null) {
						materiaVO = new MateriaRepercussaoGeralVH(materia);
						this.materiasNaoReconhecida.add(materiaVO);
					}
					materiaVO.adicionarJulgado(julgado);					
				}
			}
		}
	}

	private MateriaRepercussaoGeralVH consultarMateriaNaoReconhecidaVO(Materia materia) {
		MateriaRepercussaoGeralVH retorno = null;
		for (MateriaRepercussaoGeralVH materiaVO : this.materiasNaoReconhecida) {
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}
	
	private void initComDecisaoDeMerito() {
		if (this.julgados != null) {
			for (Julgado julgado : this.julgados) {
				// Same pattern, applied to the COM_DECIAO_DE_MERITO constant and
				// materiasComDecisaoDeMerito.
				if (RepercussaoGeralEnum.COM_DECIAO_DE_MERITO.equals(julgado.getRepercussaoGeralEnum())) {
					Materia materia = julgado.getCapitulo().getMateria();
					MateriaRepercussaoGeralVH materiaVO = consultarMateriaComDecisaoDeMeritoVO(materia);
					if (materiaVO == null) {
						materiaVO = new MateriaRepercussaoGeralVH(materia);
						this.materiasComDecisaoDeMerito.add(materiaVO);
					}
					materiaVO.adicionarJulgado(julgado);
				}
			}
		}
	}

	private MateriaRepercussaoGeralVH consultarMateriaComDecisaoDeMeritoVO(Materia materia) {
		MateriaRepercussaoGeralVH retorno = null;
		for (MateriaRepercussaoGeralVH materiaVO : this.materiasComDecisaoDeMerito) {
			if (materia.getId().equals(materiaVO.getMateria().getId())) {
				retorno = materiaVO;
			}
		}
		return retorno;
	}
	
	public List<MateriaRepercussaoGeralVH> getMateriasReconhecida() {
		return materiasReconhecida;
	}
	
	public List<MateriaRepercussaoGeralVH> getMateriasNaoReconhecida() {
		return materiasNaoReconhecida;
	}
	
	public List<MateriaRepercussaoGeralVH> getMateriasComDecisaoDeMerito() {
		return materiasComDecisaoDeMerito;
	}
	
}
