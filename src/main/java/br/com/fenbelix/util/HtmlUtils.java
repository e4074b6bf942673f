/*
 * Builds the HTML and styled text used to show a ruling (Julgado). toHtml joins a title cell and a
 * body cell, and wraps each search keyword in both in a yellow-background font tag. replaces turns
 * accented letters and quotes into named entities, so keywords and stored text can be compared in
 * the same form. The class also holds fixed header and footer strings, two canned introductions
 * for question sections with a count filled in, and plain or Spannable title builders. All methods
 * are static and keep no state.
 */
package br.com.fenbelix.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.fenbelix.model.Julgado;

/**
 * The lint suppression covers the toUpperCase calls below, which use the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class HtmlUtils {
	/**
	 * The header and RODAPEHTML form a pair: the header leaves html, body, table, row, cell and
	 * font open, and the footer closes them in reverse order.
	 */
	public static final String CABECALHOHTML = "<html><head><meta charset=\"UTF-8\"> <title></title></head><body>" +
			"<table><tr><td align='justify'><font face=\"arial\" color=\"#696969\" >";
	public static final String RODAPEHTML = "</font><br><br></td></tr></table></body></html>";

	/**
	 * Same pairing for titles: CABECALHOTITULOHTML opens html, body and a black font, which
	 * RODAPETITULOHTML closes.
	 */
	public static final String CABECALHOTITULOHTML = "<html><head><meta charset=\"UTF-8\"> <title></title></head><body>" +
			"<font face=\"arial\" color=\"#000\">";
	public static final String RODAPETITULOHTML = "</font></body></html>";

	/**
	 * The title fragment from gerarTituloHtml opens its own td and leaves it open, which is why
	 * the td is closed here; the body fragment brings its own closed td. A null or empty keyword
	 * means no highlighting at all.
	 */
	public static String toHtml(Julgado julgado, String palavraChave) {
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta charset=\"UTF-8\"> <title></title>");
		html.append("</head>");
		html.append("<body bgcolor=\"#FFF\"> ");
		html.append("<table>");
		html.append("<tr>");

		String titulo;
		String texto;

		if (palavraChave == null || palavraChave.length() <= 0) {
			texto = gerarTextoHtml(julgado, null);
			titulo = gerarTituloHtml(julgado, null);
		} else {
			titulo = gerarTituloHtml(julgado, palavraChave);
			texto = gerarTextoHtml(julgado, palavraChave);
		}

		html.append(titulo);
		html.append("</td>");
		html.append("</tr>");
		html.append("</table>");

		html.append("<table>");
		html.append("<tr>");
		html.append(texto);
		html.append("</tr>");
		html.append("</table>");

		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	/**
	 * The body text is inserted as stored, while each keyword is escaped with replaces before the
	 * search. A word like "ação" becomes "a&ccedil;&atilde;o", so it matches only where the text
	 * uses that same entity form.
	 */
	private static String gerarTextoHtml(Julgado julgado, String palavraChave) {
		String texto = julgado.getTexto();
		texto = "<td align='justify'>" + texto + "</td>";
		if (palavraChave != null && palavraChave.length() > 0) {
			// Splits on single spaces. A doubled space gives an empty word, which is skipped.
			String[] palavras = palavraChave.split(" ");
			for (String palavra : palavras) {
				if (palavra.length() == 0) {
					continue;
				}
				palavra = replaces(palavra);
				// Matcher.quoteReplacement keeps a $ or backslash in the keyword literal instead
				// of reading it as a group reference, and Pattern.quote does the same for regex
				// symbols on the search side. The lookbehind is capped at eight word characters
				// because Java needs a lookbehind of bounded length. For example, searching "til"
				// skips the inside of "&atilde;" because "&a" comes right before it.
				String replace = "<font style=\"color: black; background-color: #ffff42;\">" + palavra + "</font>";
				// Matching is case-sensitive and hits only text: not inside tags (the highlight tags
				// inserted for earlier words too) nor inside entities like &atilde;.
				texto = texto.replaceAll("(?<!&#?\\w{0,8})" + Pattern.quote(palavra) + "(?![^<>]*>)",
						Matcher.quoteReplacement(replace));
			}
		}
		return texto;
	}

	/**
	 * Only the title is escaped with replaces; the number and the court abbreviation are inserted
	 * as they are. The cell opened here is closed by toHtml. A null tribunal throws.
	 */
	private static String gerarTituloHtml(Julgado julgado, String palavraChave) {
		String titulo = "<td align='justify'>" + "<font face=\"arial\" color=\"#696969\" >" + 
				julgado.getNumero() + "/" +	julgado.getTribunal().getSigla() + " - " + replaces(julgado.getTitulo()) + "</font>" +
				"<br><br>";
		if (palavraChave != null && palavraChave.length() > 0) {
			String[] palavras = palavraChave.split(" ");
			for (String palavra : palavras) {
				if (palavra.length() == 0) {
					continue;
				}
				palavra = replaces(palavra);
				// The highlight keeps the grey text colour of the title font, unlike the black
				// used in the body. The lookahead stops a later keyword such as "color" from
				// matching inside the style attribute inserted for an earlier one.
				String replace = "<font style=\"color: #696969; background-color: #ffff42\">" + palavra + "</font>";
				// As in the body text, only outside tags and entities.
				titulo = titulo.replaceAll("(?<!&#?\\w{0,8})" + Pattern.quote(palavra) + "(?![^<>]*>)",
						Matcher.quoteReplacement(replace));
			}
		}
		return titulo;
	}

	/**
	 * Maps the listed lowercase and uppercase accented letters and double quotes, straight or
	 * curly, to named entities; for example, "Ação" becomes "A&ccedil;&atilde;o". Other
	 * characters, including &, < and >, pass through, so entities and tags already in the input
	 * are kept. Letters not listed, such as ü, are not changed.
	 */
	public static String replaces(String texto) {
		texto = texto.replace("é", "&eacute;"); 
		texto = texto.replace("É", "&Eacute;"); 
		texto = texto.replace("ç", "&ccedil;");
		texto = texto.replace("Ç", "&Ccedil;");
		
		texto = texto.replace("í", "&iacute;");
		texto = texto.replace("Í", "&Iacute;");
		
		texto = texto.replace("á", "&aacute;");
		texto = texto.replace("Á", "&Aacute;");

		texto = texto.replace("ó", "&oacute;");
		texto = texto.replace("Ó", "&Oacute;");
		
		texto = texto.replace("ú", "&uacute;");
		texto = texto.replace("Ú", "&Uacute;");
		
		texto = texto.replace("ô", "&ocirc;");
		texto = texto.replace("Ô", "&Ocirc;");
		
		texto = texto.replace("ê", "&ecirc;");
		texto = texto.replace("Ê", "&Ecirc;");
		
		texto = texto.replace("â", "&acirc;");
		texto = texto.replace("Â", "&Acirc;");

		texto = texto.replace("à", "&agrave;");
		texto = texto.replace("À", "&Agrave;");

		texto = texto.replace("ã", "&atilde;");
		texto = texto.replace("Ã", "&Atilde;");
		
		texto = texto.replace("õ", "&otilde;");
		texto = texto.replace("Õ", "&Otilde;");

		texto = texto.replace("\"", "&quot;");
		texto = texto.replace("“", "&ldquo;");
		texto = texto.replace("Â“", "&ldquo;");
		texto = texto.replace("”", "&rdquo;");
		texto = texto.replace("Â”", "&rdquo;");
		return texto;
}

	/**
	 * Returns a fixed, entity-encoded introduction with the count placed in the first sentence; a
	 * null count prints as "null". The font tag opened in the first paragraph is closed in the
	 * last one.
	 */
	public static String questoesObjetivasApresentacao(Integer qtdQuestoes) {
		return "<p align=\"justify\">" +
						"<font face=\"arial\" color=\"#000000\" > Apresentamos "
						+ qtdQuestoes
						+ " quest&otilde;es objetivas inspiradas nos julgados selecionados nesse Boletim Semestral, no estilo das provas do CESPE da UnB. Marque C para CERTO, E para ERRADO ou SR para SEM RESPOSTA. Considere que 1 (uma) quest&atilde;o errada anula 1 (uma) certa. Ap&oacute;s, confira o gabarito sugerido pelo FENBELIX e anote seu desempenho. Boa sorte!</p>"
						+ "<p align=\"justify\">Nota dos Coordenadores: Sugerimos que voc&ecirc; responda &agrave;s quest&otilde;es como se estivesse fazendo uma prova de verdade. Tranque-se num ambiente tranquilo, desligue o celular, pe&ccedil;a para ningu&eacute;m incomod&aacute;-lo(a) e fa&ccedil;a todas as quest&otilde;es de uma vez no prazo de 5 horas. Cronometre seu tempo. Com isso voc&ecirc; estar&aacute; mais preparado(a) para uma prova real. Muitos candidatos bons n&atilde;o conseguem administrar o tempo de prova e n&atilde;o conseguem termin&aacute;-la. Por isso a import&acirc;ncia de seguir as orienta&ccedil;&otilde;es do FENBELIX.</p>"
						+ "<p align=\"justify\">DICA: em provas objetivas, comece sempre pelas mat&eacute;rias que voc&ecirc; tem mais facilidade e as quest&otilde;es que voc&ecirc; n&atilde;o sabe ou estiver na d&uacute;vida, pule. Deixe para faz&ecirc;-las no final. Com isso voc&ecirc; ganha tempo de prova e confian&ccedil;a. Quando chegar ao final, reveja todas as quest&otilde;es e fa&ccedil;a as que voc&ecirc; pulou, sem esquecer-se de deixar tempo suficiente para marcar o cart&atilde;o resposta. Boa sorte!</font></p>";
	}

	/**
	 * Same shape as the objective-question introduction: the count goes in the first sentence, and
	 * the font is closed at the end of the last paragraph.
	 */
	public static String questoesSubjetivasApresentacao(Integer qtdQuestoes) {
		return "<p align=\"justify\">" +
						"<font face=\"arial\" color=\"#000000\" >  Nesse cap&iacute;tulo voc&ecirc; encontrar&aacute; simula&ccedil;&atilde;o de "
						+ qtdQuestoes
						+ " quest&otilde;es de provas subjetivas elaboradas pelo FENBELIX e inspiradas nos julgados selecionados nesse Boletim Semestral. Tente respond&ecirc;-las de forma clara, concisa e objetiva, conforme a jurisprud&ecirc;ncia do STF e do STJ. Se poss&iacute;vel, limite-se a 30 (trinta) linhas, pois em algumas provas adota-se esse par&acirc;metro.</p><p align=\"justify\">Nota dos Coordenadores: Sugerimos que voc&ecirc; tente resolver as quest&otilde;es antes de conferir o espelho de corre&ccedil;&atilde;o, pois o objetivo do FENBELIX &eacute; proporcionar aos concurseiros a possibilidade de treinar sua reda&ccedil;&atilde;o, exerc&iacute;cio de fundamental import&acirc;ncia para as provas escritas de concursos p&uacute;blicos. Sendo assim, se poss&iacute;vel, tente resolver as quest&otilde;es &agrave; m&atilde;o e cronometre o tempo gasto para tanto, pois, dessa forma, al&eacute;m de treinar a caligrafia, voc&ecirc; aprender&aacute; a administrar melhor o tempo de prova. Depois, se quiser, passe para o computador e v&aacute; formando um arquivo pessoal com suas respostas. Ser&agrave; muito &uacute;til nas v&eacute;speras de prova!</p>"
						+ "<p align=\"justify\">DICA: antes de come&ccedil;ar a escrever, esboce um pequeno roteiro dos t&oacute;picos que voc&ecirc; vai abordar na sua resposta. Na maioria das provas escritas n&atilde;o h&aacute; tempo para fazer rascunho da resposta e passar a limpo. Mas &eacute; muito importante que o candidato trace um roteiro da resposta para n&atilde;o se perder e abordar todos os pontos exigidos pelo examinador. Esse roteiro pode ser semelhante ao espelho de corre&ccedil;&atilde;o que apresentamos a seguir. Se voc&ecirc; tiver pouco tempo para estudo, pode desenvolver sua resposta utilizando o espelho de corre&ccedil;&atilde;o que apresentamos. M&atilde;os &agrave; obra e boa sorte!</font></p>";
	}

	/**
	 * Plain text "numero/sigla - titulo" with no escaping and no change of case, unlike the HTML
	 * title.
	 */
	public static String getTituloJulgado(Julgado julgado) {
		return julgado.getNumero() + "/"
				+ julgado.getTribunal().getSigla() + " - " + julgado.getTitulo();
	}

	/**
	 * Upper-case form with spaces around the slash, e.g. "123 / STF - TÍTULO". It is the same
	 * string that gerarTituloJulgadoBuscaAvancada splits into words.
	 */
	public static String gerarTituloJulgado(Julgado julgado) {
		return julgado.getNumero().toUpperCase() + " / "
				+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase();
	}

	/**
	 * Rebuilds the upper-case title word by word. A word is highlighted when it contains any
	 * non-empty keyword in upper case, so matching is by substring: "pre" marks "PREVENTIVA".
	 * palavraChave must not be null, and the result ends with a trailing space.
	 */
	public static Spannable gerarTituloJulgadoBuscaAvancada(Julgado julgado, String palavraChave) {
		String titulo = julgado.getNumero().toUpperCase() + " / "
				+ julgado.getTribunal().getSigla().toUpperCase() + " - " + julgado.getTitulo().toUpperCase();
		String[] palavras = titulo.split(" ");
		String[] palavrasChave = palavraChave.split(" ");

		SpannableStringBuilder span = new SpannableStringBuilder();
		// Each word is appended once, highlighted when it contains any keyword.
		for (String palavra : palavras) {
			boolean contemChave = false;
			for (String chave : palavrasChave){
				contemChave = contemChave || (chave.length() > 0 && palavra.contains(chave.toUpperCase()));
			}
			// A matched word gets a trailing space unless it holds a comma, a semicolon and a
			// period together. The yellow span runs to length minus one, which leaves that added
			// space unhighlighted.
			if (contemChave) {
				if (!palavra.contains(",")){
					palavra += " ";		
				} else {
					if (!palavra.contains(";")){
						palavra += " ";
					} else {
						if (!palavra.contains(".")){
							palavra += " ";
						}
					}
				}
				SpannableStringBuilder sp = new SpannableStringBuilder(palavra);
				sp.setSpan(new BackgroundColorSpan(Color.YELLOW), 0,
						palavra.length()-1, 0);
				span.append(sp);
			} else {
				SpannableStringBuilder sp = new SpannableStringBuilder(palavra);
				sp.setSpan(new Object(), 0,
						palavra.length(), 0);
				// Concatenating with " " turns the builder into a plain String, so the span set
				// above is not carried into the result.
				span.append(sp + " ");
			}
		}
		return span;
	}

}
