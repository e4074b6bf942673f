/*
 * Orders BoletimSemanal objects by id, largest first: comparing ids 5 and 9 returns 1, so 9 sorts
 * before 5.
 */
package br.com.fenbelix.util;

import br.com.fenbelix.model.BoletimSemanal;

import java.util.Comparator;

public class ComparatorBoletimSemanal implements Comparator<BoletimSemanal> {

	// Descending order by id
	@Override
	public int compare(BoletimSemanal obj1, BoletimSemanal obj2) {
		Long b1 = obj1.getId();
		Long b2 = obj2.getId();
		return b1.longValue() == b2.longValue() ? 0 : b1 < b2 ? 1 : -1;
	}
}
