/*
 * Sorts Julgado objects by id ascending: ids 9 and 5 compare as 1, so 5 comes first.
 */
package br.com.fenbelix.util;

import br.com.fenbelix.model.Julgado;

import java.util.Comparator;

public class ComparatorJulgados implements Comparator<Julgado> {

	@Override
	public int compare(Julgado lhs, Julgado rhs) {
		int b1 = lhs.getId();
		int b2 = rhs.getId();
		return b1 == b2 ? 0 : b1 > b2 ? 1 : -1;
	}

}
