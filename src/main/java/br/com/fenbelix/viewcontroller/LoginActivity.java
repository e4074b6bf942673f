/*
 * Runs the login screen: it reads the typed email and password, checks for internet access, and
 * starts a background Loader that calls the REST login endpoint and then, if the user was
 * recognised, downloads the user's read documents. The Loader uses the activity's fields directly:
 * the HTTP client, the Gson instance, appProperties, the business objects, and
 * usuarioPreferencias, whose non-null value decides whether the second request runs. The login
 * step must store the user in Sessao before the document request, because that request builds its
 * URL from the Sessao user id. Each step returns a plain string, and onPostExecute picks a toast
 * by searching that string for substrings.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.enums.PlanoEnum;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Usuario;
import br.com.fenbelix.model.UsuarioPreferencias;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.negocio.UsuarioPreferenciasNegocio;
import br.com.fenbelix.util.PlanoEnumTypeAdapter;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.util.Uteis;
import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;

public class LoginActivity extends Activity {

	private EditText edTxtEmail, edTxtSenha;
	private String email, senha, mensagem;
	private Toast toast;
	private Sessao sessao;
	private CustomProgressDialog progressDialog;
	private Loader loader;
	private Gson gson;
	private GsonBuilder gsonBuilder;
	/**
	 * Null until a login response containing "ok" is parsed. doInBackground checks it to decide
	 * whether to fetch the read documents.
	 */
	private UsuarioPreferencias usuarioPreferencias = null;
	private UsuarioPreferenciasNegocio usuarioPreferenciasNegocio;
	private Usuario usuario = null;
	private JulgadoNegocio julgadoNegocio;
	private AppProperties appProperties;
	private AppPropertiesNegocio appPropertiesNegocio;
	/**
	 * The HTTP fields below are shared by both requests. Each request overwrites them in turn, so
	 * they only hold the last call's values.
	 */
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private String urlString, json;
	private Dialog dialog;
	private Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		// initObjects runs after initViews, so the views and all business objects exist before any
		// button can call logar.
		initObjects();
	}
	
	private void initViews()
	{
		setContentView(R.layout.tela_login);
		
		edTxtEmail = (EditText) findViewById(R.id.editTextEmail);
		edTxtSenha = (EditText) findViewById(R.id.editTextSenha);
	}
	
	private void initObjects()
	{
		sessao = Sessao.getInstance(LoginActivity.this);
		usuarioPreferenciasNegocio = UsuarioPreferenciasNegocio.getInstance(LoginActivity.this);
		appPropertiesNegocio = AppPropertiesNegocio.getInstance(LoginActivity.this);
		appProperties = appPropertiesNegocio.buscar();
		httpclient = HttpClientSingleton.getHttpClientInstace();
		// Read timeout of 15000 ms and connect timeout of 5000 ms, set on the client object
		// returned by HttpClientSingleton.
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		// When nothing is stored yet, a fresh instance is used, so the later setters on
		// appProperties never act on null.
		if (appProperties == null)
		{
			appProperties =  new AppProperties();
		}
		try {
			// If this throws SQLException, the stack trace is printed and julgadoNegocio stays
			// null.
			julgadoNegocio = JulgadoNegocio.getInstance(LoginActivity.this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		gson = new Gson();
		gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(PlanoEnum.class, new PlanoEnumTypeAdapter());
		// The plain Gson made above is replaced here. Only this builder-made instance, which has
		// the PlanoEnum adapter, parses the login and document responses.
		gson = gsonBuilder.create();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void logar(View v)
	{
		// Both this method and goToEsqueciMinhaSenha fall back to the same WiFi dialog when
		// temInternet reports no connection.
		if (AppPropertiesNegocio.temInternet())
		{
			toLogin();
		}
		else
		{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void toLogin()
	{
		email = edTxtEmail.getText().toString();
		senha = edTxtSenha.getText().toString();

		// Verificações de preenchimento
		if (email.trim().equals("") && senha.trim().equals(""))// Todos os campos estão em branco
		{
			// Exibir mensagem
			mensagem = "Preencha os campos em branco!";
			// The toast is shown only when both fields are blank after trimming. If just one is
			// blank, for example email "a@b" with an empty password, the request is still sent.
			toast = Toast.makeText(LoginActivity.this, mensagem, Toast.LENGTH_SHORT);
			toast.show();
		} else // Houve preenchimento
		{
			loader = new Loader(LoginActivity.this,email,senha);
			
	    	// From Honeycomb on, the task runs on the shared thread pool instead of the default
	    	// executor. Older versions use plain execute().
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				loader.execute();
			}
		}
	}
	
	public void goToEsqueciMinhaSenha(View v)
	{
		if (AppPropertiesNegocio.temInternet())
		{
			intent = new Intent(LoginActivity.this, TelaEsqueciMinhaSenha.class);
			startActivity(intent);
			// The login screen is closed after opening the forgot-password screen, so pressing
			// back does not return here.
			finish();
		}
		else
		{
			dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
		}
	}
	
	public void dialogWiFi(String mensagem)
	{
		// Each call builds a new dialog and stores it in the field that the button listeners
		// dismiss.
		dialog = new Dialog(LoginActivity.this);
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Layout do diálogo em custom_dialog.xml */
		dialog.setContentView(R.layout.custom_dialog);

		/** Access the Dialog view */
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);
		Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

		/** Sim abre as configurações de WiFi e fecha o diálogo */
		dialogButtonSim.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the system WiFi settings screen, then closes the dialog.
				LoginActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});

		/** Não apenas fecha o diálogo */
		dialogButtonNao.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	public void voltar(View v)
	{
		// Leaves the screen without logging in.
		this.finish();
	}
	
	/* Classe do tipo AsyncTask para se conectar ao servidor web service */
	public class Loader extends AsyncTask<Void, String, String>
	{

		/**
		 * Email and password are copied when the task is built, so edits to the fields during the
		 * request do not change it. These fields shadow the activity fields with the same names.
		 */
		private String email, senha;
		private Context context;

		public Loader(Context context, String email, String senha)
		{
			super();
			this.context = context;
			this.email = email;
			this.senha = senha;
		}

		/* Metodo exido antes da tarefa ser executada */
		@Override
		protected void onPreExecute()
		{
			/* Preparar e exibir a barra de progresso */
			progressDialog = new CustomProgressDialog(context, "Aguarde...", "Efetuando login.");
			// The dialog cannot be dismissed by the user. It stays open until validarLogin
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);

			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			// Runs on the UI thread with the message passed to publishProgress in the catch blocks
			// of doInBackground.
			progressDialog.setChangeMessage(values[0]);
		}

		/* Método que se conecta ao servidor e faz o login */
		@Override
		protected String doInBackground(Void... v)
		{
			// connectToServerForLogar catches its own exceptions and returns message strings. The
			// catch blocks here therefore handle failures of the read-documents request or the
			// sleep, and they overwrite the earlier "ok" with an error text.
			String resposta = "";

			try
			{
				/* Procura esse usuario na base de dados */
				resposta = connectToServerForLogar();
				/* Caso ele ache usuario com esse e-mail e senha, if abaixo */
				if (usuarioPreferencias != null)
				{
					// Waits 300 ms between the login request and the document request.
					Thread.sleep(300L);
					connectToServerForDocumetosLidosNaoLidos();
				}
			} 
			catch (HttpResponseException e)
			{
				Log.e("Erro", "Falha ao acessar Web service" + e, e);
				Uteis.logError("Login", "HttpResponseException", "connectToServerForLogar",e.toString());
				publishProgress("Sem resposta do servidor, tente novamente.");
				resposta = "Sem resposta do servidor, tente novamente.";
			}
			catch (SocketTimeoutException e)
			{
				Uteis.logError("Login", "SocketTimeoutException", "connectToServerForLogar",e.toString());
				publishProgress("A conexão com o servidor foi perdida. Verifique sua internet!");
				resposta = "A conexão com o servidor foi perdida. Verifique sua internet!";
			}
			catch (ConnectTimeoutException e)
			{
				Uteis.logError("Login", "SocketTimeoutException", "connectToServerForLogar",e.toString());
				publishProgress("A conexão com o servidor foi perdida. Verifique sua internet!");
				resposta = "Tempo excedido verifique sua conexão com a internet";
			}
			catch (Exception e)
			{
				Uteis.logError("Login", "Exception", "connectToServerForLogar",e.toString());
				resposta = "Erro indefinido";
			}
			return resposta;
		}

		/* Metodo executado depois de terminada a execução da classe do tipo AsyncTask */
		@Override
		protected void onPostExecute(String resposta)
		{
			// Runs on the UI thread with the string returned by doInBackground.
			validarLogin(resposta);
		}

		/* Metodo para validar o login, nesse metodo ele exibe mensagens de toast correspondente ao login */
		private void validarLogin(String resposta)
		{
			/* Se a barra de progresso não está vazia */
			if (progressDialog != null)
			{
				// The dialog is always closed before any toast is chosen.
				progressDialog.dismiss();// Fechar barra de progresso
				/* Se a string resposta contem a palavra ok */
				if (resposta.contains("ok"))
				{
					/* Setar campos, apagar a senha pois ele é salvo no preferences */
					edTxtEmail.setText("");
					edTxtSenha.setText("");
					String msg = "Login realizado com sucesso!";
					toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
					toast.show();
					// The screen is closed only on success. The fields are cleared first.
					finish();
				}
				/* Se a string resposta contem a palavra não cadastrado */
				else if (resposta.contains("não cadastrado"))
				{
					String msg = "Usuário não cadastrado!";
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
				}
				/* Se a string resposta contem a palavra Erro */
				else if (resposta.contains("Erro"))
				{
					String msg = "Algum erro ocorreu!\nPor favor tente novamente";
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
				}
				/* Se a string resposta contem a palavra senha incorreta */
				else if (resposta.contains("Senha incorreta"))
				{
					String msg = "Senha incorreta!";
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
				}
				/* Se a string resposta contem a palavra nenhum plano */
				else if (resposta.contains("Nenhum plano"))
				{
					String msg = "Nenhum pĺano contratado!";
					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
				}
				/* Qualquer coisa que fuja do padrão será exibida em toast */
				else
				{
					// Messages that no branch matches are shown verbatim. Because "erro" in
					// lowercase does not match "Erro", "Algum erro aconteceu por favor tente
					// novamente." lands here.
					toast = Toast.makeText(context, resposta, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		
		private void connectToServerForDocumetosLidosNaoLidos()
		  throws HttpResponseException,
		  SocketTimeoutException,
		  ConnectTimeoutException,
		  Exception
		{
			// The user id comes from the Sessao entry set during login, so this must run after a
			// successful connectToServerForLogar.
			urlString = "http://www.servidor-juridico.example/rest/julgado/listar-documentos-lidos/" + Sessao.getUsuarioPreferencias().getIdUsuario();
			httpget = new HttpGet(urlString);
			response = httpclient.execute(httpget);
			entity = response.getEntity();
			Thread.sleep(300L);
			if(entity!=null) 
			{

				// With a null entity nothing is stored and the read-documents timestamp is left as
				// it was.
				instream = entity.getContent();
				json = getStringFromInputStream(instream);
				instream.close();
				
				List<Julgado> julgados = deserializarJulgados(json);
				List<Julgado> documentosLidos = new ArrayList<Julgado>();
				// Every returned document is marked as read and copied into an ArrayList, which is
				// then handed to addList.
				for (Julgado j : julgados)
				{
					j.setFoiLido(true);
					documentosLidos.add(j);
				}
				julgadoNegocio.addList(documentosLidos);
				
				// The id is fixed at 1 before saving, along with the time of this update.
				appProperties.setId(1L);
				appProperties.setDataUltimaAtualizacaoDocumentosLidos(Uteis.converterDataToLong(new Date()));
				appPropertiesNegocio.incluirOuAtualizar(appProperties);
			}
			
		}
		
		/* Metodo que retorna uma String que o serviço REST retornou, pois ele retorna em formato STRING GSON */
		private String connectToServerForLogar()
		  throws HttpResponseException,
		  SocketTimeoutException,
		  ConnectTimeoutException,
		  Exception
		{
			// Concatena a URL e os parametros
			urlString = "http://www.servidor-juridico.example/rest/login/logar?email=" + URLEncoder.encode(email, "UTF-8")
					+ "&senha=" + URLEncoder.encode(senha, "UTF-8");
			// Email and password are URL-encoded as UTF-8 in the query string. For example "a+b@x"
			// becomes "a%2Bb%40x".
			try
			{
				httpget = new HttpGet(urlString);
				response = httpclient.execute(httpget);
				entity = response.getEntity();
				// Waits 300 ms after the response arrives, before its body is read.
				Thread.sleep(300L);
				/* Se a repostagem do web serviço não for null */
				if (entity != null)
				{
					/* Conjo o entity a uma instream e a converto em uma String JSON */
					instream = entity.getContent();
					json = getStringFromInputStream(instream);
					instream.close();
					
					/* Se o json não for vazio e se contem a palavra ok e etc.. */
					if (json != null && !json.trim().equals(""))
					{
						// Any non-blank body containing "ok" is parsed as UsuarioPreferencias. Any
						// other non-blank body is returned as is and matched in validarLogin.
						if (json.contains("ok"))
						{
							/* Startando as informações no preferences salvando as informações do usuario */
							usuarioPreferencias = gson.fromJson(json, UsuarioPreferencias.class);
							
							// The typed email and password replace whatever the parsed JSON held
							// before the record is saved.
							usuarioPreferencias.setEmail(email);
							usuarioPreferencias.setSenha(senha);
							
							usuarioPreferenciasNegocio.incluirOuAtualizar(usuarioPreferencias);
							// Sets the static Sessao entry that
							// connectToServerForDocumetosLidosNaoLidos reads for the user id.
							Sessao.setUsuarioPreferencias(usuarioPreferencias);
							/* Essa parte faz a verificação de validade do plano */
							Date dataHoje = new Date();
							// dataContratacao is parsed with the pattern "dd/MM/yyyy" and compared
							// with the current time. The user is active only if that date is
							// strictly later; for example "31/12/2030" read earlier than that date
							// gives true.
							if (Uteis.converterDateStringToDateLong(usuarioPreferencias.getDataContratacao(), "dd/MM/yyyy") > Uteis.converterDataToLong(dataHoje))
							{
								sessao.setUsuarioAtivo(true);
							}
							else
							{
								sessao.setUsuarioAtivo(false);
							}
							// Records the time of this login in the stored app properties.
							appProperties.setDataUltimaAtualizacaoLogin(Uteis.converterDataToLong(new Date()));
							appPropertiesNegocio.incluirOuAtualizar(appProperties);
							
							return "ok";
						}
						else
						{
							return json;
						}
					}
				} 
				// Reached when the entity is null or the body is blank.
				return "Algum erro aconteceu por favor tente novamente.";
			} 
			catch (HttpResponseException e)
			{
				// These handlers return messages without calling publishProgress, so the progress
				// dialog text does not change for login failures.
				Log.e("Erro", "Falha ao acessar Web service" + e, e);
				Uteis.logError("Login", "HttpResponseException", "connectToServerForLogar",e.toString());
				return "Sem resposta do servidor, tente novamente.";
			} 
			catch (SocketTimeoutException e)
			{
				Uteis.logError("Login", "SocketTimeoutException", "connectToServerForLogar",e.toString());
				return "A conexão com o servidor foi perdida. Verifique sua internet!";
			}
			catch (ConnectTimeoutException e)
			{
				Uteis.logError("Login", "SocketTimeoutException", "connectToServerForLogar",e.toString());
				return "Tempo excedido verifique sua conexão com a internet";
			}
			catch (Exception e)
			{
				Uteis.logError("Login", "Exception", "connectToServerForLogar",e.toString());
				return "Erro indefinido";
			}
		}
		
		/* Metodo que converte um inputstream em string */
		private String getStringFromInputStream(InputStream is)
		{

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try
			{

				// InputStreamReader uses the platform default charset.
				br = new BufferedReader(new InputStreamReader(is));
				// readLine drops line terminators, so lines are joined with no separator: "a\nb"
				// becomes "ab".
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}

			} 
			catch (IOException e)
			{
				// On IOException the text read so far is returned, which may be empty.
				e.printStackTrace();
			} 
			finally
			{
				if (br != null)
				{
					try
					{
						// Closing the reader also closes the wrapped stream.
						br.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return sb.toString();
		}
		
		private List<Julgado> deserializarJulgados(String json)
		{
			// The body must be a JSON array. An empty body makes fromJson return null,
			// Arrays.asList then throws NullPointerException, and doInBackground turns that into
			// "Erro indefinido".
			return Arrays.asList(gson.fromJson(json, Julgado[].class));
		}
		
	}
}
