/*
 * Shows the getGabarito text of a list of QuestaoSubjetiva as one HTML page in a WebView. The
 * constructor stores the list in the fragment arguments, and onCreateView reads it from there, so
 * the empty constructor used on recreation still has the data. onCreateView shows a blocking
 * progress dialog and calls view(). view() groups the list through QuestoesSubjetivasVH, writes
 * tribunal and matéria headings, and numbers the answers within each matéria. It then loads the
 * page into a WebView wrapped in two LinearLayouts and dismisses the dialog.
 */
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

import br.com.fenbelix.boletim.negocio.MateriaQuestoesSubjetivasVH;
import br.com.fenbelix.boletim.negocio.QuestoesSubjetivasVH;
import br.com.fenbelix.boletim.negocio.TribunalQuestoesSubjetivasVH;
import br.com.fenbelix.model.QuestaoSubjetiva;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.viewcontroller.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class RespostasQuestoesSubjetivasFragment extends Fragment {

	private String numeroQuestao;
	private LinearLayout layoutGeral;
	private LinearLayout layoutQuestaoEnunciado;
	private WebView textEnunciadoQuestao;
	private QuestoesSubjetivasVH questoesVH;
	private StringBuilder html;
	private List<TribunalQuestoesSubjetivasVH> tribunais;
	private Context context;
	private ProgressDialog pd;
	private ViewGroup.LayoutParams lp;
	private List<QuestaoSubjetiva> questoes;

	/** Usado pelo sistema ao recriar o fragmento (rotação): as questões vêm dos argumentos. */
	public RespostasQuestoesSubjetivasFragment() {
	}

	public RespostasQuestoesSubjetivasFragment(Context context,
			List<QuestaoSubjetiva> questoes) {
		this.context = context;
		this.questoes = questoes;
		Bundle args = new Bundle();
		// putSerializable needs a Serializable value, so the list is copied into an ArrayList;
		// onCreateView reads it back under the same key.
		args.putSerializable("questoes", new ArrayList<QuestaoSubjetiva>(questoes));
		setArguments(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// o fragmento recriado pelo sistema só tem os argumentos
		context = getActivity();
		// Takes the list from the arguments even when the constructor already set it, so both
		// creation paths behave alike; needs the arguments bundle to be present.
		questoes = (List<QuestaoSubjetiva>) getArguments().getSerializable("questoes");
		// Shown before the page is built and dismissed at the end of view(), all within this one
		// call.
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

		questoesVH = new QuestoesSubjetivasVH(questoes);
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

		for (TribunalQuestoesSubjetivasVH t : tribunais) {
			html.append("<p>" + "<span style=\"color:orange;\">" + "<b>"
					+ HtmlUtils.replaces(t.getTribunal().getNome().toUpperCase()) + "</b>" + "</span>"
					+ "</p>");
			for (MateriaQuestoesSubjetivasVH m : t.getMaterias()) {
				html.append("<p>" + "<span style=\"color:blue;\">" + "<b>"
						+ HtmlUtils.replaces(m.getMateria().getNome()) + ":" + "</b>" + "</span>"
						+ "</p>");
				// Reset for every matéria, e.g. two matérias with 2 and 3 answers are numbered 1,
				// 2 and then 1, 2, 3.
				cont = 1;
				for (QuestaoSubjetiva q : m.getQuestoesSubjetivas()) {
					numeroQuestao = "<p>"
							+ "<span style=\"color:#000;\">"
							+ "<b>Quest&atilde;o N&deg; " + cont + "</b>" + "</span>"
							+ "</p>";
					// getGabarito is appended without HtmlUtils.replaces, so any markup in it is
					// rendered by the WebView.
					html.append(numeroQuestao + q.getGabarito());
					cont++;
				}
			}
		}
		html.append("</font><br><br>" + "</td>" + "</tr>" + "</table>"
				+ "</body>" + "</html>");
		textEnunciadoQuestao = new WebView(context);
		// The UTF-8 encoding passed here matches the meta charset in the page header.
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
}
