/*
 * Shows one court ruling ("julgado") passed in the launching Intent: it renders its HTML in a
 * WebView, lets a logged-in user toggle its read state, opens its audio, shares it on Facebook or
 * Twitter, and steps to the previous or next ruling in an optional id list. onCreate and onResume
 * both re-read the Intent through initObjects before setConteudos fills the views, and initViews
 * must run first because it creates the buttons that setConteudos styles. Two inner AsyncTasks
 * share the activity's progress dialog, HTTP fields and current ruling: Loader sends the read flag
 * to the server, and LoaderJulgado fetches a neighbour ruling and reopens this screen with it.
 * Every Facebook lifecycle callback is forwarded to a UiLifecycleHelper so share-dialog results
 * reach the callback field.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.AppProperties;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.webservice.HttpClientSingleton;
import br.com.fenbelix.webservice.JulgadoComentarioClienteWS;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Activity que possui o conteúdo do julgado
 * 
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class TelaConteudoJulgado extends Activity {

	/*
	 * Atributos
	 */
	private Intent intent;
	private Uri uri;
	private Button btIsLido;
	private ImageView btnAudio;

	private Julgado julgado;
	private Dialog dialog;
	private List<Integer> idsJulgados;
	private String palavraChave;
	// Mirrors the read state shown on the check button: true means the ruling is marked as read,
	// so the next tap sends NAOLIDO.
	private Boolean flagCheckLido;
	private Toast toast;
	private JulgadoComentarioClienteWS julgadoComentarioWS;

	private Handler handler;
	// Shared by Loader and LoaderJulgado: each creates it in onPreExecute and dismisses it in
	// onPostExecute.
	private ProgressDialog pd;
	private HttpClient httpclient;
	private HttpGet httpget;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream instream;
	private String urlString;
	private JulgadoNegocio julgadoNegocio;
	private AppPropertiesNegocio appPropertiesNegocio;
	private AppProperties appProperties;
	private Sessao sessao;

	private TextView text;
	private TextView qtComent;
	private WebView wv;
	private UiLifecycleHelper uiHelper;

	// Step counter moved by 5 per zoom tap; the checks before each step keep it between -25 and
	// 45.
	private Integer tamanhoFonte = 0;
	// Sent as the last path segment of the mark-as-read request.
	private static final String LIDO = "1";
	private static final String NAOLIDO = "0";

	// id dos julgados anterior e próximo
	private Integer idProximo = null;
	// Both neighbour ids stay null unless generateIdsPreviousAndNextJulgs finds a valid index,
	// which also hides the matching arrow in initViews.
	private Integer idAnterior = null;

	// Only logs the outcome of a Facebook share dialog; it is handed to uiHelper in
	// onActivityResult.
	private FacebookDialog.Callback callback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.i("Script", "ERROR: " + error.toString());
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			boolean success = FacebookDialog.getNativeDialogDidComplete(data);
			Log.i("Script", "Success? " + success);
		}
	};

	/**
	 * Método máis importante do ciclo de vida, inicializador da activity
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initViews so that idAnterior and idProximo are already known when initViews
		// decides which arrows to hide.
		initObjects();
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// Must precede setConteudos, which dereferences btIsLido, btnAudio, qtComent and wv.
		initViews();
		setConteudos();
	}

	/**
	 * Método onResume, utilizado em todas as activities
	 */
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		AppEventsLogger.activateApp(this);
		// Rebuilds julgadoComentarioWS and re-reads the Intent, so init always gets a new client
		// and setConteudos resets the check button from julgado.getFoiLido().
		initObjects();
		setConteudos();
		init();
	}

	/**
	 * Método onPause, utilizado em todas as activities
	 */
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Método onDestroy, utilizado em todas as activities
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Salva a sessão do facebook
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Activity Result do facebook
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, callback);
	}

	/**
	 * Chama o metodo que captura a quantidade de comentário.
	 */
	private void init() {
		// The ruling id is appended as the last path segment; julgado comes from initObjects,
		// which always runs earlier in onResume.
		julgadoComentarioWS.execute("http://www.boletins.example/rest/julgado-comentario/listar-comentarios-por-julgado/"
				+ julgado.getId());
	}

	/**
	 * Método utilizado para marcar como lido
	 * 
	 * @param v
	 */
	public void isLido(View v) {
		// Users with no stored preferences are treated as not logged in and only get the login
		// prompt.
		if (Sessao.getUsuarioPreferencias() != null) {
			// Both branches need internet; the button, flag and local record change at once, while
			// the server call runs in the background and its failure only shows a toast.
			if (flagCheckLido) {
				if (AppPropertiesNegocio.temInternet()) {
					btIsLido.setBackgroundResource(R.drawable.btn_check);
					flagCheckLido = false;
					// Loader builds its URL from the same julgado, so the user id and ruling id
					// are read when the task runs.
					new Loader(this, NAOLIDO).execute();
					julgado.setFoiLido(false);
					julgadoNegocio.editarComoLidoOuNaoLido(julgado);
				} else {
					dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
				}
			} else {
				if (AppPropertiesNegocio.temInternet()) {
					flagCheckLido = true;
					btIsLido.setBackgroundResource(R.drawable.btn_check_blue_hover);
					new Loader(this, LIDO).execute();
					julgado.setFoiLido(true);
					julgadoNegocio.editarComoLidoOuNaoLido(julgado);
				} else {
					dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
				}
			}
		} else {
			dialogLogar();
		}
	}

	/**
	 * Método que exibe o dialog referente a um wifi desabilitado
	 * 
	 * @param mensagem
	 */
	public void dialogWiFi(String mensagem) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		// Local variable that shadows the text field; only dialogLogar and dialogPlayStore store
		// into the field.
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(mensagem);

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelaConteudoJulgado.this
						.startActivity(new Intent(
								Settings.ACTION_WIFI_SETTINGS));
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
	 * Instacia as views
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initViews() {
		setContentView(R.layout.tela_conteudo_julgado);
		qtComent = (TextView) findViewById(R.id.txtQtComentarios);
		wv = (WebView) findViewById(R.id.wvTextoJulgado);
		btIsLido = (Button) findViewById(R.id.btnCkeckLido);
		btnAudio = (ImageView) findViewById(R.id.btnAudio);
		ImageView btnPrevious = (ImageView) findViewById(R.id.buttonPrevious);
		ImageView btnNext = (ImageView) findViewById(R.id.buttonNext);
		// Nulls here come from generateIdsPreviousAndNextJulgs when the ruling is at either end of
		// the list or there is no list.
		if (idAnterior == null) {
			btnPrevious.setVisibility(View.GONE);
		}
		if (idProximo == null) {
			btnNext.setVisibility(View.GONE);
		}
	}

	/**
	 * Método para instanciar os objetos
	 */
	private void initObjects() {
		this.sessao = Sessao.getInstance(this);
		this.handler = new Handler();
		intent = getIntent();
		// The Julgado extra is required: setConteudos and init dereference it without a null
		// check.
		this.julgado = (Julgado) intent.getSerializableExtra("Julgado");
		this.idsJulgados = intent.getIntegerArrayListExtra("idsJulgados");
		this.palavraChave = intent.getStringExtra("palavraChave");
		// Without an id list both neighbour ids stay null and both arrows are hidden.
		if (idsJulgados != null) {
			generateIdsPreviousAndNextJulgs();
		}
		try {
			this.julgadoNegocio = JulgadoNegocio.getInstance(this);
			this.appPropertiesNegocio = AppPropertiesNegocio.getInstance(this);
			this.httpclient = HttpClientSingleton.getHttpClientInstace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A missing stored record is replaced by an empty AppProperties so later reads never see
		// null.
		this.appProperties = appPropertiesNegocio.buscar();
		if (appProperties == null) {
			appProperties = new AppProperties();
		}

		// Created anew on every call, so each onResume gets a fresh client before init executes
		// it.
		julgadoComentarioWS = new JulgadoComentarioClienteWS(getBaseContext());
	}

	// Finds the neighbours by position of the current id: for ids [10, 20, 30] and current 20,
	// index 1 gives next 30 and previous 10; for current 30 the next index 3 exceeds size - 1 = 2,
	// so idProximo stays null; if the id is absent, indexOf returns -1, so next becomes the first
	// id and no previous is set.
	private void generateIdsPreviousAndNextJulgs() {
		int indexProximo = idsJulgados.indexOf(julgado.getId()) + 1;
		int indexAnterior = idsJulgados.indexOf(julgado.getId()) - 1;
		if ((indexProximo) >= 0 && indexProximo <= idsJulgados.size() - 1) {
			idProximo = idsJulgados.get(indexProximo);
		}
		if ((indexAnterior) >= 0 && indexAnterior <= idsJulgados.size() - 1) {
			idAnterior = idsJulgados.get(indexAnterior);
		}
	}

	/**
	 * Método para setar os conteúdos da tela
	 */
	private void setConteudos() {
		// A null read flag is shown as unread, the same as false.
		if (this.julgado.getFoiLido() != null) {
			if (julgado.getFoiLido()) {
				btIsLido.setBackgroundResource(R.drawable.btn_check_blue_hover);
				flagCheckLido = true;
			} else {
				btIsLido.setBackgroundResource(R.drawable.btn_check);
				flagCheckLido = false;
			}
		} else {
			btIsLido.setBackgroundResource(R.drawable.btn_check);
			flagCheckLido = false;
		}

		// The audio button is shown only when the ruling has an audio file name, which
		// toAudioPlayer appends to the server path.
		if (this.julgado.getAudio() != null) {
			btnAudio.setVisibility(View.VISIBLE);
		} else {
			btnAudio.setVisibility(View.GONE);
		}

		this.qtComent.setText(julgado.getQtdComentarios() + "");
		
		// The search keyword, when present, is passed to HtmlUtils.toHtml with the ruling; the
		// zoom methods later rebuild the HTML without it.
		if (this.palavraChave != null) {
			wv.loadDataWithBaseURL(null, HtmlUtils.toHtml(this.julgado, palavraChave), "text/html", "UTF-8", null);
		} else {
			wv.loadDataWithBaseURL(null, HtmlUtils.toHtml(this.julgado, null), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Método utilizado para ir para a activity de comentários
	 * 
	 * @param v
	 */
	public void verComentarios(View v) {
		this.intent = new Intent(this, ListaComentarios.class);
		// ListaComentarios receives only the ruling; the id list and keyword are not forwarded.
		this.intent.putExtra("Julgado", julgado);
		startActivity(this.intent);
	}

	/**
	 * Dialog referente a quando o usuario precisa estar logado
	 */
	public void dialogLogar() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				irLogin(v);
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
	 * Método utilizado para voltar para a tela anterior
	 * 
	 * @param v
	 */
	public void voltar(View v) {
		finish();
	}

	/**
	 * Caso o usuário não tenha logado, envia para a tela de login
	 * 
	 * @param v
	 */
	public void irLogin(View v) {
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Play audio
	 * 
	 * @param v
	 */
	public void playAudio(View v) {
		toAudioPlayer();
	}

	/**
	 * Ir para o Audio Player
	 */
	private void toAudioPlayer() {
		uri = Uri.parse("http://www.boletins.example/static/boletins/arquivos/audio/"
				+ julgado.getAudio());

		intent = new Intent(Intent.ACTION_VIEW);
		uri.getUserInfo();
		intent.setDataAndType(uri, "audio/*");
		startActivity(intent);
	}

	/**
	 * Metodo utilizado para ir para a home
	 * 
	 * @param v
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void toHome(View v) {
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		// NEW_TASK with CLEAR_TASK empties the back stack so the home screen becomes the task
		// root; CLEAR_TASK needs API 11, hence the Honeycomb target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		TelaConteudoJulgado.this.finish();
	}

	/**
	 * metodo utilizado para ir para a tela de informação
	 * 
	 * @param v
	 */
	public void toInfo(View v) {
		intent = new Intent(this, TelaInfo.class);
		startActivity(intent);
	}

	/**
	 * Método utilizado para exibir um dialog referente a instalação do
	 * aplicativo para compartilhamento
	 * 
	 * @param nomeApp
	 */
	public void dialogPlayStore(final String nomeApp) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		text = (TextView) dialog.findViewById(R.id.text);
		// Only "facebook" and "twitter" set a message; any other name leaves the layout's own text
		// in the dialog.
		if (nomeApp.contains("facebook")) {
			text.setText("Para compartilhar é necessário obter o aplicativo do Facebook. Deseja instalar o aplicativo?");
		} else if (nomeApp.contains("twitter")) {
			text.setText("Para compartilhar é necessário obter o aplicativo do Twitter. Deseja instalar o aplicativo?");
		}

		Button dialogButtonSim = (Button) dialog
				.findViewById(R.id.dialogButtonSim);
		Button dialogButtonNao = (Button) dialog
				.findViewById(R.id.dialogButtonNao);
		dialogButtonSim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toPlayStore(nomeApp);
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
	 * Método que abre a google play do facebook
	 */
	protected void toPlayStoreForFacebook() {
		// Tries the market: scheme for the Play Store app and falls back to the web store page
		// when no activity handles it.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ "com.facebook.katana&hl=pt-BR")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ "com.facebook.katana&hl=pt-BR")));
		}
	}

	/**
	 * Método aponta para a google play do twitter
	 */
	protected void toPlayStoreForTwitter() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + "com.twitter.android&hl=pt-BR")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ "com.twitter.android&hl=pt-BR")));
		}
	}

	/**
	 * Metodo que compartilha por meio do twitter
	 * 
	 * @param v
	 */
	public void shareTwitter(View v) {
		String nameApp = "twitter";
		try {
			Uri screenshotUri = Uri
					.parse("android.resource://br.com.fenbelix/drawable/banner");
			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			// Asks the package manager for every activity that accepts an image share, then keeps
			// only those whose package or activity name contains "twitter".
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/*");
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				boolean notHaveAppTwitter = true;
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/*");
					// Matching is case-insensitive on both names, so one app can match through
					// several activities and each match is started.
					if (info.activityInfo.packageName.toLowerCase().contains(
							nameApp)
							|| info.activityInfo.name.toLowerCase().contains(
									nameApp)) {
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, "BOLETINS");
						targetedShare
								.putExtra(
										Intent.EXTRA_TEXT,
										julgado.getNumero()
												+ "/"
												+ julgado.getTribunal()
														.getSigla() + " - "
												+ julgado.getTitulo() + ". "
												+ "boletins.example/julgado?id="
												+ julgado.getId());
						targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
						// Each share intent is bound to the matched package with setPackage, so it
						// skips the chooser; the banner drawable goes as the image stream and the
						// ruling number, court acronym, title and link as text.
						v.getContext().startActivity(targetedShare);
						notHaveAppTwitter = false;
					}
				}
				// Reached only when some app accepts image shares but none matches; with no share
				// target at all, nothing is shown.
				if (notHaveAppTwitter) {
					dialogPlayStore("twitter");
				}
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + nameApp + " "
					+ e.getMessage());
		}
	}

	/**
	 * Método chamado pelo botão positivo dos dialogs de compartilhamento
	 * 
	 * @param nomeApp
	 */
	public void toPlayStore(String nomeApp) {
		// Uses the same names as dialogPlayStore, so the install target matches the dialog
		// message.
		if (nomeApp.contains("facebook")) {
			toPlayStoreForFacebook();
		} else if (nomeApp.contains("twitter")) {
			toPlayStoreForTwitter();
		}
	}

	/**
	 * Metodo que compartilha por meio do facebook
	 * 
	 * @param view
	 */
	public void shareFacebook(View view) {
		// Falls back to the install prompt when the Facebook share dialog cannot be shown.
		if (FacebookDialog.canPresentShareDialog(this,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					this)
					.setName("Boletins")
					.setApplicationName("Boletins Android")
					.setCaption("Boletins")
					.setDescription(
							julgado.getNumero()
									+ "/"
									+ julgado.getTribunal().getSigla() + " - "
									+ julgado.getTitulo() + ". "
									+ "boletins.example/julgado?id="
									+ julgado.getId())
					.setLink("boletins.example/julgado?id=" + julgado.getId())
					.setPicture(
							"http://www.boletins.example/static/boletins/arquivos/banner-191471312.jpg")
					.build();
			// Tracking the pending call lets uiHelper match the result that arrives in
			// onActivityResult and pass it to callback.
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			dialogPlayStore("facebook");
		}
	}

	/**
	 * metodo para ir para a tela de busca avançada
	 * 
	 * @param v
	 */
	public void toBuscaAvancada(View v) {
		// Login is checked here through the session instance, while isLido checks the static user
		// preferences.
		if (this.sessao.getUsuarioAtivo()) {
			intent = new Intent(this, TelaBuscaAvancada.class);
			startActivity(intent);
		} else {
			this.dialogLogar();
		}
	}

	/**
	 * Metodo que chama o async que busca o julgado anterior ao atual
	 * 
	 * @param v
	 */
	public void previousJudged(View v) {
		// A null id is passed on to LoaderJulgado, which then skips the lookup and shows the
		// not-found toast.
		new LoaderJulgado(this, idAnterior).execute();
	}

	/**
	 * Metodo que chama o async que busca o julgado seguinte ao atual
	 * 
	 * @param v
	 */
	public void nextJudged(View v) {
		new LoaderJulgado(this, idProximo).execute();
	}

	/**
	 * Método quie chama o método almentar texto
	 * 
	 * @param v
	 */
	public void zoomMais(View v) {
		almentarTexto();
	}

	/**
	 * Método quie chama o método diminuir texto
	 * 
	 * @param v
	 */
	public void zoomMenos(View v) {
		diminuirTexto();
	}

	/**
	 * Diminui o tamanho do texto na view referente ao texto do julgado
	 */
	private void diminuirTexto() {
		// The counter only moves while at or above -20, so it bottoms out at -25; the WebView zoom
		// below changes on every call regardless.
		if (tamanhoFonte >= -20) {
			tamanhoFonte -= 5;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				wv.loadDataWithBaseURL(null, HtmlUtils.toHtml(julgado, null), "text/html", "UTF-8", null);
				WebSettings setting = wv.getSettings();
				// Moves the WebView's text zoom percentage by 5 on each tap, e.g. from the default
				// 100 to 95; the HTML is first reloaded without the search keyword.
				setting.setTextZoom(setting.getTextZoom()-5);
				wv.reload();
			}
		});
	}

	/**
	 * Método que aumenta o tamanho da fonte do font do julgado
	 */
	private void almentarTexto() {
		// The counter only moves while at or below 40, so it tops out at 45; like diminuirTexto,
		// the WebView zoom changes by 5 on every call, e.g. 100 to 105.
		if (tamanhoFonte <= 40) {
			tamanhoFonte += 5;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				wv.loadDataWithBaseURL(null, HtmlUtils.toHtml(julgado, null), "text/html", "UTF-8", null);
				WebSettings setting = wv.getSettings();
				setting.setTextZoom(setting.getTextZoom()+5);
				wv.reload();
			}
		});
	}

	/**
	 * Classe Loader utilizada para marcar o julgado como lido ou não lido no
	 * servidor
	 */
	public class Loader extends AsyncTask<Void, Void, String> {
		/**
		 * Context used for the progress dialog and the toasts; isLido holds LIDO or NAOLIDO as
		 * chosen by the activity's isLido handler.
		 */
		private Context context;
		private String isLido;

		public Loader(Context context, String isLido) {
			this.context = context;
			this.isLido = isLido;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(this.context,
					"Por favor aguarde!", "marcando o documento no servidor...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String resposta;

			try {
				// The path is user id / ruling id / flag, e.g. user 7, ruling 42 and LIDO give
				// ".../7/42/1"; the request fails with a NullPointerException if the user
				// preferences are cleared before the task runs.
				urlString = "http://www.boletins.example/rest/julgado/marcar-como-lido-nao-lido/"
						+ Sessao.getUsuarioPreferencias().getIdUsuario()
						+ "/"
						+ julgado.getId()
						+ "/"
						+ isLido;

				resposta = connectServer(urlString);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();

				// Only a connect timeout turns into this message, which onPostExecute checks by
				// text to show it as a toast.
				resposta = "Conexão lenta";
			}

			return resposta;
		}

		private String connectServer(String url) throws ConnectTimeoutException {
			// Uses the shared urlString field set just before in doInBackground, and the shared
			// HttpClient from initObjects.
			httpget = new HttpGet(urlString);
			try {
				response = httpclient.execute(httpget);
				entity = response.getEntity();

				// Waits a second after the response arrives before reading the body, which keeps
				// the progress dialog on screen at least that long.
				Thread.sleep(1000);

				if (entity != null) {
					instream = entity.getContent();
					String result = getStringFromInputStream(instream);
					instream.close();
					return result;
				}

			} catch (ConnectTimeoutException e) {
				throw e;
			} catch (Exception e) {

				Log.e("Erro", "Falha ao acessar Web service", e);

			}
			// Reached when the response has no entity or any exception other than a connect
			// timeout was logged; onPostExecute treats null as failure.
			return null;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			// Success is silent: a body containing "ok" shows nothing, a timeout shows its
			// message, and anything else shows the failure toast.
			if (result != null && result.contains("Conexão lenta")) {
				toast = Toast.makeText(this.context, result, Toast.LENGTH_SHORT);
				toast.show();
			} else if (result == null || !result.contains("ok")) {
				// falha do servidor ou da conexão: o documento não foi marcado no servidor
				toast = Toast.makeText(this.context, "Falha ao marcar o documento no servidor", Toast.LENGTH_SHORT);
				toast.show();
			}

		}

		// aponta para o BOF e recupera linha por linha o InputStream de retorno
		// do WS
		private String getStringFromInputStream(InputStream is) {
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				br = new BufferedReader(new InputStreamReader(is));
				// readLine drops the line breaks, so a multi-line body is joined into one string;
				// a read error returns whatever was read so far.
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

	/**
	 * Classe utilizada para buscar um julgado pelo id e abri-lo em uma nova tela
	 */
	public class LoaderJulgado extends AsyncTask<Void, Void, Julgado> {
		/**
		 * Id of the neighbour ruling to fetch, or null when that neighbour does not exist.
		 */
		private Context context;
		private Integer id;

		public LoaderJulgado(Context context, Integer id) {
			this.context = context;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(this.context,
					"Por favor aguarde!", "buscando conteúdo");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected Julgado doInBackground(Void... params) {
			Julgado julgado = null;
			// Looks the ruling up through julgadoNegocio in the background; a null id skips the
			// lookup and yields null.
			if (this.id != null) {
				julgado = julgadoNegocio.buscar(this.id, this.context);
			}
			return julgado;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(Julgado julgado) {

			if (pd != null) {
				pd.dismiss();
			}

			// A null result leaves this screen open and only shows a toast.
			if (julgado == null) {
				toast = Toast.makeText(this.context, "Julgado não encontrado",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				intent = new Intent(this.context, TelaConteudoJulgado.class);
				intent.putExtra("Julgado", julgado);
				// Forwards the same id list so the new screen can find its own neighbours; the
				// keyword is not forwarded, and this screen is then finished so the back stack
				// keeps only one ruling screen.
				intent.putIntegerArrayListExtra("idsJulgados",
						(ArrayList<Integer>) idsJulgados);
				startActivity(intent);
				TelaConteudoJulgado.this.finish();
			}
		}
	}

}
