/*
 * Reuses the semester bulletin menu for search results. It renames one incoming extra and adds the
 * search extras to every activity it starts.
 */
package br.com.fenbelix.viewcontroller;

import android.content.Intent;
import android.os.Bundle;

/**
 * Menu de um boletim semestral na busca refinada: as entradas de TelaMenuBoletinsSemestrais, que
 * aqui abrem suas telas em modo de busca, só com os julgados da matéria e/ou do tribunal
 * escolhidos em TelaBuscaRefinadaSemestral.
 */
public class TelaMenuBoletinsSemestraisBusca extends TelaMenuBoletinsSemestrais {

	private static final long serialVersionUID = 1L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A busca entrega o boletim em "boletim"; o menu o lê em "Boletim"
		getIntent().putExtra("Boletim", getIntent().getSerializableExtra("boletim"));
		// The extra is copied before super.onCreate runs, so the menu's setup already finds it.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Leva a busca às telas que o menu abre, nas chaves que elas leem.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Every start from this screen gets these extras, including screens the parent menu
		// starts; a missing materia or tribunal is passed on as null.
		intent.putExtra("isBusca", true);
		intent.putExtra("materia", getIntent().getSerializableExtra("materia"));
		intent.putExtra("tribunal", getIntent().getSerializableExtra("tribunal"));
		super.startActivity(intent);
	}
}
