/*
 * Weekly-bulletin refined search screen: the user picks a subject, a court or both from two
 * spinners, optionally inside the BoletimSemanal passed as the "boletim" extra. onCreate must call
 * instanciarViews, then instanciarObjetos, then init, because init fills and wires the views and
 * lists the first two create. buscar turns the bulletin, subject and court ids into one key and
 * asks TipoDeBuscaNegocio whether it already exists. A known key or a WiFi connection navigates at
 * once, another connection asks for confirmation, and no connection offers WiFi settings.
 * Navigation goes to ListaMateriasBoletimSemanal when a bulletin was given, otherwise to
 * ListaBoletinsSemanais.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemanal;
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

public class TelaBuscaRefinadaSemanal extends Activity {
	private TribunalNegocio tribunalNegocio;
	private MateriaNegocio materiaNegocio;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
	/**
	 * Bulletin summary views, filled only when a bulletin arrives in the intent.
	 */
	public TextView tvDataInicial;
	public TextView tvDataFinal;
	public TextView tvNome;
	public TextView tvDescricao;
	private Spinner spinnerMaterias;
	private Spinner spinnerTribunal;
	private Button btnBuscar;
	private ArrayAdapter<Materia> materiaAdapter;
	private ArrayAdapter<Tribunal> tribunalAdapter;
	/**
	 * Spinner contents. Index 0 is always a "Selecione" placeholder added in init, so a spinner
	 * position is also the index into its list, and position 0 means that filter was not chosen.
	 */
	private List<Materia> materias;
	private List<Tribunal> tribunais;
	/**
	 * Last selection read from the spinners. The navigation methods set it to null when its
	 * spinner is on the placeholder.
	 */
	private Tribunal tribunal;
	private Materia materia;
	/**
	 * Bulletin from the "boletim" extra, or null. It decides the target screen and whether a
	 * bulletin id goes into the search key.
	 */
	private BoletimSemanal boletimSemanal;
	private Intent intent;
	private LinearLayout layoutBoletim;
	private LinearLayout layoutEspaco;
	/**
	 * Key built in buscar, and whether TipoDeBuscaNegocio already knows it.
	 */
	private Long idBusca;
	private Boolean jaBuscado;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanciarViews();
		instanciarObjetos();
		init();
	}
	
	private void init() {
		intent = getIntent();
		boletimSemanal = (BoletimSemanal) intent.getSerializableExtra("boletim");
		// Without a bulletin the summary layouts are left untouched.
		if(boletimSemanal != null){
			layoutBoletim.setVisibility(View.VISIBLE);
			layoutEspaco.setVisibility(View.VISIBLE);
			tvDataInicial.setText(Uteis.converterLongToDateString(boletimSemanal.getDataInicial()));
			tvDataFinal.setText(Uteis.converterLongToDateString(boletimSemanal.getDataFinal()));
			tvNome.setText(boletimSemanal.getNome());
			tvDescricao.setText(boletimSemanal.getDescricao());
		}
		
		// Placeholder goes in first, so real subjects start at index 1.
		Materia m = new Materia();
		m.setNome("Selecione");
		materias.add(m);
		
		List<Materia> lm = materiaNegocio.buscarTodas();
		for (Materia materia : lm) {
			materias.add(materia);
		}
		
		// The court placeholder sets sigla rather than nome.
		List<Tribunal> lt = tribunalNegocio.buscarTodos();
		Tribunal t = new Tribunal();
		t.setSigla("Selecione");
		tribunais.add(t);
		for (Tribunal tribunal : lt) {
			tribunais.add(tribunal);
		}
		setSpinners();
		
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buscar();
			}
		});
	}

	private void setSpinners() {
		// Both lists are created in instanciarObjetos before init runs, so these checks pass on
		// the onCreate path.
		if(materias != null)
			materiaAdapter = new ArrayAdapter<Materia>(this,R.layout.spinner_item, materias);
		if(tribunais != null)
			tribunalAdapter =  new ArrayAdapter<Tribunal>(this,R.layout.spinner_item, tribunais);
		
		spinnerMaterias.setAdapter(materiaAdapter);
		spinnerTribunal.setAdapter(tribunalAdapter);
	}

	/**
	 * An SQLException from getInstance is only printed and not rethrown, so any business field
	 * after the failing call stays null.
	 */
	private void instanciarObjetos() {
		materias = new ArrayList<Materia>();
		tribunais = new ArrayList<Tribunal>();
		try {
			materiaNegocio = MateriaNegocio.getInstance(this);
			tribunalNegocio = TribunalNegocio.getInstance(this);
			tipoDeBuscaNegocio = TipoDeBuscaNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace(); 
		}
	}

	private void instanciarViews() {
		// setContentView must come before the lookups, since findViewById searches the inflated
		// tela_busca_refinada layout.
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
	
	/**
	 * Runs when the search button is pressed. The case where both spinners are on the placeholder
	 * is rejected only later, in toListMateriasConsulta or toListBoletins.
	 */
	public void  buscar(){
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		// Each list holds at least the placeholder, so a selected position is a valid index. The
		// placeholder is a real object, so materia and tribunal are not null here, and whatever
		// getId returns for it goes into the key.
		materia = materias.get(itemMateriaPosition);
		tribunal = tribunais.get(itemTribunalPosition);
		Long idMateria = null;
		Long idTribunal = null;
		Long idBoletim = null;
		if(materia != null)
			idMateria = materia.getId();
		
		if(tribunal != null)
			idTribunal = tribunal.getId();
		
		if(boletimSemanal != null)
			idBoletim = boletimSemanal.getId();
		
		// idBoletim stays null when no bulletin was passed. Uteis.concatenarLong merges the three
		// ids into the single key checked next.
		idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
		
		jaBuscado = tipoDeBuscaNegocio.jaExiste(idBusca);
		
		// A search already recorded skips the connectivity checks. The target depends only on
		// whether a bulletin was given.
		if(jaBuscado){
			if (boletimSemanal != null)
				toListMateriasConsulta();
			else
				toListBoletins();
		}else{
			// On WiFi a new search goes ahead. On another connection the user confirms through
			// dialog3G, and with no connection dialogWiFi is shown and nothing navigates.
			if (AppPropertiesNegocio.temInternet()){
				if(AppPropertiesNegocio.conectadoWIFI()){
					if (boletimSemanal != null)
						toListMateriasConsulta();
					else
						toListBoletins();
				}else{
					dialog3G("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");	
				}
			}else
				dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
		
		
	}
	
	/**
	 * Yes opens the system WiFi settings without finishing this screen, so going back returns here
	 * to search again. No only closes the dialog.
	 */
	public void dialogWiFi (String mensagem) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Confirmation for a new search over a non-WiFi connection. Yes runs the same navigation
	 * buscar runs on WiFi, and No closes the dialog without searching.
	 */
	public void dialog3G (String mensagem) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (boletimSemanal == null)
					toListBoletins();
				else
					toListMateriasConsulta();
				// Dismissed after navigating, since the navigation methods finish the activity
				// only when a filter was chosen.
				dialog.dismiss();
			}
		});
		dialogButtonNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Opens ListaMateriasBoletimSemanal with "isBusca" true, the bulletin and only the filters
	 * actually chosen. A placeholder filter is left out of the extras. Example: subject at
	 * position 2 and court at position 0 sets tribunal to null and sends "boletim" and "materia"
	 * only.
	 */
	protected void toListMateriasConsulta() {
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		materia = materias.get(itemMateriaPosition);
		tribunal = tribunais.get(itemTribunalPosition);
		
		// With neither filter chosen, only a toast is shown and the screen stays open.
		if (itemMateriaPosition == 0 && itemTribunalPosition == 0){	        	
		    Toast toast = Toast.makeText(this, "Selecione ao menos uma opção para a busca", Toast.LENGTH_LONG);
		    toast.show();

		}else if (itemMateriaPosition == 0){
			materia = null;
			Intent it = new Intent(this, ListaMateriasBoletimSemanal.class);
			it.putExtra("isBusca", true);
			it.putExtra("boletim",boletimSemanal);
			it.putExtra("tribunal", tribunal);
			startActivity(it);
			finish();
		}else if(itemTribunalPosition == 0) {
			tribunal = null;
			Intent it = new Intent(this, ListaMateriasBoletimSemanal.class);
			it.putExtra("isBusca", true);
			it.putExtra("boletim",boletimSemanal);
			it.putExtra("materia",materia);
			startActivity(it);
			finish();
		}else { 
			Intent it = new Intent(this, ListaMateriasBoletimSemanal.class);
			it.putExtra("isBusca", true);
			it.putExtra("boletim",boletimSemanal);
			it.putExtra("materia",materia);
			it.putExtra("tribunal",tribunal);
			startActivity(it);
			finish();
		}
	}
	

	/**
	 * Opens ListaBoletinsSemanais with "isBusca" true and the chosen filters, adding "boletim"
	 * whenever a bulletin exists. Example: court at position 3 and subject at position 0 with no
	 * bulletin sends "isBusca" and "tribunal" only. Every navigating branch finishes this screen,
	 * so back skips over it.
	 */
	public void toListBoletins() {
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		materia = materias.get(itemMateriaPosition);
		tribunal = tribunais.get(itemTribunalPosition);
		
		if (itemMateriaPosition == 0 && itemTribunalPosition == 0){	        	
		    Toast toast = Toast.makeText(this, "Selecione ao menos uma opção para a busca", Toast.LENGTH_LONG);
		    toast.show();

		}else if (itemMateriaPosition == 0){ // Não foi selecionado uma matéria
			materia = null;
			if(boletimSemanal == null){
				Intent it = new Intent(this, ListaBoletinsSemanais.class);
				it.putExtra("isBusca", true);
				it.putExtra("tribunal", tribunal);
				startActivity(it);
				finish();
			}else {
				Intent it = new Intent(this, ListaBoletinsSemanais.class);
				it.putExtra("isBusca", true);
				it.putExtra("boletim", boletimSemanal);
				it.putExtra("tribunal",tribunal);
				startActivity(it);
				finish();
			}
			
		}else if(itemTribunalPosition == 0) {  //Não foi selecionado um tribunal
			tribunal = null;
			if(boletimSemanal == null){
				Intent it = new Intent(this, ListaBoletinsSemanais.class);
				it.putExtra("isBusca", true);
				it.putExtra("materia",materia);
				startActivity(it);
				finish();
			}else { 
				Intent it = new Intent(this, ListaBoletinsSemanais.class);
				it.putExtra("isBusca", true);
				it.putExtra("boletim",boletimSemanal);
				it.putExtra("materia",materia);
				startActivity(it);
				finish();
			}
			
		}else{ // Todos os dados foram preenchidos
				if(boletimSemanal == null){
					Intent it = new Intent(this, ListaBoletinsSemanais.class);
					it.putExtra("isBusca", true);
					it.putExtra("materia",materia);
					it.putExtra("tribunal",tribunal);
					startActivity(it);
					finish();
				}else { 
					Intent it = new Intent(this, ListaBoletinsSemanais.class);
					it.putExtra("isBusca", true);
					it.putExtra("boletim",boletimSemanal);
					it.putExtra("materia",materia);
					it.putExtra("tribunal",tribunal);
					startActivity(it);
					finish();
				}
		}
	}

	/**
	 * Closes the screen without searching.
	 */
	public void voltar(View v) {
		finish();
	}
}
