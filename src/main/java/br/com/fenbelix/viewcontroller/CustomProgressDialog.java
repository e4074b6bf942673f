/*
 * Shows an indeterminate progress dialog with its own layout holding a title and a message line.
 * The three-argument constructor stores both texts and creates a Handler on the calling thread,
 * and onCreate, run when the dialog is first shown, binds the text views and applies them through
 * setMessage; setChangeMessage posts later changes through that Handler.
 */
package br.com.fenbelix.viewcontroller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.fenbelix.R;

public class CustomProgressDialog extends ProgressDialog {

	private ProgressBar pb;
	private TextView mensagem, titulo;
	private String message;
	private String title;
	private Handler handler;

	public CustomProgressDialog(Context context, String title, String message) {
		super(context);
		this.message = message;
		this.title = title;
		this.handler = new Handler();

	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		mensagem = (TextView) findViewById(R.id.textMessage);
		titulo = (TextView) findViewById(R.id.textTitulo);
		pb = (ProgressBar) findViewById(R.id.progressBarSplash);
		setMessage(message);

	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	/**
	 * Writes to the text views found in onCreate, so it must only run after the dialog has been
	 * shown; the stored title is re-applied on every call.
	 */
	public void setMessage(String message) {
		this.mensagem.setText(message);
		this.titulo.setText(title);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setChangeMessage(final String message) {
		handler.post(new Runnable() {

			public void run() {
				setMessage(message);
			}
		});

	}

}
