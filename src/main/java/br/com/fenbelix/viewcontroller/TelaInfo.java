/*
 * Shows the tela_info layout as a plain screen, and its voltar handler closes it with finish.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import br.com.fenbelix.R;

public class TelaInfo extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_info);
	}
	
	public void voltar(View v){
		finish();
	}
}
