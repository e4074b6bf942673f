/*
 * Shows a list of weekly bulletins that is fetched in the background, with header buttons for
 * home, info, login and advanced search. onCreate only binds the views. Each onResume resets the
 * list, gets the session and business singletons, and starts a LoaderBoletimSemanal. That loader
 * shows the progress area, fetches every bulletin and builds an adapter off the UI thread, then
 * binds the adapter and hides the progress area. The bsLista, bAdapter and boletins fields are
 * shared between the loaders and the UI thread, and every dialog reuses the single dialog field.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemanal;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.viewcontroller.adapters.BoletimSemanalAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ListaJulgados extends Activity {

	/**
	 * Container of the progress bar; the loaders always show and hide it together with pb.
	 */
	private LinearLayout lPd;
	private ProgressBar pb;
	private ListView boletins;

	// Model
	private List<BoletimSemanal> bsLista;
	private BoletimSemanalNegocio bNegocio;

	// Adapters
	private BoletimSemanalAdapter bAdapter;

	// Dialogs
	private Dialog dialog;

	private Intent intent;
	private Sessao sessao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		// Must run before the findViewById calls below, which look views up in this layout.
		this.setContentView(R.layout.tela_lista_boletins_semanais);
		// Esta lista não tem busca: oculta o rodapé que o layout traz para as outras listas
		findViewById(R.id.rodapeLupa).setVisibility(View.GONE);
		lPd = (LinearLayout) findViewById(R.id.layoutDoPb);
		pb = (ProgressBar) findViewById(R.id.progressBarBoletimSemanalList);
		boletins = (ListView) findViewById(R.id.listBoletinsSemanais);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh empty list on every resume; the loader later replaces it with the fetched
		// bulletins.
		bsLista = new ArrayList<BoletimSemanal>();
		sessao = Sessao.getInstance(this);
		try {
			// getInstance can throw SQLException; it is only printed and the loader is still
			// started.
			bNegocio = BoletimSemanalNegocio.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A new task is created on each resume because an AsyncTask instance can be executed only
		// once.
		LoaderBoletimSemanal loader = new LoaderBoletimSemanal(ListaJulgados.this);
		loader.execute();
		
		// Set again on every resume; a tap shows a short test toast and logs under the "WS" tag.
		boletins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					toast();
					Log.i("WS", "clicado");
					
			}
		});
	}
	
	public void toast(){
		 Toast toast= Toast.makeText(ListaJulgados.this, 
                 "Teste", Toast.LENGTH_SHORT);
        		 toast.show();
	}

	// Voltar para " a tela anterior"
	public void voltar(View v) {
		finish();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK needs API 11, hence the annotation; with NEW_TASK it makes the
	 * bulletin-type screen the root of a fresh task.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
	}

	// Chamar a tela de informações
	public void toInfo(View v) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}

	//Dialog
	public void dialogLogar() {
		// Each call replaces the dialog field, so the button listeners dismiss whichever dialog
		// the field holds when they are clicked.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		((TextView) dialog.findViewById(R.id.text)).setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		// if button is clicked, close the custom dialog
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passes the Yes button as the view; irLogin does not read it.
				irLogin(v);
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

	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings, then closes the dialog.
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

	// Chamar a tela login
	public void irLogin(View v) {
		// Login needs connectivity; when offline the user is offered the Wi-Fi settings instead.
		if (AppPropertiesNegocio.temInternet()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}

	// Chamar a tela busca avançada
	public void toBuscaAvancada(View v) {
		// Only an active session user may search; otherwise the login dialog appears, and its Yes
		// button leads to irLogin.
		if (sessao.getUsuarioAtivo()) {
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			dialogLogar();
		}
	}

	// Loaders
	public class LoaderBoletimSemanal extends AsyncTask<Void, Void, Void> {

		private Context context;

		public LoaderBoletimSemanal(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress area is visible during
			// the fetch.
			lPd.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				
				// Replaces bsLista and wraps it in a new adapter; onPostExecute reads bAdapter
				// after this returns.
				bsLista = bNegocio.buscarTodosBoletinsSemanais();
				bAdapter = new BoletimSemanalAdapter(context, bsLista);
				boletins = (ListView) findViewById(R.id.listBoletinsSemanais);
				// Keeps the progress bar on screen at least half a second after the fetch.
				Thread.sleep(500);
			}catch(Exception e){
				
			}
			return null;
		}

		//Chamado na UI após doInBackground
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; binding the adapter here is what makes the fetched list
			// appear.
			boletins.setAdapter(bAdapter);
			lPd.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

	}
	
/**
 * Refreshes bsLista without building an adapter, so onPostExecute binds whatever bAdapter
 * currently references.
 */
public class LoaderMateriasList extends AsyncTask<Void, Void, Void> {

		
		public LoaderMateriasList(Context context) {
		}
	
		@Override
		protected void onPreExecute() {
			lPd.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Same fetch as LoaderBoletimSemanal, followed by the same 500 ms pause.
				bsLista = bNegocio.buscarTodosBoletinsSemanais();
				Thread.sleep(500);
			}catch(Exception e){
				
			}
			return null;
		}

		//Chamado na UI após doInBackground
		@Override
		protected void onPostExecute(Void result) {
			boletins.setAdapter(bAdapter);
			lPd.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

	}
}
