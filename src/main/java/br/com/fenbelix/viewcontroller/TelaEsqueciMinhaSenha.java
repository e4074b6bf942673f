/*
 * Password recovery screen. postEmail checks for a connection, a non-empty address and a valid
 * format using Uteis.validateEmail, then starts Loader. Loader sends a GET request with the
 * address appended to the path, using the shared HttpClient whose timeouts onCreate sets. On the
 * worker thread, network exceptions are turned into messages for the user, and the response body
 * is read into a string. onPostExecute chooses what to show by substring: "ok" shows a success
 * toast and closes the screen, "0" shows an offline message, and anything else is shown as it is.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.webservice.HttpClientSingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;

public class TelaEsqueciMinhaSenha extends Activity {
	/**
	 * The request state lives in these activity fields, which connectToServerForEsqueciSenha
	 * writes on the background thread.
	 */
	private HttpClient httpclient;
	private HttpResponse response;
	private HttpGet httpget;
	private String urlString;
	private Intent intent;
	private HttpEntity entity;
	private InputStream instream;
	private String json;
	/**
	 * Assigned only when a body contains "ok", so a later request whose entity is null returns
	 * this earlier value, or null if no request has succeeded yet.
	 */
	private String resposta;
	private EditText editText;
	
	private CustomProgressDialog progressDialog;
	private String msg;
	
	private Toast toast;
	private Dialog dialog;
	private String email;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tela_esqueci_minha_senha);   
		
		editText =(EditText)findViewById(R.id.editTextEmail);		
		// Read once at creation; postEmail reads the field again before each send, and that is the
		// value the request uses.
		email = editText.getText().toString().trim();		
		
		// These params are set on the instance that HttpClientSingleton returns, not on a private
		// copy.
		httpclient = HttpClientSingleton.getHttpClientInstace();
		// 10000 ms read timeout and 5000 ms connect timeout; going past either raises
		// SocketTimeoutException or ConnectTimeoutException, which doInBackground catches.
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);

	}

	public void voltar(View v){
		finish();
	}
	
	 /**
	  * Responsalve em chamar a tela de inicial
	  * 
	  * @param v
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		 intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
	    finish();
	}
	
	public void postEmail(View v){
		if(AppPropertiesNegocio.temInternet()){
			email = editText.getText().toString().trim();
			// The empty-field check comes before the format check, so each case gets its own
			// message.
			if(!email.equalsIgnoreCase("")){
				if(Uteis.validateEmail(email)){			
					// Loader does not receive the address; it reads the email field that was just
					// set above.
					new Loader(TelaEsqueciMinhaSenha.this).execute();					
				}else{
					msg = "Email inválido!";
					toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else{
				msg = "Preencha o campo email!";
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.show();			
			}
		}else{
			String mensagem = "Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";
			dialogWiFi(mensagem);
		}
	}
	
	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(TelaEsqueciMinhaSenha.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		
		// set the custom dialog components - text and buttons
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);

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
	 
	
	 public class Loader extends AsyncTask<Void, Void, String>{
			private Context context;
			public Loader(Context context) {
				this.context = context;
			}
			
			@Override
			protected void onPreExecute() {					
					progressDialog = new CustomProgressDialog(context, "Aguarde...", "Enviando email.");
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				 String result;
				try {
					// Response and timeout failures produce the same retry message, and any other
					// exception produces the generic one; the specific catches must stay before
					// the catch for Exception, or they would never be reached.
					result = connectToServerForEsqueciSenha();
				} catch (HttpResponseException e) {		
					e.printStackTrace();
					result = "Falha ao acessar o servidor! Tente novamente.";
				}catch (SocketTimeoutException e) {
					e.printStackTrace();
					result = "Falha ao acessar o servidor! Tente novamente.";
				}catch (ConnectTimeoutException e) {
					e.printStackTrace();	
					result = "Falha ao acessar o servidor! Tente novamente.";
				}catch (Exception e) {
					e.printStackTrace();
					result = "Algo errado aconteceu! Tente novamente.";
				}				
				return result;
			}
			
			private String connectToServerForEsqueciSenha() throws HttpResponseException, SocketTimeoutException, ConnectTimeoutException, Exception {
				// The address is appended as the last path segment without any encoding at this
				// point.
				urlString = "http://www.servidor.example/rest/login/esqueci-minha-senha/"+email;
		        httpget = new HttpGet(urlString);		
		        response = httpclient.execute(httpget);
				entity = response.getEntity();
				// FIM CONEXAO COM SERVIDOR	
				Thread.sleep(300);
				if (entity != null) {
		            instream = entity.getContent();
		            json = getStringFromInputStream(instream);
		            // The stream is closed here as well as by the reader in
		            // getStringFromInputStream; closing twice does no harm.
		            instream.close();
		            
		           
		            /* ==== IMPORTANTE ====
		             * Para poder modificar a view no metodo onPostExecute, 
		             * utilizamos essa resposta, pois são  
		             * elas que são passadas como paramento para aquela método	             
		             */
		            if(json == null || json.trim().equals("")){
		            	// A null body is returned as is, and onPostExecute then only closes the
		            	// progress dialog.
		            	return json;
		            }
		            // This is a substring test, so any body that contains "ok" anywhere counts as
		            // success.
		            if(json.contains("ok")){
		            	// SECESSO
		            	resposta = json;
		            	return resposta;
		            }
		            // recusa do servidor (e-mail não cadastrado...): o texto vai ao usuário
		            return json;
				}
				return resposta;
				
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(progressDialog != null){
					if(result != null){
						// "ok" is checked before "0", so a body containing both counts as success;
						// the doInBackground messages contain neither, so they reach the last
						// branch and are shown word for word.
						if(result.contains("ok")){
							msg = "Secesso!";
							progressDialog.setMessage(msg);
							msg = "Você receberá um email com instruções para recuperar sua senha.";
							toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
							toast.show();							
							editText.setText("");
							// The screen closes after the toast is shown; the toast stays visible
							// after finish because it is not tied to this screen's layout.
							finish();
							
						}else if(result.contains("0")){
							msg = "Servidor off-line tente mais tarde";
							progressDialog.setMessage(msg);
							toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
							toast.show();				
						}else{
							// falha ou recusa: a mensagem de doInBackground ou a do servidor
							toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
							toast.show();
						}
					}
					
					// Dismissed in every case, including a null result, as long as onPreExecute
					// created the dialog.
					progressDialog.dismiss();
				}		
				
			}
			
			
			
			/**
			 * Método responsavel em converter um inputstream em uma String
			 * 
			 * @param is
			 * @return
			 */
			private String getStringFromInputStream(InputStream is) {
				// Reads line by line and joins the lines with no separator, e.g. "a\nb" becomes
				// "ab"; an IOException is logged and whatever was read so far is returned; the
				// reader is closed in finally and uses the platform's default charset.
				BufferedReader br = null;
				StringBuilder sb = new StringBuilder();

				String line;
				try {
					br = new BufferedReader(new InputStreamReader(is));
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return sb.toString();
			}
	 }

}
