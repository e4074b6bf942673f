/*
 * Semiannual counterpart of the weekly refined search, using the same tela_busca_refinada layout
 * and placeholder-first spinners but reading a BoletimSemestral from the "boletim" extra. onCreate
 * must call instanciarViews, instanciarObjetos and init in that order. buscar does nothing unless
 * a spinner has a real choice. It then checks the combined bulletin, subject and court key with
 * TipoDeBuscaNegocio and, as connectivity or user confirmation allows, calls
 * toListMateriasConsulta. That method is the only navigation to TelaMenuBoletinsSemestraisBusca.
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
import br.com.fenbelix.model.BoletimSemestral;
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

public class TelaBuscaRefinadaSemestral extends Activity {
	private TribunalNegocio tribunalNegocio;
	private MateriaNegocio materiaNegocio;
	private TipoDeBuscaNegocio tipoDeBuscaNegocio;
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
	 * Index 0 of each list is the "Selecione" placeholder, so spinner positions index these lists
	 * directly.
	 */
	private List<Materia> materias;
	private List<Tribunal> tribunais;
	private Tribunal tribunal;
	private Materia materia;
	/**
	 * Bulletin from the intent, or null. With null, idBoletim stays null in the key and the
	 * "boletim" extra is sent as null.
	 */
	private BoletimSemestral boletim;
	private Intent intent;
	private LinearLayout layoutBoletim;
	private LinearLayout layoutEspaco;
	private Long idBusca;
	private Boolean jaBuscado;
	/**
	 * Dialog most recently built by dialogWiFi or dialog3G. Their button listeners read this field
	 * when clicked, not a local copy, so they act on whichever dialog it holds then.
	 */
	private Dialog dialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanciarViews();
		instanciarObjetos();
		init();
	}
	
	private void init() {
		intent = getIntent();
		boletim = (BoletimSemestral) intent.getSerializableExtra("boletim");
		// Without a bulletin the summary layouts are left untouched.
		if(boletim != null){
			layoutBoletim.setVisibility(View.VISIBLE);
			layoutEspaco.setVisibility(View.VISIBLE);
			tvDataInicial.setText(Uteis.converterLongToDateString(boletim.getDataInicial()));
			tvDataFinal.setText(Uteis.converterLongToDateString(boletim.getDataFinal()));
			tvNome.setText(boletim.getNome());
			tvDescricao.setText(boletim.getDescricao());
		}
		
		// Placeholder first, so real subjects start at index 1.
		Materia m = new Materia();
		m.setNome("Selecione");
		materias.add(m);
		
		List<Materia> lm = materiaNegocio.buscarTodas();
		for (Materia materia : lm) {
			materias.add(materia);
		}
		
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
		// Both lists exist by the time init calls this, so the checks pass on the onCreate path.
		if(materias != null)
			materiaAdapter = new ArrayAdapter<Materia>(this,R.layout.spinner_item, materias);
		if(tribunais != null)
			tribunalAdapter =  new ArrayAdapter<Tribunal>(this,R.layout.spinner_item, tribunais);
		
		spinnerMaterias.setAdapter(materiaAdapter);
		spinnerTribunal.setAdapter(tribunalAdapter);
	}

	/**
	 * An SQLException from getInstance is only printed, leaving any business field after the
	 * failing call null.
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
	
	public void  buscar(){
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		
		// Sem nenhuma opção selecionada não há busca
		if (itemMateriaPosition != 0 || itemTribunalPosition != 0){
			// Every entry, the placeholder included, is an object, so neither is null here. An
			// unchosen spinner contributes its placeholder's getId to the key.
			materia = materias.get(itemMateriaPosition);
			tribunal = tribunais.get(itemTribunalPosition);
			
			Long idMateria = null;
			Long idTribunal = null;
			Long idBoletim = null;
			if(materia != null)
				idMateria = materia.getId();
			
			if(tribunal != null)
				idTribunal = tribunal.getId();
			
			if(boletim != null)
				idBoletim = boletim.getId();
			
			// Merges the three ids into the key checked next.
			idBusca = Uteis.concatenarLong(idBoletim, idMateria, idTribunal);
			
			
			jaBuscado = tipoDeBuscaNegocio.jaExiste(idBusca);
			
			// A recorded search needs no connectivity check.
			if(jaBuscado){
				toListMateriasConsulta();
			}else{
				// WiFi proceeds, another connection needs confirmation in dialog3G, and no
				// connection shows dialogWiFi without navigating.
				if (AppPropertiesNegocio.temInternet()){
					if(AppPropertiesNegocio.conectadoWIFI()){
						toListMateriasConsulta();
					}else{
						dialog3G("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");	
					}
				}else
					dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
			}	
		}
	}
	
	/**
	 * Yes opens the system WiFi settings and keeps this screen in the back stack. No only closes
	 * the dialog.
	 */
	public void dialogWiFi (String mensagem) {
		this.dialog = new Dialog(this);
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
	 * Yes navigates as buscar would on WiFi, then dismisses; No closes without searching.
	 */
	public void dialog3G (String mensagem) {
		this.dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toListMateriasConsulta();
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
	 * Replaces this screen with TelaBuscaAvancada; finish removes it from the back stack.
	 */
	public void toBuscaAvancada(View v){
		intent = new Intent(this,TelaBuscaAvancada.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends "busca" true, the bulletin and only the chosen filters. Example: subject at position 0
	 * and court at position 3 sets materia to null and sends "boletim" and "tribunal". Neither
	 * chosen shows a toast and keeps the screen open.
	 */
	protected void toListMateriasConsulta() {
		int itemMateriaPosition = spinnerMaterias.getSelectedItemPosition();
		int itemTribunalPosition = spinnerTribunal.getSelectedItemPosition();
		materia = materias.get(itemMateriaPosition);
		tribunal = tribunais.get(itemTribunalPosition);
		
		if (itemMateriaPosition == 0 && itemTribunalPosition == 0){	        	
		    Toast toast = Toast.makeText(this, "Selecione ao menos uma opção para a busca", Toast.LENGTH_LONG);
		    toast.show();

		}else if (itemMateriaPosition == 0){
			materia = null;
			Intent it = new Intent(this, TelaMenuBoletinsSemestraisBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim",boletim);
			it.putExtra("tribunal", tribunal);
			startActivity(it);
			finish();
		}else if(itemTribunalPosition == 0) {
			tribunal = null;
			Intent it = new Intent(this, TelaMenuBoletinsSemestraisBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim",boletim);
			it.putExtra("materia",materia);
			startActivity(it);
			finish();
		}else { 
			Intent it = new Intent(this, TelaMenuBoletinsSemestraisBusca.class);
			it.putExtra("busca", true);
			it.putExtra("boletim",boletim);
			it.putExtra("materia",materia);
			it.putExtra("tribunal",tribunal);
			startActivity(it);
			finish();
		}
	}
	
	/**
	 * Closes the screen without searching.
	 */
	public void voltar(View v) {
		finish();
	}
}
