/*
 * Home screen that cycles a banner image and sends the user to bulletin selection or to login.
 * onCreate loads both fade animations, creates a Handler and finds the banner view before calling
 * bannerPlay, because the background loop uses all three. That loop only sleeps and posts view
 * changes through the Handler, and onDestroy interrupts it to end it. login checks connectivity
 * first. When offline, it shows a custom Yes/No dialog whose Yes opens the system WiFi settings.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.negocio.AppPropertiesNegocio;

import java.io.Serializable;

public class TelaInicial extends FragmentActivity implements AnimationListener, Serializable{
	
	private static final long serialVersionUID = 1L;
	private String mensagem;
	private ImageView banner;
	private Animation animFadein, animFadeout;
	private Handler handler;
	/**
	 * Kept so onDestroy can interrupt the loop; bannerPlay sets it from onCreate, so it is
	 * non-null by the time onDestroy runs.
	 */
	private Thread threadBanner;
	/**
	 * Held in a field because the button listeners dismiss the dialog through this reference; each
	 * dialogWiFi call replaces it.
	 */
	private Dialog dialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_home);
		
		// Both animations report to this activity's three listener methods, whose bodies are
		// empty.
		this.animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		animFadein.setAnimationListener(this);
		
		this.animFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		animFadeout.setAnimationListener(this);
		
		// Created on the UI thread in onCreate, so it is bound to the main looper and the
		// Runnables posted from threadBanner run where views may be touched; it must exist before
		// bannerPlay starts the thread.
		this.handler = new Handler();
		this.banner = (ImageView) findViewById(R.id.bannerHome);
		
		bannerPlay();
    	}

	@Override
	protected void onDestroy() {
		// a thread do banner termina com a tela (rotação, fechamento), senão cada onCreate soma outra
		threadBanner.interrupt();
		super.onDestroy();
	}
	
	/**
	 * Cycles the banner on a background thread: banner1, banner2, banner3, then a fade-out
	 * back to banner1, with a 5000 ms pause after each of the first three, so one cycle takes 15
	 * seconds. Views must be changed on the thread that created them, so every change is posted
	 * through handler instead of being made from the loop. It ends when onDestroy interrupts it.
	 */
	public void bannerPlay(){
		  threadBanner = new Thread()
		  {
		    @Override
			public void run()
		    {
		      // Only the sleeps end the loop: if the interrupt arrives while a post is being
		      // queued, the interrupt flag stays set and the next sleep throws at once, so the
		      // thread exits after at most one more post.
		      while(true)
		      {
		        handler.post(new Runnable()
				{
		          @Override
					public void run()
		          {
		        	  banner.setBackgroundResource(R.drawable.banner1);
		        	  banner.startAnimation(animFadein);
		        	  banner.startAnimation(animFadeout);
		          }
		        });

		        // An interrupt (onDestroy) ends the thread.
		        try {
		          Thread.sleep(5000);
		        } catch (InterruptedException e) {
		          return;
		        };    
		        
		        handler.post(new Runnable()
				{
		          @Override
					public void run()
		          {
		        	  banner.setBackgroundResource(R.drawable.banner2);
		        	  banner.startAnimation(animFadein);
		        	  banner.startAnimation(animFadeout);
		          }
		        });

		        try {
		          Thread.sleep(5000);
		        } catch (InterruptedException e) {
		          return;
		        };
		        
			handler.post(new Runnable()
			{
		          @Override
					public void run()
		          {
		        	  banner.setBackgroundResource(R.drawable.banner3);
		        	  banner.startAnimation(animFadein);
		        	  banner.startAnimation(animFadeout);
		          }
		        });

		        try {
		          Thread.sleep(5000);
		        } catch (InterruptedException e) {
		          return;
		        };
		        
		        // No sleep follows this post, so the loop restarts at once and the next pass's
		        // banner1 post is queued right behind it.
		        handler.post(new Runnable()
				{
		          @Override
					public void run()
		          {
		        	  banner.setBackgroundResource(R.drawable.banner1);
		        	  banner.startAnimation(animFadeout);
		          }
		        });
		      }
		    }
		  };
		  threadBanner.start();
		  
		

	}//end bannerPlay

	@Override
	public void onAnimationEnd(Animation arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
	
	public void verBoletins(View v){
		Intent i = new Intent(this, TelaSelecionaTipoBoletim.class);
		startActivity(i);
		// Called right after startActivity so the custom fades replace the default transition for
		// this switch.
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	}
	
	public void login(View v){
		// Offline users get the WiFi dialog instead of the login screen.
		if(AppPropertiesNegocio.temInternet()){
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		}else{
			mensagem = "Para realizar o login, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";
			dialogWiFi(mensagem);
		}
	}
	
	public void dialogWiFi(String mensagem){
		
		dialog = new Dialog(this);
		 // Must come before setContentView, because Android rejects window feature requests once
		 // content has been set.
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
		         // The settings screen opens above this activity, which stays in the back stack,
		         // so Back from settings returns here.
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
}
