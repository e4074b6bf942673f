/*
 * Shows the getResumo text of the julgados held by one MateriaJulgadosVH as an HTML page in a
 * WebView. The constructor stores the object in the fragment arguments, and onCreateView reads it
 * from there, so a fragment recreated through the empty constructor shows the same content. view()
 * takes the tribunal list from getResumoDosJulgados() and writes an orange heading per tribunal,
 * followed by each julgado's summary as a bold paragraph. There is no numbering and no
 * presentation block. A progress dialog is shown in onCreateView and dismissed at the end of
 * view().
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

import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.boletim.negocio.TribunalJulgadosVH;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.viewcontroller.CustomProgressDialog;

import java.util.List;

public class ResumoPrincipaisJulgadosFragment extends Fragment {

	private List<TribunalJulgadosVH> tribunais;
	private LinearLayout layoutGeral;
	private WebView textEnunciadoQuestao;
	private LinearLayout layoutQuestaoEnunciado;
	private StringBuilder html;
	private Context context;
	private ProgressDialog pd;
	private ViewGroup.LayoutParams lp;
	private MateriaJulgadosVH materiaVh;

	/** Usado pelo sistema ao recriar o fragmento (rotação): a matéria vem dos argumentos. */
	public ResumoPrincipaisJulgadosFragment() {
	}

	public ResumoPrincipaisJulgadosFragment(Context context,
			MateriaJulgadosVH materiaVh) {
		this.context = context;
		this.materiaVh = materiaVh;
		Bundle args = new Bundle();
		// Stored without a copy; putSerializable accepts it, so MateriaJulgadosVH is Serializable.
		args.putSerializable("materiaVh", materiaVh);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// o fragmento recriado pelo sistema só tem os argumentos
		context = getActivity();
		// Reads the stored object back, the only source a system-recreated fragment has;
		// getArguments() is null if nothing was stored.
		materiaVh = (MateriaJulgadosVH) getArguments().getSerializable("materiaVh");
		// Shown here and dismissed at the end of view(), both within this same onCreateView call.
		pd = new CustomProgressDialog(context, "Mais um momento por favor!", "Buscando o conteúdo...");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		return view(pd);
	}

	@SuppressLint("DefaultLocale")
	private LinearLayout view(ProgressDialog pd) {
		// Each TribunalJulgadosVH in this list produces one orange heading followed by its
		// julgados, in the order the list returns them.
		tribunais = materiaVh.getResumoDosJulgados().getTribunais();

		html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"> <title></title></head>"
				+ "<body><table><tr><td align='justify'>"
				+ "<font face=\"arial\" color=\"#696969\" >");
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Layout Principal
		layoutGeral = new LinearLayout(context);
		layoutGeral.setOrientation(LinearLayout.VERTICAL);
		layoutGeral.setLayoutParams(lp);
		
		for (TribunalJulgadosVH t : tribunais) {
			html.append("<p>" + "<span style=\"color:orange;\">" + "<b>"
					+ HtmlUtils.replaces(t.getTribunal().getNome()) + "</b>" + "</span>"
					+ "</p>");
			for (Julgado j : t.getJulgados()) {
				// Both the tribunal name and each summary pass through HtmlUtils.replaces before
				// going into the page.
				html.append("<p>" + "<span style=\"color:#000;\">" + "<b>  " +HtmlUtils.replaces(j.getResumo()) + "</b>"
						+ "</span>" + "</p>");
			}
		}

		html.append("</font><br><br>" + "</td>" + "</tr>" + "</table>"
				+ "</body>" + "</html>");
		textEnunciadoQuestao = new WebView(context);
		// The UTF-8 encoding given here matches the meta charset written at the top of the page.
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
