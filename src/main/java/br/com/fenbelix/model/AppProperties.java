/*
 * ORMLite entity for the app_properties table that also holds fixed service addresses and
 * user-facing prompt texts as static constants. Only the annotated instance fields become columns;
 * the static constants are never persisted. Each dataUltimaAtualizacao field keeps, as a Long, the
 * last update moment for one area of content: splash, the three bulletin kinds, read documents,
 * login, courts, subjects and documents to mark. The class has only accessors, with no logic.
 */
package br.com.fenbelix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "app_properties")
public class AppProperties  {

	/**
	 * Ends in "id=", so a julgado link is formed by appending the julgado id to this prefix.
	 */
	public static final String LINKJULGADO = "juris.example/julgado?id=";
	/**
	 * Base address for the REST service. URLAUDIO ends with a slash, so a file name can be
	 * appended to it directly.
	 */
	public static final String URL = "http://www.juris.example/rest";
	public static final String URLAUDIO = "http://www.juris.example/static/app/arquivos/audio/";
	public static final String LINKPOSTIMAGE = "http://www.juris.example/static/app/arquivos/banner-191471312.jpg";
	public static final String TITLESITE = "JURIS";

	/**
	 * Portuguese prompts phrased as yes/no questions, followed by plain notices such as the
	 * connection warning.
	 */
	public static final String MSGDOWNLOAD = "Essa ação poderá realizar um download no servidor Juris, o que implicará em consumo do serviço de dados! Deseja continuar?";
	public static final String MSGWIFI = "Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?";
	public static final String MSGLOGAR = "Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?";
	public static final String MSGPLAYSTOREFACEBOOK = "Para compartilhar é necessário obter o aplicativo do Facebook. Deseja instalar o aplicativo?";
	public static final String MSGPLAYSTORETWITTER = "Para compartilhar é necessário obter o aplicativo do Twitter. Deseja instalar o aplicativo?";
	/**
	 * Contains inline HTML, a styled span with italics, so it has to be rendered as HTML rather
	 * than shown as plain text.
	 */
	public static final String MSGINFO = "<span style=\"color:#000;\"><i>Informativos de jurisprudência atualizados e sistematizados é com o JURIS." +
			" Selecione os julgados do seu interesse, leia-os onde quiser e quando puder," +
			" faça sua pesquisa personalizada, estude conosco.</i></span>";
	public static final String MSGCONEXAO = "Por favor verifique sua conexão com a internet";

	/**
	 * The key is set by the code that saves the row, because id = true is used instead of
	 * generatedId, so the database does not create it.
	 */
	@DatabaseField(id = true,unique = true)
	private Long id;

	/**
	 * Long wrapper, so this field and each one below read as null until set or when the column is
	 * empty, not as zero.
	 */
	@DatabaseField
	private Long dataUltimaAtualizacaoSplash;

	@DatabaseField
	private Long dataUltimaAtualizacaoTodosBoletimSemanal;

	@DatabaseField
	private Long dataUltimaAtualizacaoTodosBoletimMensal;

	@DatabaseField
	private Long dataUltimaAtualizacaoTodosBoletimSemestral;


	@DatabaseField
	private Long dataUltimaAtualizacaoDocumentosLidos;

	/**
	 * Last refresh of login data, stored like the other moments as a raw Long with no unit
	 * conversion in this class.
	 */
	@DatabaseField
	private Long dataUltimaAtualizacaoLogin;

	@DatabaseField
	private Long dataUltimaAtualizacaoTodosTribunais;

	@DatabaseField
	private Long dataUltimaAtualizacaoTodasMaterias;

	@DatabaseField
	private Long dataUltimaAtualizacaoDocumentosAMarcar;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDataUltimaAtualizacaoSplash() {
		return dataUltimaAtualizacaoSplash;
	}

	public void setDataUltimaAtualizacaoSplash(Long dataUltimaAtualizacaoSplash) {
		this.dataUltimaAtualizacaoSplash = dataUltimaAtualizacaoSplash;
	}

	public Long getDataUltimaAtualizacaoTodosBoletimSemanal() {
		return dataUltimaAtualizacaoTodosBoletimSemanal;
	}

	public void setDataUltimaAtualizacaoTodosBoletimSemanal(
			Long dataUltimaAtualizacaoTodosBoletimSemanal) {
		this.dataUltimaAtualizacaoTodosBoletimSemanal = dataUltimaAtualizacaoTodosBoletimSemanal;
	}

	public Long getDataUltimaAtualizacaoTodosBoletimMensal() {
		return dataUltimaAtualizacaoTodosBoletimMensal;
	}

	public void setDataUltimaAtualizacaoTodosBoletimMensal(
			Long dataUltimaAtualizacaoTodosBoletimMensal) {
		this.dataUltimaAtualizacaoTodosBoletimMensal = dataUltimaAtualizacaoTodosBoletimMensal;
	}

	public Long getDataUltimaAtualizacaoTodosBoletimSemestral() {
		return dataUltimaAtualizacaoTodosBoletimSemestral;
	}

	public void setDataUltimaAtualizacaoTodosBoletimSemestral(
			Long dataUltimaAtualizacaoTodosBoletimSemestral) {
		this.dataUltimaAtualizacaoTodosBoletimSemestral = dataUltimaAtualizacaoTodosBoletimSemestral;
	}

	public Long getDataUltimaAtualizacaoDocumentosLidos() {
		return dataUltimaAtualizacaoDocumentosLidos;
	}

	public void setDataUltimaAtualizacaoDocumentosLidos(
			Long dataUltimaAtualizacaoDocumentosLidos) {
		this.dataUltimaAtualizacaoDocumentosLidos = dataUltimaAtualizacaoDocumentosLidos;
	}

	public Long getDataUltimaAtualizacaoLogin() {
		return dataUltimaAtualizacaoLogin;
	}

	public void setDataUltimaAtualizacaoLogin(Long dataUltimaAtualizacaoLogin) {
		this.dataUltimaAtualizacaoLogin = dataUltimaAtualizacaoLogin;
	}

	public Long getDataUltimaAtualizacaoTodosTribunais() {
		return dataUltimaAtualizacaoTodosTribunais;
	}

	public void setDataUltimaAtualizacaoTodosTribunais(Long dataUltimaAtualizacaoTodosTribunais) {
		this.dataUltimaAtualizacaoTodosTribunais = dataUltimaAtualizacaoTodosTribunais;
	}

	public Long getDataUltimaAtualizacaoTodasMaterias() {
		return dataUltimaAtualizacaoTodasMaterias;
	}

	public void setDataUltimaAtualizacaoTodasMaterias(Long dataUltimaAtualizacaoTodasMaterias) {
		this.dataUltimaAtualizacaoTodasMaterias = dataUltimaAtualizacaoTodasMaterias;
	}

	public Long getDataUltimaAtualizacaoDocumentosAMarcar() {
		return dataUltimaAtualizacaoDocumentosAMarcar;
	}

	public void setDataUltimaAtualizacaoDocumentosAMarcar(Long dataUltimaAtualizacaoDocumentosAMarcar) {
		this.dataUltimaAtualizacaoDocumentosAMarcar = dataUltimaAtualizacaoDocumentosAMarcar;
	}

}
