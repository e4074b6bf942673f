/*
 * Standalone entry point that writes an ORMLite table-config file named ormlite_config.txt for the
 * entity classes in the array. ORMLite can load that file in place of reading the field
 * annotations by reflection. It runs as a plain Java main, outside the app.
 */
package br.com.fenbelix.util;

import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.model.Tribunal;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	private static final Class<?>[] classes = new Class[] { BoletimSemanal.class, BoletimMensal.class,
		Materia.class, Tribunal.class, Capitulo.class, Julgado.class, QuestaoObjetiva.class, BoletimSemestral.class, QuestaoSubjetiva.class, AppProperties.class };

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", classes);
	}
}
