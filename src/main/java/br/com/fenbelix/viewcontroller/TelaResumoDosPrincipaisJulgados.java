/*
 * Shows the summary of the principal julgados of one materia inside
 * ResumoPrincipaisJulgadosFragment. onCreate reads the extras, sets the titles and starts Loader.
 * Loader either hands on a MateriaJulgadosVH given in the Intent or builds the boletim's principal
 * julgados and picks the group whose materia id matches. onPostExecute then adds the fragment
 * under the tag "frag1", and onDestroy cancels the load and closes its progress dialog.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.BoletimSemestralVH;
import br.com.fenbelix.boletim.negocio.JulgadosVH;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.viewcontroller.fragments.ResumoPrincipaisJulgadosFragment;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * Shows the summary of the principal julgados for one materia of a boletim inside a fragment. The
 * "materia" extra must be present; "boletim" too, unless "materiaVh" comes (advanced search).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TelaResumoDosPrincipaisJulgados extends FragmentActivity implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private Intent intent;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ResumoPrincipaisJulgadosFragment frag;
	private BoletimSemestral boletimSemestral;
	private BoletimSemestralVH boletimSemestralVH;
	private TextView txtViewTituloArtigo;
	private MateriaJulgadosVH materiaVh;
	private List<MateriaJulgadosVH> materiasVH;
	private LinearLayout layoutRodape;
	private TextView txtViewTituloQuestao;
	private Materia materia;
	private JulgadosVH julgadosVH;
	private CustomProgressDialog pd;
	private Loader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_questoes);

		intent = getIntent();

		boletimSemestral = (BoletimSemestral) intent
				.getSerializableExtra("boletim");
		materia = (Materia) intent.getSerializableExtra("materia");
		// a busca avançada entrega os julgados encontrados já agrupados, sem boletim
		materiaVh = (MateriaJulgadosVH) intent.getSerializableExtra("materiaVh");

		fm = getSupportFragmentManager();

		layoutRodape = (LinearLayout) findViewById(R.id.rodapeInfo);
		layoutRodape.setVisibility(View.GONE);

		txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
		if (boletimSemestral != null)
			txtViewTituloArtigo.setText(boletimSemestral.getNome() + " - "
					+ boletimSemestral.getDescricao());

		txtViewTituloQuestao = (TextView) findViewById(R.id.TvTituloQuestoes);
		// The materia title is set without a null check, so the "materia" extra is required.
		txtViewTituloQuestao.setText(materia.getNome());

		loader = new Loader(this, savedInstanceState);
		// From Honeycomb on, plain execute runs an app's AsyncTasks one after another on a single
		// thread; the thread pool keeps this load from waiting behind others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			loader.execute();
	}

	@Override
	protected void onDestroy() {
		// a tela recriada (rotação) carrega de novo: esta carga não mexe mais na tela destruída
		loader.cancel(false);
		// pd is already set here, because onPreExecute runs on the main thread inside execute or
		// executeOnExecutor, before onCreate returns.
		pd.dismiss();
		super.onDestroy();
	}

	public void voltar(View v) {
		finish();

	}

	public void toHome(View v) {
		intent = new Intent(this, TelaSelecionaTipoBoletim.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
		finish();

	}

	/**
	 * Adds a fragment for the current materiaVh under the tag "frag1" only when none is present,
	 * as onPostExecute does. Because the transaction goes on the back stack, the first Back press
	 * removes the fragment and a second one closes the screen.
	 */
	public void toFragment(Bundle savedInstanceState, ProgressDialog pd) {

		if (fm.findFragmentByTag("frag1") == null) {

			frag = new ResumoPrincipaisJulgadosFragment(
					TelaResumoDosPrincipaisJulgados.this, materiaVh);
			ft = fm.beginTransaction();
			ft.add(R.id.fragment, frag, "frag1");
			ft.addToBackStack("pilha");
			ft.commitAllowingStateLoss();

		}
	}

	public class Loader extends AsyncTask<Void, String, MateriaJulgadosVH> {
		private Context context;
		private Bundle savedInstanceState;

		public Loader(Context context, Bundle savedInstanceState) {
			this.context = context;
			this.savedInstanceState = savedInstanceState;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(context, "Por favor aguarde!",
					"Buscando o conteúdo...");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			pd.setChangeMessage(values[0]);
		}

		@Override
		protected MateriaJulgadosVH doInBackground(Void... params) {
			// A materiaVh from the Intent, as the advanced search sends, needs no database work
			// and is returned as it came.
			if (materiaVh != null)
				return materiaVh;

			try {
				boletimSemestralVH = new BoletimSemestralVH(boletimSemestral,
						context);
				julgadosVH = boletimSemestralVH.getPrincipaisJulgados();
				materiasVH = julgadosVH.getMaterias();

				for (MateriaJulgadosVH m : materiasVH) {

					// The ids are compared with equals, since getId returns an object. If several
					// materias match, the last one wins; if none does, materiaVh stays null and
					// the fragment is created with null.
					if (m.getMateria().getId().equals(materia.getId())) {
						materiaVh = m;
					}
				}
			} catch (SQLException e) {

				// On SQLException the trace is printed, and whatever materiaVh holds, possibly
				// null, is returned.
				e.printStackTrace();
			}

			return materiaVh;
		}

		@Override
		protected void onPostExecute(MateriaJulgadosVH materiaVh) {
			if (pd != null)
				pd.dismiss();

			// Adds the fragment only when the screen has none. After recreation the FragmentManager
			// restores it, and adding it again would give two fragments tagged "frag1"; recriada
			// durante a carga, a tela não tem fragmento e recebe este.
			if (fm.findFragmentByTag("frag1") == null) {

				// Receives the result of doInBackground through the parameter, which hides the
				// field of the same name.
				ResumoPrincipaisJulgadosFragment frag = new ResumoPrincipaisJulgadosFragment(
						context, materiaVh);
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fragment, frag, "frag1");
				ft.addToBackStack("pilha");
				// a carga pode acabar depois que o usuário saiu da tela (estado já salvo)
				ft.commitAllowingStateLoss();
			}

		}
	}
}
