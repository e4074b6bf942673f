/*
 * Menu for one semester bulletin, received as a BoletimSemestral extra, that opens its sections,
 * search, login and info screens. onCreate runs initViews, initObjects and init in that order,
 * because init needs both the found views and the loaded bulletin. principaisJulgados,
 * repercussaoGeral and recursosRepetitivos pass through the same gate. Already-downloaded content
 * opens directly; otherwise the device must be online, and on a non-WiFi connection the user must
 * confirm mobile-data use in a dialog. All dialogs share the custom_dialog layout and one dialog
 * field, and each screen that is given the bulletin receives it under the key "boletim".
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.util.Sessao;

import java.io.Serializable;

/**
 * toHome uses FLAG_ACTIVITY_CLEAR_TASK, which appeared in API 11, so this annotation tells lint
 * that the code targets that level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaMenuBoletinsSemestrais extends FragmentActivity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private LinearLayout btPrincipaisJulgados;
	private Sessao sessao;
	/**
	 * Starts as the launching intent, read only in initObjects; the navigation methods later reuse
	 * the field for the intents they start.
	 */
	private Intent intent;
	private TextView txtViewTituloArtigo;
	private BoletimSemestral boletim;
	/**
	 * A true value skips the connectivity checks in the three gated section methods.
	 */
	private Boolean jaBaixados;
	/**
	 * Shared by every dialog method: each call replaces it, and the button listeners dismiss
	 * whatever the field holds at the moment of the click.
	 */
	private Dialog dialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initObjects();
        // init must run last: it uses the views found in initViews and the bulletin from
        // initObjects, so any other order throws NullPointerException.
        init();
    }
 
    private void init(){
    	btPrincipaisJulgados.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				principaisJulgados(v);
			}
		});
    	// A name of "X" and a description of "Y" give the title "X - Y".
    	txtViewTituloArtigo.setText(boletim.getNome() +" - "+ boletim.getDescricao());
    }
    
    private void initObjects(){
    	sessao = Sessao.getInstance(this);
    	
    	intent = getIntent();
		// The bulletin arrives under the key "Boletim" with a capital B, while the screens opened
		// from here are sent it under "boletim".
		boletim = (BoletimSemestral)intent.getSerializableExtra("Boletim");
		
		jaBaixados = boletim.getJulgadosJaBaixados();
		
		// The getter returns a Boolean that may be null; defaulting to false keeps the unboxing in
		// the section methods from throwing and treats unknown as not downloaded.
		if(jaBaixados == null)
			jaBaixados = false;
    }
    
    public void toInfo(View v){
    	intent = new Intent(this, TelaInfo.class);
    	startActivity(intent);
    }
    
    private void initViews(){
    	setContentView(R.layout.tela_menu_boletim_semestral);
    	 
    	txtViewTituloArtigo = (TextView)findViewById(R.id.txtViewTituloArtigo);
    	btPrincipaisJulgados = (LinearLayout)findViewById(R.id.layoutBtPrincipalJulgados);
    }
    
    /**
     * Example: with jaBaixados false and the device on mobile data, this leads to
     * dialog3GToPrincipaisJulgados. The same case on WiFi opens the list directly, and offline it
     * shows dialogWiFi.
     */
    public void principaisJulgados(View v){
    	
		if(jaBaixados){
				toPrincipaisJulgados();
			
		}else{
			if(AppPropertiesNegocio.temInternet()){
				
				// Checked only once temInternet is true, so the data-use prompt appears only for a
				// live non-WiFi connection.
				if(AppPropertiesNegocio.conectadoWIFI()){
					toPrincipaisJulgados();
				}else{
					dialog3GToPrincipaisJulgados("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
				}
				
			}else{
				dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
			}
		}
	}
    
	/**
	 * Same gate as principaisJulgados, ending in toRepercussaoGeral or dialog3GtoRepercussaoGeral.
	 */
	public void repercussaoGeral(View v){
		
    	if(jaBaixados){
    			toRepercussaoGeral();
    	}else{
    		if(AppPropertiesNegocio.temInternet()){
    			if(AppPropertiesNegocio.conectadoWIFI()){
    				toRepercussaoGeral();
    			}else{
    				dialog3GtoRepercussaoGeral("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
    			}
    		}else{
    			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
    		}
    	}
    }
    
    /**
     * Same gate as principaisJulgados, ending in toRecursosRepetitivos or
     * dialog3GtoRecursosRepetitivos.
     */
    public void recursosRepetitivos(View v){
    	
    	if(jaBaixados){
				toRecursosRepetitivos();
    	}else{
    		if(AppPropertiesNegocio.temInternet()){
    			if(AppPropertiesNegocio.conectadoWIFI()){
    				toRecursosRepetitivos();
    			}else{
    				dialog3GtoRecursosRepetitivos("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
    			}
    		}else{
    			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
    		}
    	}
    }
    
    /**
     * Unlike the three gated sections, this opens without checking downloads or connectivity.
     */
    public void questoesDeProva(View v){
    	Intent i = new Intent(this, TelaMenuQuestoes.class);
    	i.putExtra("boletim", boletim);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    private void toRecursosRepetitivos(){
    	intent = new Intent(this, ListaMateriasRecursosRepetitivos.class);
		intent.putExtra("boletim", boletim);
		startActivity(intent);
		
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    private void toPrincipaisJulgados(){
    	Intent i = new Intent(this, ListaMateriasPrincipaisJulgadosSemestrais.class);
		i.putExtra("boletim", boletim);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    private void toRepercussaoGeral(){
    	Intent i = new Intent(this, TelaCapitulosRepercussaoGeral.class);
		i.putExtra("boletim", boletim);
		startActivity(i);
		
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    /**
     * Opens login without the connectivity check that irLogin applies.
     */
    public void login(View v){
    	intent = new Intent(this, LoginActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    public void voltar(View v){
    	finish();
    }
    
    public void toHome(View v){
    	intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// NEW_TASK with CLEAR_TASK empties the current task, so TelaSelecionaTipoBoletim becomes
		// its only activity and Back leaves the app instead of returning to this menu.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();
    }
    
    /**
     * Yes opens the list and also finishes this menu, so Back from the list skips it; on the
     * direct WiFi path the menu stays in the back stack.
     */
    public void dialog3GToPrincipaisJulgados(String mensagem){
		
		dialog = new Dialog(this);
		 // Placed before setContentView, as Android requires for window features.
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 dialog.setContentView(R.layout.custom_dialog);

		 //Campo de texto
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setText(mensagem);
		 
		 //Botão SIM
		 Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		 
		 //Botão NÃO
		 Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		 
		 dialogButtonSim.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //SIM
		    	 toPrincipaisJulgados();
		    	 finish();
		         // finish only schedules the teardown, so dismissing here still closes the dialog
		         // before this activity's window is removed.
		         dialog.dismiss();
		      }
		 });
		 
		 dialogButtonNao.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //NÃO
		    	 dialog.dismiss();
		      }
		 });
		 
		 dialog.show();
	}
    
    /**
     * Same flow as dialog3GToPrincipaisJulgados: Yes calls toRepercussaoGeral and then finishes
     * this menu.
     */
    public void dialog3GtoRepercussaoGeral(String mensagem){
		
		dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 dialog.setContentView(R.layout.custom_dialog);

		 //Campo de texto
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setText(mensagem);
		 
		 //Botão SIM
		 Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		 
		 //Botão NÃO
		 Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		 
		 dialogButtonSim.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //SIM
		    	 toRepercussaoGeral();
		    	 finish();
		         dialog.dismiss();
		      }
		 });
		 
		 dialogButtonNao.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //NÃO
		    	 dialog.dismiss();
		      }
		 });
		 
		 dialog.show();
	}
    
    /**
     * Same flow as dialog3GToPrincipaisJulgados: Yes calls toRecursosRepetitivos and then finishes
     * this menu.
     */
    public void dialog3GtoRecursosRepetitivos(String mensagem){
		
		dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 dialog.setContentView(R.layout.custom_dialog);

		 //Campo de texto
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setText(mensagem);
		 
		 //Botão SIM
		 Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		 
		 //Botão NÃO
		 Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		 
		 dialogButtonSim.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //SIM
		    	 toRecursosRepetitivos();
		    	 finish();
		         dialog.dismiss();
		      }
		 });
		 
		 dialogButtonNao.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //NÃO
		    	 dialog.dismiss();
		      }
		 });
		 
		 dialog.show();
	}
    
    /**
     * Passes the bulletin to the refined search without any login or connectivity check.
     */
    public void busca(View v){
    	intent = new Intent(this, TelaBuscaRefinadaSemestral.class);
		intent.putExtra("boletim", boletim);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
    }
    
    /**
     * Shown by toBuscaAvancada when no user session is active; Yes closes it and hands off to
     * irLogin.
     */
    public void dialogLogar(){
		 
		dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 dialog.setContentView(R.layout.custom_dialog);

		 //Campo de texto
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
		 
		 //Botão SIM
		 Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		 
		 //Botão NÃO
		 Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		 
		 dialogButtonSim.setOnClickListener(new OnClickListener() {
			 
		      @Override
		      public void onClick(View v) {
		       //SIM
		    	 dialog.dismiss();
		    	 // v is the Yes button, and irLogin does not read it; when offline, irLogin opens
		    	 // dialogWiFi, which replaces the dialog field.
		    	 irLogin(v);
		      }
		 });
		 
		 dialogButtonNao.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //NÃO
		    	 dialog.dismiss();
		      }
		 });
		 
		 dialog.show();
	 }

	/**
	 * Offline prompt used by the three gated sections and by irLogin; Yes opens the system WiFi
	 * settings above this menu, which stays in the back stack.
	 */
	public void dialogWiFi(String mensagem){
		
		dialog = new Dialog(this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 dialog.setContentView(R.layout.custom_dialog);

		 //Campo de texto
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setText(mensagem);
		 
		 //Botão SIM
		 Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		 
		 //Botão NÃO
		 Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
		 
		 dialogButtonSim.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //SIM
		    	 startActivity(new Intent (android.provider.Settings.ACTION_WIFI_SETTINGS));
		         dialog.dismiss();
		      }
		 });
		 
		 dialogButtonNao.setOnClickListener(new OnClickListener() {
		      @Override
		      public void onClick(View v) {
		       //NÃO
		    	 dialog.dismiss();
		      }
		 });
		 
		 dialog.show();
	}
	
	/**
	 * Online users go to LoginActivity without the custom fade used by the other navigation
	 * methods; offline users get dialogWiFi.
	 */
	public void irLogin(View v){
		if(AppPropertiesNegocio.temInternet()){
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}
	
	public void toBuscaAvancada(View v){
		// The session is fetched in initObjects, so this relies on onCreate having run; an active
		// user goes straight to the advanced search, any other gets the login prompt.
		if(sessao.getUsuarioAtivo()){
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		}else{
			dialogLogar();
		}
	}
}
