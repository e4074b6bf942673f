/*
 * Refines a search of monthly bulletins by subject and court, chosen from two spinners, optionally
 * inside a bulletin passed in the "boletim" extra. With a bulletin, its name, description and
 * dates are shown and a search opens ListaMateriasBoletimMensalBusca with the chosen filters;
 * without one it opens ListaBoletinsMensais. Each spinner list starts with a "Selecione"
 * placeholder at position 0 meaning no filter. buscar builds a key from the bulletin, subject and
 * court ids and, if TipoDeBuscaNegocio already knows it, skips the connectivity checks; otherwise
 * it needs WiFi, a confirmation on mobile data, or offers WiFi settings.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimMensal;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TipoDeBuscaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;
import br.com.fenbelix.util.Uteis;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TelaBuscaRefinadaMensal extends Activity {
	private ArrayAdapter<Tribunal> tribunalAdapter;
	private ArrayAdapter<Materia> materiaAdapter;

	private BoletimMensal boletim;
	private Materia materia;

	private MateriaNegocio materiaNegocio;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	private TribunalNegocio tribunalNegocio;

	private List<Tribunal> tribunais;
	private List<Materia> materias;
	private Tribunal tribunal;// tribunal do Spinner
	private String mensagem;
	private Toast toast;
	public TextView tvDataFinal, tvDataInicial, tvNome, tvDescricao;
	private Spinner spinnerMaterias, spinnerTribunal;
	private Button btnBuscar;
	private LinearLayout layoutBoletim, layoutEspaco;
	/**
	 * Key of the current filter combination, built in buscar by Uteis.concatenarLong.
	 */
	private Long idBusca;
	private Boolean jaBuscado;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Views must exist before init fills them, and the business singletons before init queries
		// them.
		instanciarViews();
		instanciarObjetos();
		init();
	}

	private void init() {
		// Null when no bulletin was passed; the bulletin panel is then not made visible here.
		boletim = (BoletimMensal) getIntent().getSerializableExtra("boletim");

		if (boletim != null) {
			layoutBoletim.setVisibility(View.VISIBLE);
			layoutEspaco.setVisibility(View.VISIBLE);
			tvDataInicial.setText(Uteis
					.converterLongToDateString(boletim.getDataInicial()));
			tvDataFinal.setText(Uteis.converterLongToDateString(boletim
					.getDataFinal()));
			tvNome.setText(boletim.getNome());
			tvDescricao.setText(boletim.getDescricao());
		}

		// Placeholder at index 0: buscar and toListMateriasConsulta treat position 0 as no filter,
		// so real subjects start at index 1.
		Materia m = new Materia();
		m.setNome("Selecione");
		materias.add(m);
		List<Materia> lm = materiaNegocio.buscarTodas();
		for (Materia m1 : lm)
			materias.add(m1);

		List<Tribunal> lt = tribunalNegocio.buscarTodos();
		// Same placeholder rule as for subjects: real courts start at index 1.
		Tribunal t = new Tribunal();
		t.setSigla("Selecione");
		tribunais.add(t);
		for (Tribunal t1 : lt)
			tribunais.add(t1);
		
		setSpinners();

		btnBuscar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buscar();
			}
		});

	}

	private void setSpinners() {
		// Both lists are created in instanciarObjetos, so both adapters are built here.
		if (materias != null)
			materiaAdapter = new ArrayAdapter<Materia>(this,
					R.layout.spinner_item, materias);
		if (tribunais != null)
			tribunalAdapter = new ArrayAdapter<Tribunal>(this,
					R.layout.spinner_item, tribunais);
		spinnerMaterias.setAdapter(materiaAdapter);
		spinnerTribunal.setAdapter(tribunalAdapter);
	}

	private void instanciarObjetos() {
		materias = new ArrayList<Materia>();
		tribunais = new ArrayList<Tribunal>();

		// A failed singleton is only logged, leaving its field null.
		try {
			materiaNegocio = MateriaNegocio.getInstance(this);
			tribunalNegocio = TribunalNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	private void instanciarViews() {

		setContentView(R.layout.tela_busca_refinada);

		tvDataInicial = (TextView) findViewById(R.id.TvDataInicial);
		tvDataFinal = (TextView) findViewById(R.id.TvDataFinal);
		tvNome = (TextView) findViewById(R.id.tvBoletimNome);
		tvDescricao = (TextView) findViewById(R.id.tvDescricao);
		layoutBoletim = (LinearLayout) findViewById(R.id.layoutBoletim);
		layoutEspaco = (LinearLayout) findViewById(R.id.layoutEspacos);
		spinnerMaterias = (Spinner) findViewById(R.id.spinnerMateria);
		spinnerTribunal = (Spinner) findViewById(R.id.spinnerTribunal);
		btnBuscar = (Button) findViewById(R.id.button1);

	}

	public void buscar() {
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		// Both spinners on position 0 means both placeholders, so there is nothing to filter by.
		if (itemMateriaPosition == 0 && itemTribunalPosition == 0) {
			mensagem = "Selecione ao menos uma opção de busca!";
			toast = Toast.makeText(this, mensagem, Toast.LENGTH_SHORT);
			toast.show();
		} else {

			// At position 0 these are the placeholder objects, not null, so their getId values
			// also go into the key.
			materia = materias.get(itemMateriaPosition);
			tribunal = tribunais.get(itemTribunalPosition);

			Long idMateria = null;
			Long idTribunal = null;
			Long idBoletim = null;

			if (materia != null)
				idMateria = materia.getId();
			if (tribunal != null)
				idTribunal = tribunal.getId();
			if (boletim != null)
				idBoletim = boletim.getId();

			// The same bulletin, subject and court give the same key, which jaExiste looks up to
			// tell whether this search was made before.
			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);

			jaBuscado = tipoDeBuscaNegocio.jaExiste(idBusca);

			// A repeated search goes straight to the next screen without checking the connection.
			if (jaBuscado) {
				if (boletim != null)
					toListMateriasConsulta();
				else
					toListBoletins();
			} else {
				if (AppPropertiesNegocio.temInternet()) {
					if (AppPropertiesNegocio.conectadoWIFI()) {
						if (boletim != null)
							toListMateriasConsulta();
						else
							toListBoletins();
					} else {
						dialog3G("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
					}
				} else {
					dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
				}
			}

		}
	}

	public void dialogWiFi(String mensagem) {
		// Local and final so each button handler dismisses exactly this dialog.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void dialog3G(String mensagem) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same destination rule as buscar: without a bulletin the bulletin list opens.
				if (boletim == null)
					toListBoletins();
				else
					toListMateriasConsulta();

				dialog.dismiss();
			}
		});

		dialogButtonNao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void toListMateriasConsulta() {
		// Positions are read again from the spinners, so the same values are used whether this
		// runs from buscar or from the dialog3G confirmation.
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();

		materia = materias.get(itemMateriaPosition);
		tribunal = tribunais.get(itemTribunalPosition);

		// A filter left at position 0 is not sent as an extra, so the next screen receives only
		// the chosen subject, court or both, each time with the bulletin and busca set to true.
		if (itemMateriaPosition == 0 && itemTribunalPosition == 0) {
			Toast toast = Toast.makeText(this,
					"Selecione ao menos uma opção para a busca",
					Toast.LENGTH_LONG);
			toast.show();
		} else if (itemMateriaPosition == 0) {
			materia = null;
			Intent it = new Intent(this, ListaMateriasBoletimMensalBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim", boletim);
			it.putExtra("tribunal", tribunal);
			startActivity(it);
			finish();

		} else if (itemTribunalPosition == 0) {
			tribunal = null;
			Intent it = new Intent(this, ListaMateriasBoletimMensalBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim", boletim);
			it.putExtra("materia", materia);
			startActivity(it);
			finish();

		} else {
			Intent it = new Intent(this, ListaMateriasBoletimMensalBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim", boletim);
			it.putExtra("materia", materia);
			it.putExtra("tribunal", tribunal);
			startActivity(it);
			finish();
		}

	}

	/**
	 * Passes no extras, so the chosen subject and court are not carried to the bulletin list.
	 */
	public void toListBoletins() {
		Intent it = new Intent(this, ListaBoletinsMensais.class);
		startActivity(it);
		finish();

	}

	public void voltar(View v) {
		finish();
	}

}
