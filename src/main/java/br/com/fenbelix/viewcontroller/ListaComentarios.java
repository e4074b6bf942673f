/*
 * Lists the comments on one judgment received as the "Julgado" extra. Each onResume rebuilds the
 * screen through init, which re-inflates the layout, reads the extra, sets the title and shows an
 * empty notice. It then starts a Loader task that fetches the comments in the background and
 * attaches a ComentariosAdapter while a progress bar is shown. Buttons navigate home, to info, to
 * advanced search and to writing a comment, the last two depending on session state, with login
 * and Wi-Fi dialogs as fallbacks.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenbelix.R;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.JulgadoComentario;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoComentarioNegocio;
import br.com.fenbelix.util.HtmlUtils;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.viewcontroller.adapters.ComentariosAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListaComentarios extends Activity {

    private Julgado julgado;
    private TextView tituloArtigo;
    private ListView listViewComentarios;
    private ComentariosAdapter comentariosAdapter;
    private Intent intent;
    private Dialog dialog;
    private TextView txtAviso;
    private JulgadoComentarioNegocio julgadoComentarioNegocio;
    private List<JulgadoComentario> julgadoComentarios;
    private LinearLayout layoutAviso;
    private LinearLayout lPd;
    private ProgressBar pb;
    private Sessao sessao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init re-inflates the layout, so the item listener below must be set after it; if set
        // earlier, it would belong to the replaced ListView.
        init();
        // A new Loader on each resume, since an AsyncTask instance can run only once.
        Loader loader = new Loader(ListaComentarios.this);
        loader.execute();


        listViewComentarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {

                // A click only shows a short toast and writes a log line.
                toast();
                Log.i("WS", "clicado");
            }
        });
    }

    public void toast() {

        Toast toast = Toast.makeText(this, "Teste", Toast.LENGTH_SHORT);
        toast.show();

    }

    private void init() {
        sessao = Sessao.getInstance(this);
        julgado = (Julgado) getIntent().getSerializableExtra("Julgado");
        // setContentView on every call replaces all views, so each field below is looked up again.
        setContentView(R.layout.tela_lista_comentarios);
        lPd = (LinearLayout) findViewById(R.id.layoutDoPb);
        layoutAviso = (LinearLayout) findViewById(R.id.layoutAviso);
        pb = (ProgressBar) findViewById(R.id.progressBarBoletimSemanalList);
        listViewComentarios = (ListView) findViewById(R.id.listComentarios);
        tituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
        txtAviso = (TextView) findViewById(R.id.txtAviso);
        tituloArtigo.setText(HtmlUtils.getTituloJulgado(julgado));
        // A count of zero or less shows the notice; the loader still runs afterwards.
        if (julgado.getQtdComentarios() < 1) {
            txtAviso.setText("Não existem comentários para esse item!");
            layoutAviso.setVisibility(View.VISIBLE);
            txtAviso.setVisibility(View.VISIBLE);
        }

        julgadoComentarios = new ArrayList<JulgadoComentario>();
        julgadoComentarioNegocio = JulgadoComentarioNegocio.getInstance(this);


    }

    public void voltar(View v) {
        finish();
    }

    @SuppressLint("InlinedApi")
    public void toHome(View v) {
        Intent intent = new Intent(this, TelaSelecionaTipoBoletim.class);
        // NEW_TASK with CLEAR_TASK leaves the home screen as the only activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
        finish();

    }

    public void toInfo(View v) {
        intent = new Intent(this, TelaInfo.class);
        startActivity(intent);
    }

    public void dialogLogar() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismiss first, because irLogin may call dialogWiFi, which replaces the shared
                // dialog field.
                irLogin(v);
            }
        });

        dialogButtonNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    public void dialogWiFi(String mensagem) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(mensagem);
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings, then closes the prompt.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
            }
        });

        dialogButtonNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void irLogin(View v) {
        if (AppPropertiesNegocio.temInternet()) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
        }
    }

    public void toBuscaAvancada(View v) {
        // Advanced search requires an active session user; otherwise the login prompt is shown.
        if (sessao.getUsuarioAtivo()) {
            intent = new Intent(this, TelaBuscaAvancada.class);
            startActivity(intent);
        } else dialogLogar();
    }

    public void comentar(View v) {
        // Writing a comment is gated on the stored user preferences from the static Sessao call,
        // not on getUsuarioAtivo as in toBuscaAvancada.
        if (Sessao.getUsuarioPreferencias() != null) {

            intent = new Intent(this, TelaComentar.class);
            // Uses the same "Julgado" key that init reads, so the next screen receives the same
            // judgment.
            intent.putExtra("Julgado", julgado);
            startActivity(intent);


        } else dialogLogar();

    }

    public class Loader extends AsyncTask<Void, Void, Void> {

        private Context context;

        public Loader(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // Shows the progress container and bar; onPostExecute hides both.
            lPd.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Fetches all comments for the judgment and builds the adapter off the UI thread.
                julgadoComentarios = julgadoComentarioNegocio.buscarTodos(julgado);
                comentariosAdapter = new ComentariosAdapter(context, julgadoComentarios);
                listViewComentarios = (ListView) findViewById(R.id.listComentarios);
                // Adds a fixed 500 ms wait before the result is shown.
                Thread.sleep(500);
            } catch (Exception e) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread: it attaches the adapter first, then hides the progress views.
            listViewComentarios.setAdapter(comentariosAdapter);
            lPd.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);

        }

    }


}
