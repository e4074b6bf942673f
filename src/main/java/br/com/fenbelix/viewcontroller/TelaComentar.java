/*
 * Screen for writing a comment about a Julgado received under the "Julgado" extra.
 * enviarComentario checks, in this order, that there is a connection, that the text is not blank
 * and that a stored user exists. It then fills the shared ComentarioJson and starts Loader. Loader
 * shows a blocking progress dialog, serializes the comment with Gson and posts it, then turns the
 * reply into a toast: "ok" means success and clears the editor, and "0" means the server refused
 * or could not be reached.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import br.com.fenbelix.model.ComentarioJson;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.webservice.WebServiceCliente;

import com.google.gson.Gson;

import org.apache.http.HttpStatus;

public class TelaComentar extends Activity {
	
	/**
	 * One instance is reused for every send; each send overwrites its comment text, julgado id and
	 * user id.
	 */
	private ComentarioJson comentario ;
	private Intent intent;
	private TextView tituloArtigo;
	private EditText editTextComentario;
	private Julgado julgado;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	private Toast toast;
	private String msg = "";
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {
		setContentView(R.layout.tela_comentar);
		
		comentario = new ComentarioJson();		
		intent = getIntent();
		// The key is "Julgado" with a capital J and must match the caller's key exactly.
		julgado = (Julgado)intent.getSerializableExtra("Julgado");
		
		editTextComentario = (EditText) findViewById(R.id.editTextComentario);
		tituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		setConteudos();

	}

	/**
	 * Metodo responsavel em preencher todos os dados.
	 */
	private void setConteudos() {
		// Builds "numero/sigla - titulo", e.g. numero 123, sigla "STF" and titulo "Agravo" give
		// "123/STF - Agravo"; this needs both julgado and its tribunal to be non-null.
		tituloArtigo.setText(julgado.getNumero()+"/"+julgado.getTribunal().getSigla()+" - "+julgado.getTitulo());
	}

	public void enviarComentario(View v) {
		if(AppPropertiesNegocio.temInternet()){
			// The text is trimmed only for this test, so whitespace-only input is rejected, while
			// the text that is sent keeps its surrounding spaces.
			if (editTextComentario.getText().toString().trim().equalsIgnoreCase("")){
				msg = "Digite seu comentário!";
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.show();
			}else{
				// When no user is stored in the preferences, the method returns without showing
				// any message.
				if(Sessao.getUsuarioPreferencias() != null){
					String coment = editTextComentario.getText().toString();
					comentario.setComentario(coment);
					comentario.setIdJulgado(julgado.getId());
					// Concatenating with "" converts the numeric id to the String that
					// ComentarioJson expects.
					comentario.setIdUsuario(Sessao.getUsuarioPreferencias().getIdUsuario()+"");	
					
					// The activity is passed as the context so that Loader can create the progress
					// dialog and toasts on this screen.
					new Loader(this, comentario).execute();
				}
			}
		}else{
			String mensagem = "Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";
			dialogWiFi(mensagem);
		}
		
	}


	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(TelaComentar.this);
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
	
	
	public void voltar(View view) {
		finish();
	}
	
	public void toInfo(View view) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}
	
	/**
	 * Responsalve em chamar a tela inicial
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

	
	/**
	 * Declared as an inner (non-static) class so it can use the activity's progressDialog,
	 * editTextComentario, msg, toast and gson fields.
	 */
	public class Loader extends AsyncTask<Void, Void, String>{

		private Context context;
		private ComentarioJson comentario;

		public Loader(Context context, ComentarioJson comentario) {
			this.context = context;
			this.comentario = comentario;
		}

		@Override
		protected void onPreExecute() {			
			progressDialog = new CustomProgressDialog(context, "Aguarde...", "Enviando comentário.");
			// The dialog cannot be cancelled and shows no progress amount, so it stays up until
			// onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			gson = new Gson();
			String comentarioJSON = gson.toJson(comentario);
			String[] resposta = null;
			WebServiceCliente wsC =  new WebServiceCliente();
			resposta = wsC.post("http://www.servidor.example/rest/julgado-comentario/cadastrar-comentario", comentarioJSON);
			// resposta[0] is compared as a string with the status code, so only "200" counts as
			// accepted; resposta[1] is taken to be the body.
			if(!resposta[0].equals(String.valueOf(HttpStatus.SC_OK))){
				// servidor fora do ar ou que recusou o comentário: onPostExecute avisa e fecha o diálogo
				return "0";
			}

			// The body is returned unchanged; onPostExecute reacts only to the exact strings "ok"
			// and "0".
			return resposta[1];
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other non-null result, such as a different server body, just closes the progress
			// dialog without showing a toast.
			if(result!=null && progressDialog != null){
				if(result.equals("ok")){
					msg = "Comentário enviado com sucesso";
					progressDialog.setMessage(msg);
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
					// The editor is cleared only on success, so after a failure the user can send
					// the same text again.
					editTextComentario.setText("");
				}
				
				if(result.equals("0")){
					msg = "Servidor off-line tente mais tarde";
					progressDialog.setMessage(msg);
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();				
				}
				
				progressDialog.dismiss();
			}

		}


	}
	
	
	

}
