/*
 * Builds an advanced search screen where the user picks a subject (materia), an optional chapter
 * and court, a date range and a keyword, then opens TelaResultadoBuscaAvancada with these as
 * extras. onCreate runs initViews, initObjects and init in that order: views first, then the
 * lists, adapters and business singletons, then the lists are filled from the business layer.
 * Choosing a subject loads its chapters and reveals the chapter row. The search button checks
 * connectivity, asking before using mobile data and offering WiFi settings when offline. Choices
 * are kept as list positions and only turned into objects when searching.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.Capitulo;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.model.Tribunal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.CapituloNegocio;
import br.com.fenbelix.negocio.MateriaNegocio;
import br.com.fenbelix.negocio.TribunalNegocio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TelaBuscaAvancada extends Activity {
	private Materia materia;
	private Capitulo capitulo;
	private Tribunal tribunal;
	private String dataInicial, dataFinal;
	private String palavraChave;
	private ArrayAdapter<Materia> adapterMaterias;
	private ArrayAdapter<Capitulo> adapterCapitulos;
	private ArrayAdapter<Tribunal> adapterTribunais;

	private List<Materia> materias;
	private List<Capitulo> capitulos;
	private List<Tribunal> tribunais;
	private Intent intent;

	private LinearLayout layoutCapitulos;
	
	/**
	 * Tell the shared date listener which button the open picker belongs to; the two setters make
	 * exactly one of them true before showing the picker.
	 */
	private Boolean isDataFinal = false, isDataInicial = false;
	private EditText edtPalavraChave;;
	private Button btnDataInicial, btnDataFinal, btnMateria, btnCapitulo,
			btnTribunal, btnBuscar;
	private Dialog dialog;
	private String mensagem;
	private Toast toast;
	
	private MateriaNegocio materiaNegocio;
	private CapituloNegocio capituloNegocio;
	private TribunalNegocio tribunalNegocio;

	private Calendar calendar;
	private int ano, mes, dia;
	
	/**
	 * -1 means nothing chosen yet; buscar only resolves a court or chapter when its position is
	 * not -1, and otherwise leaves that object as it was (null until chosen).
	 */
	private int itemMateriaPosition = -1, itemTribunalPosition = -1, itemCapituloPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: init reads calendar and fills the lists that initObjects creates, so
		// running init earlier would hit null references.
		initViews();
		initObjects();
		init();
	}

	private void init() {
		intent = getIntent();
		ano = calendar.get(Calendar.YEAR);
		mes = calendar.get(Calendar.MONTH);
		dia = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The adapters wrap these same list objects, so the picker dialogs built later show the
		// loaded items.
		materias.addAll(materiaNegocio.buscarTodas());
		tribunais.addAll(tribunalNegocio.buscarTodos());
		btnBuscar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buscar();
			}
		});
	}

	private void initObjects() {
		materias = new ArrayList<Materia>();
		tribunais = new ArrayList<Tribunal>();
		capitulos = new ArrayList<Capitulo>();
		adapterMaterias = new ArrayAdapter<Materia>(this,
				R.layout.spinner_item, materias);
		adapterCapitulos = new ArrayAdapter<Capitulo>(this,
				R.layout.spinner_item, capitulos);
		adapterTribunais = new ArrayAdapter<Tribunal>(this,
				R.layout.spinner_item, tribunais);
		// A SQLException is only logged, leaving the failed business field null for later calls.
		try {
			materiaNegocio = MateriaNegocio.getInstance(this);
			capituloNegocio = CapituloNegocio.getInstance(this);
			tribunalNegocio = TribunalNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		calendar = Calendar.getInstance();
	}

	private void initViews() {
		setContentView(R.layout.tela_busca_avancada);
		edtPalavraChave = (EditText) findViewById(R.id.editTextPalavraChave);
		btnDataInicial = (Button) findViewById(R.id.btnDataIncial);
		btnDataFinal = (Button) findViewById(R.id.btnDataFinal);
		btnMateria = (Button) findViewById(R.id.btnMateria);
		btnCapitulo = (Button) findViewById(R.id.btnCapitulo);
		btnTribunal = (Button) findViewById(R.id.btnTribunal);
		btnBuscar = (Button) findViewById(R.id.button1);
		layoutCapitulos = (LinearLayout) findViewById(R.id.layoutCapitulos);
		// Hidden until a subject is chosen, since the chapters come from the subject.
		layoutCapitulos.setVisibility(View.GONE);
		
	}

	/**
	 * Needs itemMateriaPosition already set by the subject dialog; it appends that subject's
	 * chapters, so the caller must clear the list first or chapters of an earlier subject would
	 * remain.
	 */
	public void showCapitulos() {
		materia = materias.get(itemMateriaPosition);
		capitulos.addAll(capituloNegocio.buscarPelaMateria(materia));
		layoutCapitulos.setVisibility(View.VISIBLE);
	}

	/**
	 * A subject is required; court, chapter, dates and keyword are optional. With WiFi the results
	 * open at once, on mobile data only after confirmation in dialog3G, and with no connection a
	 * dialog offers the WiFi settings instead.
	 */
	public void buscar() {
		if (AppPropertiesNegocio.temInternet()) {
			if (AppPropertiesNegocio.conectadoWIFI()) {
				if (materia != null) {
					
					if(itemTribunalPosition != -1)
						tribunal = tribunais.get(itemTribunalPosition);
					if(itemCapituloPosition != -1)
						capitulo = capitulos.get(itemCapituloPosition);
					
					palavraChave = edtPalavraChave.getText().toString();

					toResultadoConsulta();
				} else {
					mensagem = "Para essa consulta selecione ao menos uma matéria!";
					toast = Toast.makeText(this, mensagem, Toast.LENGTH_SHORT);
					toast.show();
				}

			} else {
				if (materia != null) {
					if(itemTribunalPosition != -1)
						tribunal = tribunais.get(itemTribunalPosition);
					if(itemCapituloPosition != -1)
						capitulo = capitulos.get(itemCapituloPosition);
					palavraChave = edtPalavraChave.getText().toString();
					// The fields are filled before the dialog opens so its Yes button can call
					// toResultadoConsulta with the same values.
					dialog3G("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
				} else {
					mensagem = "Para essa consulta selecione uma matéria!";
					toast = Toast.makeText(this, mensagem, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}
	
	public void dialogWiFi(String mensagem) {
		// Stored in the shared field; the button handlers dismiss through that field, so they act
		// on whichever dialog was created last.
		dialog = new Dialog(this);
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
	/**
	 * Same yes/no layout as dialogWiFi, but Yes continues to the results screen.
	 */
	public void dialog3G(String mensagem) {
		dialog = new Dialog(this);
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
				toResultadoConsulta();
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

	/**
	 * Anything not chosen (court, chapter, dates) goes as a null extra; finish removes this screen
	 * so going back from the results skips it.
	 */
	protected void toResultadoConsulta() {
		intent = new Intent(this, TelaResultadoBuscaAvancada.class);
		intent.putExtra("tribunal", tribunal);
		intent.putExtra("capitulo", capitulo);
		intent.putExtra("materia", materia);
		intent.putExtra("dataInicial", dataInicial);
		intent.putExtra("dataFinal", dataFinal);
		intent.putExtra("palavraChave", palavraChave);
		startActivity(intent);
		finish();
	}

	public void voltar(View v) {
		finish();
	}

	//=================DataPickerDialog===========================

	public void setDataInicial(View view) {
		isDataInicial = true;
		isDataFinal = false;
		// Dialog id 999 is built by onCreateDialog; the button is also filled at once with the
		// date read in init, month plus one because Calendar months start at 0.
		showDialog(999);
		showDataInicial(ano, mes + 1, dia);
	}
	
	public void setDataFinal(View view) {
		isDataFinal = true;
		isDataInicial = false;
		showDialog(999);
		showDataFinal(ano, mes + 1, dia);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id gets no dialog.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, ano, mes, dia);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int ano, int mes, int dia) {
			if (isDataInicial) {
				showDataInicial(ano, mes + 1, dia);
				isDataInicial = false;
			}
			if (isDataFinal) {
				showDataFinal(ano, mes + 1, dia);
				isDataFinal = false;
			}
		}
	};

	/**
	 * Writes day/month/year without zero padding, so day 5 and month 3 give "5/3/" followed by the
	 * year; dataInicial copies the button text, which is the string sent as an extra.
	 */
	private void showDataInicial(int ano, int mes, int dia) {
		btnDataInicial.setText(new StringBuilder().append(dia).append("/")
				.append(mes).append("/").append(ano));
		dataInicial = btnDataInicial.getText().toString();
	}
	
	private void showDataFinal(int ano, int mes, int dia) {
		btnDataFinal.setText(new StringBuilder().append(dia).append("/")
				.append(mes).append("/").append(ano));
		dataFinal = btnDataFinal.getText().toString();
	}
	//====================ALERT DIALOGS=================================

	
	public void setMateria(View w) {
		new AlertDialog.Builder(this)
				.setAdapter(adapterMaterias,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								itemMateriaPosition = position;
								btnMateria.setText(materias.get(position)
										.getNome());
								// Emptying the list before showCapitulos keeps only the new
								// subject's chapters.
								if (capitulos.size() > 0)
									capitulos.clear();
								// the previous chapter belongs to the old subject
								itemCapituloPosition = -1;
								capitulo = null;
								showCapitulos();
								dialog.dismiss();
							}

						}).create().show();
	}

	public void setCapitulo(View w) {
		new AlertDialog.Builder(this)
				.setAdapter(adapterCapitulos,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								// The position indexes capitulos, which holds the chapters of the
								// subject chosen last.
								itemCapituloPosition = position;
								btnCapitulo.setText(capitulos.get(position)
										.getNome());
								dialog.dismiss();
							}

						}).create().show();
	}

	public void setTribunal(View w) {
		new AlertDialog.Builder(this)
				.setAdapter(adapterTribunais,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								itemTribunalPosition = position;
								// Courts are labelled by sigla, while subjects and chapters use
								// nome.
								btnTribunal.setText(tribunais.get(position)
										.getSigla());
								dialog.dismiss();
							}

						}).create().show();
	}

}
