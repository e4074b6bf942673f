package br.com.fenbelix.viewcontroller.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.MateriaQuestoesObjetivasVH;
import br.com.fenbelix.boletim.negocio.QuestoesObjetivasVH;
import br.com.fenbelix.boletim.negocio.TribunalQuestoesObjetivasVH;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.viewcontroller.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the getGabarito text of a list of QuestaoObjetiva as one HTML page in a WebView. The list
 * is stored in the fragment arguments so that a system-recreated fragment shows the same data.
 * onCreateView shows a progress dialog and then calls view(). view() groups the items through
 * QuestoesObjetivasVH into tribunal and matéria headings. It numbers the items within each matéria
 * and appends each one's getGabarito. Unlike the statement fragments, it writes no presentation
 * block. alteraTextView lets a caller change a TextView text under the fragment's root view once
 * that view exists.
 */
public class RespostasQuestoesObjetivasFragment extends Fragment {

	private String numeroQuestao;
	private LinearLayout layoutGeral;
	private LinearLayout layoutQuestaoEnunciado;
	private WebView textEnunciadoQuestao;
	private QuestoesObjetivasVH questoesVH;
	private StringBuilder html;
	private List<TribunalQuestoesObjetivasVH> tribunais;
	private Context context;
	private ProgressDialog pd;
	private ViewGroup.LayoutParams lp;
	private List<QuestaoObjetiva> questoes;

	/** Usado pelo sistema ao recriar o fragmento (rotação): as questões vêm dos argumentos. */
	public RespostasQuestoesObjetivasFragment() {
	}

	public RespostasQuestoesObjetivasFragment(Context context,
			List<QuestaoObjetiva> questoes) {
		this.context = context;
		this.questoes = questoes;
		Bundle args = new Bundle();
		// Copied into an ArrayList because putSerializable requires a Serializable value;
		// onCreateView reads this key back.
		args.putSerializable("questoes", new ArrayList<QuestaoObjetiva>(questoes));
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// o fragmento recriado pelo sistema só tem os argumentos
		context = getActivity();
		// Reads back the copy stored by the constructor, which is the only source a fragment
		// recreated with the empty constructor has; getArguments() is null if nothing was stored.
		questoes = (List<QuestaoObjetiva>) getArguments().getSerializable("questoes");
		// The dialog is shown here and dismissed at the end of view(), both within this single
		// onCreateView call.
		pd = new CustomProgressDialog(context, "Mais um momento por favor!", "Buscando o conteúdo...");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		return view(pd);
	}

	/*
	 * Monta a página com o gabarito das questões
	 */
	@SuppressLint("DefaultLocale")
	private LinearLayout view(ProgressDialog pd) {
		questoesVH = new QuestoesObjetivasVH(questoes);
		tribunais = questoesVH.getTribunais();
		int cont;

		html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"> <title></title></head>"
				+ "<body><table><tr><td align='justify'>"
				+ "<font face=\"arial\" color=\"#696969\" >");

		// Parâmetros Android para os Layouts
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Layout Principal
		layoutGeral = new LinearLayout(context);
		layoutGeral.setOrientation(LinearLayout.VERTICAL);
		layoutGeral.setLayoutParams(lp);

		for (TribunalQuestoesObjetivasVH t : tribunais) {
			html.append("<p>" + "<span style=\"color:orange;\">" + "<b>"
					+ HtmlUtils.replaces(t.getTribunal().getNome().toUpperCase()) + "</b>" + "</span>"
					+ "</p>");
			for (MateriaQuestoesObjetivasVH m : t.getMaterias()) {
				html.append("<p>" + "<span style=\"color:blue;\">" + "<b>"
						+ HtmlUtils.replaces(m.getMateria().getNome()) + ":" + "</b>" + "</span>"
						+ "</p>");
				// Numbering is per matéria: under each blue heading the first item is Questão Nº
				// 1, whatever came before it.
				cont = 1;
				for (QuestaoObjetiva q : m.getQuestoesObjetivas()) {
					numeroQuestao = "<p>"
							+ "<span style=\"color:#000;\">"
							+ "<b>Quest&atilde;o N&deg; " + cont + "</b>" + "</span>"
							+ "</p>";
					// getGabarito goes into the page unescaped, unlike the tribunal and matéria
					// names, so its markup is rendered.
					html.append(numeroQuestao + q.getGabarito());
					cont++;
				}
			}
		}
		html.append("</font><br><br>" + "</td>" + "</tr>" + "</table>"
				+ "</body>" + "</html>");
		textEnunciadoQuestao = new WebView(context);
		// UTF-8 here matches the meta charset in the page header.
		textEnunciadoQuestao.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		layoutQuestaoEnunciado = new LinearLayout(context);
		layoutQuestaoEnunciado.setOrientation(LinearLayout.HORIZONTAL);
		layoutQuestaoEnunciado.setLayoutParams(lp);
		layoutQuestaoEnunciado.addView(textEnunciadoQuestao);

		layoutGeral.addView(layoutQuestaoEnunciado);

		if (pd != null) {
			pd.dismiss();
		}

		return layoutGeral;
	}

	/** muda o Text View */
	public void alteraTextView(String texto) {
		// Works only after onCreateView has returned, since getView() returns the root built there
		// and is null before; the cast expects the view with id R.id.textViewSplash to be a
		// TextView.
		TextView tv = (TextView) getView().findViewById(R.id.textViewSplash);
		tv.setText(texto);
	}

}
