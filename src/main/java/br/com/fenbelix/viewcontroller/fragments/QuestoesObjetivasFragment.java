/*
 * Builds one HTML page from a list of QuestaoObjetiva and shows it in a WebView. The list goes
 * from the three-argument constructor into the fragment arguments, and onCreateView reads it back
 * from there, so a fragment rebuilt through the empty constructor renders the same data. view()
 * groups the list through QuestoesObjetivasVH. It writes a presentation block, then an orange
 * heading per tribunal, a blue heading per matéria, and each getEnunciado under a numbered
 * heading. Any progress dialog passed in is dismissed once the page is built.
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

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.MateriaQuestoesObjetivasVH;
import br.com.fenbelix.boletim.negocio.QuestoesObjetivasVH;
import br.com.fenbelix.boletim.negocio.TribunalQuestoesObjetivasVH;
import br.com.fenbelix.model.QuestaoObjetiva;
import br.com.fenbelix.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class QuestoesObjetivasFragment extends Fragment {
	private Integer qtdQuestoes = 0;
	private String numeroQuestao;
	private LinearLayout layoutGeral;
	private LinearLayout layoutQuestaoEnunciado;
	private QuestoesObjetivasVH questoesVH;
	private List<TribunalQuestoesObjetivasVH> tribunais;
	private WebView webView;
	private StringBuilder html;
	private List<QuestaoObjetiva> questoes;
	private  Context context;
	private ViewGroup.LayoutParams lp;
	/**
	 * Set only by the three-argument constructor, so it stays null when the system recreates the
	 * fragment with the empty constructor.
	 */
	private ProgressDialog pd;
	
	/** Usado pelo sistema ao recriar o fragmento (rotação): as questões vêm dos argumentos. */
	public QuestoesObjetivasFragment() {
	}

	public QuestoesObjetivasFragment(Context context,List<QuestaoObjetiva> questoes,ProgressDialog pd){ 
		this.context = context;		
		this.questoes = questoes;
		this.pd = pd;
		Bundle args = new Bundle();
		// Copied into an ArrayList because putSerializable takes a Serializable and List is not
		// one; onCreateView reads this key back.
		args.putSerializable("questoes", new ArrayList<QuestaoObjetiva>(questoes));
		setArguments(args);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// o fragmento recriado pelo sistema só tem os argumentos
		context = getActivity();
		// Overwrites the constructor's list with the argument copy, so both creation paths render
		// from the same source; getArguments() is null if no arguments were set.
		questoes = (List<QuestaoObjetiva>) getArguments().getSerializable("questoes");
		inflater.inflate(R.layout.layout_fragment_questoes, null);
		return view();
	}

	// monta a página mostrando as questões
	private LinearLayout view(){
		questoesVH = new QuestoesObjetivasVH(questoes);
		tribunais = questoesVH.getTribunais();
		int cont;
		html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"> <title></title></head>"
				+ "<body><table><tr><td align='justify'>"
				+ "<font face=\"arial\" color=\"#696969\" >");
		// Counts the flat list before grouping, e.g. 3 items spread over two matérias passes 3 to
		// the presentation block.
		this.qtdQuestoes = questoes.size();
		// Parâmetros Android para os Layouts
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Layout Principal
		layoutGeral = new LinearLayout(context);
		layoutGeral.setOrientation(LinearLayout.VERTICAL);
		layoutGeral.setLayoutParams(lp);
		
		html.append(HtmlUtils.questoesObjetivasApresentacao(qtdQuestoes));
		
		for (TribunalQuestoesObjetivasVH t : tribunais) {
			html.append("<p>" + "<span style=\"color:orange;\">" + "<b>"
					+ HtmlUtils.replaces(t.getTribunal().getNome().toUpperCase()) + "</b>" + "</span>"
					+ "</p>");
			
			for (MateriaQuestoesObjetivasVH m : t.getMaterias()) {
				html.append("<p>" + "<span style=\"color:blue;\">" + "<b>"
						+ HtmlUtils.replaces(m.getMateria().getNome()) + ":" + "</b>" + "</span>"
						+ "</p>");
				// Numbering restarts in each matéria: one with two items shows Questão Nº 1 and 2,
				// and the next matéria starts again at 1.
				cont = 1;
				
				for (QuestaoObjetiva q : m.getQuestoesObjetivas()) {
					numeroQuestao = "<p>"
							+ "<span style=\"color:#000;\">"
							+ "<b>Quest&atilde;o N&deg; " + cont + "</b>" + "</span>"
							+ "</p>";
					// getEnunciado is appended as it comes, not through HtmlUtils.replaces like
					// the headings, so any markup in it is rendered by the WebView.
					html.append(numeroQuestao + q.getEnunciado());
				
					cont++;
				}
			}
		}
		
		html.append("</font><br><br>" + "</td>" + "</tr>" + "</table>"
				+ "</body>" + "</html>");
		
		// carrega o enunciado das questões
		webView = new WebView(context);
		// The UTF-8 encoding given here matches the meta charset written at the top of the page.
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		
		layoutQuestaoEnunciado = new LinearLayout(context);
		layoutQuestaoEnunciado.setOrientation(LinearLayout.HORIZONTAL);
		layoutQuestaoEnunciado.setLayoutParams(lp);
		layoutQuestaoEnunciado.addView(webView);

		layoutGeral.addView(layoutQuestaoEnunciado);

		// Needed for the recreated fragment, which has no dialog.
		if (pd != null) {
			pd.dismiss();
		}

		return layoutGeral;
	}
}
