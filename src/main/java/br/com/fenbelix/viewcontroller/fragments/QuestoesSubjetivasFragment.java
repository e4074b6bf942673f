/*
 * Builds one HTML page from a list of QuestaoSubjetiva and shows it in a WebView. The list is kept
 * in the fragment arguments so that a fragment recreated by the system renders the same data.
 * onCreateView shows a progress dialog and then calls view(). view() groups the list through
 * QuestoesSubjetivasVH and writes a presentation block with the total count, then tribunal and
 * matéria headings, then each getEnunciado under a per-matéria number. The finished page goes into
 * a WebView inside two LinearLayouts, and the dialog is dismissed before the root layout is
 * returned.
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

public class QuestoesSubjetivasFragment extends Fragment {
	private Integer qtdQuestoes = 0;
	private String numeroQuestao;
	private LinearLayout layoutGeral;
	private LinearLayout layoutQuestaoEnunciado;
	private QuestoesSubjetivasVH questoesVH;
	private List<TribunalQuestoesSubjetivasVH> tribunais;
	private WebView webView;
	private StringBuilder html;
	private Context context;
	private List<QuestaoSubjetiva> questoes;
	private ProgressDialog pd;
	private ViewGroup.LayoutParams lp;

	/** Usado pelo sistema ao recriar o fragmento (rotação): as questões vêm dos argumentos. */
	public QuestoesSubjetivasFragment() {
	}

	public QuestoesSubjetivasFragment(Context context,
			List<QuestaoSubjetiva> questoes) {
		this.context = context;
		this.questoes = questoes;
		Bundle args = new Bundle();
		// putSerializable needs a Serializable value, which a plain List is not, so the list is
		// copied into an ArrayList under the key read back in onCreateView.
		args.putSerializable("questoes", new ArrayList<QuestaoSubjetiva>(questoes));
		setArguments(args);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// o fragmento recriado pelo sistema só tem os argumentos
		context = getActivity();
		// Replaces the constructor's list with the argument copy, so a fragment built through
		// either constructor reads the same data; this needs the arguments bundle to be set.
		questoes = (List<QuestaoSubjetiva>) getArguments().getSerializable("questoes");
		// A new non-cancelable, indeterminate dialog is built on every onCreateView and shown
		// before the page is assembled; view() dismisses it at its end, inside this same call.
		pd = new CustomProgressDialog(context, "Mais um momento por favor!", "Buscando o conteúdo...");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		return view(pd);
	}

	@SuppressLint("DefaultLocale")
	private LinearLayout view(ProgressDialog pd) {
		questoesVH = new QuestoesSubjetivasVH(questoes);
		tribunais = questoesVH.getTribunais();
		int cont;
		// Total of the ungrouped list, passed to HtmlUtils.questoesSubjetivasApresentacao ahead of
		// any heading.
		qtdQuestoes = questoes.size();
		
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

		html.append(HtmlUtils.questoesSubjetivasApresentacao(qtdQuestoes));

		for (TribunalQuestoesSubjetivasVH t : tribunais) {
			html.append("<p>" + "<span style=\"color:orange;\">" + "<b>"
					+ HtmlUtils.replaces(t.getTribunal().getNome().toUpperCase()) + "</b>" + "</span>"
					+ "</p>");
			for (MateriaQuestoesSubjetivasVH m : t.getMaterias()) {
				html.append("<p>" + "<span style=\"color:blue;\">" + "<b>"
						+ HtmlUtils.replaces(m.getMateria().getNome()) + ":" + "</b>" + "</span>"
						+ "</p>");
				// Reset per matéria, so numbering restarts at 1 under each blue heading rather
				// than running across the whole page.
				cont = 1;
				for (QuestaoSubjetiva q : m.getQuestoesSubjetivas()) {
					numeroQuestao = "<p>"
							+ "<span style=\"color:#000;\">"
							+ "<b>Quest&atilde;o N&deg; " + cont + "</b>" + "</span>"
							+ "</p>";
					// The statement is appended without HtmlUtils.replaces, so any HTML it holds
					// is rendered as markup.
					html.append(numeroQuestao + q.getEnunciado());

					cont++;
				}
			}
		}
		
		html.append("</font><br><br>" + "</td>" + "</tr>" + "</table>"
				+ "</body>" + "</html>");
		
		// carrega o enunciado das questões
		webView = new WebView(context);
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		layoutQuestaoEnunciado = new LinearLayout(context);
		layoutQuestaoEnunciado.setOrientation(LinearLayout.HORIZONTAL);
		layoutQuestaoEnunciado.setLayoutParams(lp);
		layoutQuestaoEnunciado.addView(webView);

		layoutGeral.addView(layoutQuestaoEnunciado);

		if (pd != null) {
			pd.dismiss();
		}

		return layoutGeral;
	}
}
