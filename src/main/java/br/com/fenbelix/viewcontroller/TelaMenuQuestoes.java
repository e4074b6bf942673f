/*
 * Offers the objective and subjective questions of one semester bulletin. Both buttons go through
 * toQuestoes, which forwards the bulletin this screen received.
 */
package br.com.fenbelix.viewcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;

/**
 * Menu das questões de prova de um boletim semestral: objetivas ou subjetivas.
 */
public class TelaMenuQuestoes extends FragmentActivity {

	private BoletimSemestral boletim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_menu_questoes);
		// Read from the lowercase "boletim" key; without it, the title line below throws on a null
		// bulletin.
		boletim = (BoletimSemestral) getIntent().getSerializableExtra("boletim");
		((TextView) findViewById(R.id.txtViewTituloArtigo)).setText(boletim.getNome() + " - " + boletim.getDescricao());
	}

	public void questoesObjetivas(View v) {
		toQuestoes(TelaQuestoesObjetivas.class);
	}

	public void questoesSubjetivas(View v) {
		toQuestoes(TelaQuestoesSubjetivas.class);
	}

	/**
	 * The bulletin is passed on under the same "boletim" key it arrived with.
	 */
	private void toQuestoes(Class<?> tela) {
		Intent intent = new Intent(this, tela);
		intent.putExtra("boletim", boletim);
		startActivity(intent);
		// Called right after startActivity so that the fade applies to this transition.
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	}

	public void voltar(View v) {
		finish();
	}
}
