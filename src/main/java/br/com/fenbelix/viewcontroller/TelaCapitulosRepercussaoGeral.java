/*
 * Shows the title of the BoletimSemestral received in the launching Intent and offers three
 * chapter buttons, each of which opens its own list screen. onCreate runs in a fixed order: it
 * inflates the layout, reads the Intent extras, then writes the title. When the "isBusca" extra is
 * true, each chapter handler passes boletim, materia, tribunal and the flag on to the next screen;
 * otherwise it passes only boletim. The shared intent field is overwritten by every handler that
 * navigates. Advanced search requires an active session; without one, a login dialog appears, and
 * it can lead on to a Wi-Fi settings dialog when the device is offline.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.util.Sessao;

import java.io.Serializable;

/**
 * Tela dos capitulos de repercussao geral. Apresenta
 * 3 tipos: capitulo 1 - Com repercussao geral Reconhecida capitulo 2 - Com
 * repercussao geral nao reconhecida capitulo 3 - Com merito reconhecida
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaCapitulosRepercussaoGeral extends FragmentActivity implements
		Serializable {
	/**
	 * Needed because the activity implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the launching Intent once initObjects has run, but every navigation handler replaces
	 * it with its outgoing Intent, so after the first navigation the original extras can no longer
	 * be read from this field.
	 */
	private Intent intent;
	private BoletimSemestral boletim;
	private Materia materia;
	private Tribunal tribunal;


	/**
	 * Set from the "isBusca" extra, which defaults to false when the caller leaves it out; it
	 * decides which extras the chapter handlers pass on.
	 */
	private Boolean isBusca;

	private Sessao sessao;

	private TextView txtViewTituloArtigo;

	/**
	 * Only the most recently built dialog is kept; the button listeners dismiss through this
	 * field, so building a new dialog replaces the reference the older listeners would use.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first because init writes into txtViewTituloArtigo, and initObjects
		// must run before init because init reads boletim.
		initViews();
		
		initObjects();

		init();

	}

	private void init() {
		// The title joins name and description with " - ", e.g. nome "Boletim 1" and descricao
		// "Março" give "Boletim 1 - Março"; this depends on the "boletim" extra being present.
		txtViewTituloArtigo.setText(boletim.getNome() + " - "
				+ boletim.getDescricao());
	}

	private void initObjects() {
		sessao = Sessao.getInstance(this);
				
		intent = getIntent();
		// The keys "boletim", "materia" and "tribunal" must match the ones the caller used; a
		// missing key makes the cast yield null.
		boletim = (BoletimSemestral) intent.getSerializableExtra("boletim");

		materia = (Materia) intent.getSerializableExtra("materia");
		tribunal = (Tribunal)intent.getSerializableExtra("tribunal");
		isBusca = intent.getBooleanExtra("isBusca", false);

	}

	private void initViews() {
		setContentView(R.layout.tela_repercussao_geral_capitulos);

		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);

	}

	// REPERCUSSAO GERAL RECONHECIDA
	public void capituloPrimeiro(View v) {
		// In search mode all four extras go to the list screen, presumably so it can narrow its
		// results by materia and tribunal; outside search mode only boletim is sent.
		// capituloSegundo and capituloTerceiro follow the same pattern for their own screens.
		if (isBusca) {
			intent = new Intent(this, ListaMateriasRepercussaoReconhecida.class);
			intent.putExtra("isBusca", isBusca);
			intent.putExtra("boletim", boletim);
			intent.putExtra("materia", materia);
			intent.putExtra("tribunal", tribunal);
			startActivity(intent);
			// Called right after startActivity so the fade animations replace the default
			// transition into the new screen.
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		} else {
			intent = new Intent(this, ListaMateriasRepercussaoReconhecida.class);
			intent.putExtra("boletim", boletim);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		}

	}
	/**
	 * Leva o usuario a tela de informacao
	 * @param v
	 */
	public void toInfo(View v) {
		// Unlike the other navigations, this one keeps the default transition and does not finish
		// this screen.
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);

	}
	
	// REPERCUSSAO GERAL NAO RECONHECIDA
	public void capituloSegundo(View v) {

		if (isBusca) {
			intent = new Intent(this,
					ListaMateriasRepercussaoNaoReconhecida.class);
			intent.putExtra("isBusca", isBusca);
			intent.putExtra("boletim", boletim);
			intent.putExtra("materia", materia);
			intent.putExtra("tribunal", tribunal);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		} else {
			intent = new Intent(this,
					ListaMateriasRepercussaoNaoReconhecida.class);
			intent.putExtra("boletim", boletim);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		}

	}

	// COM MERITO
	public void capituloTerceiro(View v) {
		if (isBusca) {
			intent = new Intent(this, ListaMateriasRepercussaoComMerito.class);
			intent.putExtra("isBusca", isBusca);
			intent.putExtra("boletim", boletim);
			intent.putExtra("materia", materia);
			intent.putExtra("tribunal", tribunal);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		} else {		

			intent = new Intent(this, ListaMateriasRepercussaoComMerito.class);
			intent.putExtra("boletim", boletim);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
			
		}

	}

	public void voltar(View v) {
		// Closes this screen, which returns to whichever activity is below it in the back stack.
		finish();
		
	}

	/**
	 * Leva o usuario a tela a inicial
	 * 
	 * @param v
	 */
	public void toHome(View v) {
		Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// NEW_TASK together with CLEAR_TASK throws away the whole back stack, leaving the home
		// screen as the only activity; CLEAR_TASK needs API 11, which matches the HONEYCOMB
		// target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}	

	/**
	 * Metodo responsavel em apresentar mensagem informando que o usuario deve
	 * estar logado para executar a acao.
	 */
	public void dialogLogar() {
		// Built from the shared custom_dialog layout with the title bar removed; the text and both
		// buttons are looked up inside the dialog, not the activity.
		dialog = new Dialog(TelaCapitulosRepercussaoGeral.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		// set the custom dialog components - text and buttons
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		// if button sim is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before irLogin because irLogin may open dialogWiFi,
				// which overwrites the dialog field.
				irLogin(v);
			}
		});
		// if button nao is clicked, close the custom dialog
		dialogButtonNao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Uses the same layout as dialogLogar; Sim opens the system Wi-Fi settings and Não only closes
	 * the dialog.
	 */
	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(TelaCapitulosRepercussaoGeral.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		// set the custom dialog components - text and buttons
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		// if button sim is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		// if button no is clicked, close the custom dialog
		dialogButtonNao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void irLogin(View v) {
		// Opens LoginActivity only when AppPropertiesNegocio reports a connection; otherwise it
		// asks whether to open the Wi-Fi settings.
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		} else {
			String mensagem = "Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";
			dialogWiFi(mensagem);
		}
	}
	/**
	 * Responsalve em chamar a tela de Busca Avancada
	 * 
	 * @param v
	 */
	public void toBuscaAvancada(View v) {
		// sessao is obtained in initObjects, so this must not run before onCreate; an inactive
		// user gets the chain dialogLogar, then irLogin, then either login or Wi-Fi settings.
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			dialogLogar();
		}
	}

}
