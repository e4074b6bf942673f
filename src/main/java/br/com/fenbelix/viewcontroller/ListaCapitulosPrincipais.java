/*
 * Shows the chapters of one subject (materia) from a bulletin as an expandable list, where each
 * chapter groups its judgments (julgados). The bulletin and the subject come from intent extras. A
 * LoaderMateria background task loads the bulletin's judgments and sorts them. It then picks the
 * chapters of the subject whose name matches and flattens each chapter's tribunals into one list,
 * filling capituloJulgadosVHList and mapCapitulosJulgados before the adapter is attached on the UI
 * thread. Tapping a child opens TelaConteudoJulgado with the chosen judgment and the ids of every
 * judgment in its chapter, while the button handlers navigate home, to a summary, to login or to
 * advanced search.
 */
package br.com.fenbelix.viewcontroller;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.boletim.negocio.CapituloJulgadosVH;
import br.com.fenbelix.boletim.negocio.JulgadosVH;
import br.com.fenbelix.boletim.negocio.MateriaJulgadosVH;
import br.com.fenbelix.boletim.negocio.TribunalJulgadosVH;
import br.com.fenbelix.model.BoletimSemestral;
import br.com.fenbelix.model.Julgado;
import br.com.fenbelix.model.Materia;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.JulgadoNegocio;
import br.com.fenbelix.util.ComparatorJulgados;
import br.com.fenbelix.util.Sessao;
import br.com.fenbelix.viewcontroller.adapters.ExpandableAdapterCapitulos;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListaCapitulosPrincipais extends FragmentActivity {

    private ExpandableListView expandableListView;
    private ExpandableAdapterCapitulos adapter;
    private Intent intent;
    private BoletimSemestral boletimSemestral;
    private Materia materia;
    private TextView txtViewTituloArtigo;
    private TextView txtViewTituloMateria;
    private JulgadoNegocio julgadoNegocio;
    private List<MateriaJulgadosVH> materiasVH;
    private JulgadosVH julgadosVH;
    /**
     * Children of each chapter, filled only by the loader. The click handler reads it with the
     * chapter found at groupPosition in capituloJulgadosVHList, so both must describe the same
     * chapters in the same order.
     */
    private HashMap<CapituloJulgadosVH, List<Julgado>> mapCapitulosJulgados;
    private Dialog dialog;
    /**
     * The task most recently created by initObjects; onResume checks its status so a second load
     * never starts while this one is running.
     */
    private LoaderMateria loader;
    private CustomProgressDialog pd;
    /**
     * Group order of the list; it stays null until the loader finds the subject's chapters.
     */
    private List<CapituloJulgadosVH> capituloJulgadosVHList = null;
    private Sessao sessao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because initObjects writes the titles into the TextViews that
        // initViews looks up.
        initViews();
        initObjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a carga ainda em curso (a tela voltou antes do fim) segue: outra deixaria o diálogo dela aberto
        if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
            return;
        // Otherwise runs again on every resume so that a fresh LoaderMateria and an empty map are
        // ready, because an AsyncTask instance can be executed only once.
        initObjects();
        init();
    }

    private void initViews() {
        setContentView(R.layout.tela_lista_capitulos);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        txtViewTituloArtigo = (TextView) findViewById(R.id.txtViewTituloArtigo);
        txtViewTituloMateria = (TextView) findViewById(R.id.TvTituloMateria);
    }

    private void initObjects() {
        sessao = Sessao.getInstance(this);
        intent = getIntent();
        // Both extras are dereferenced below to build the titles, so the starting intent must
        // carry "boletim" and "materia".
        boletimSemestral = (BoletimSemestral) intent.getSerializableExtra("boletim");
        materia = (Materia) intent.getSerializableExtra("materia");
        try {
            julgadoNegocio = JulgadoNegocio.getInstance(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        loader = new LoaderMateria(ListaCapitulosPrincipais.this);
        // A fresh map on each call, so a reload does not keep chapters from an earlier run.
        mapCapitulosJulgados = new HashMap<CapituloJulgadosVH, List<Julgado>>();
        txtViewTituloMateria.setText(materia.getNome());
        txtViewTituloArtigo.setText(boletimSemestral.getNome() + " - " + boletimSemestral.getDescricao());
    }

    private void init() {
        // Starts the load; the listeners below are set at once, but the list has no adapter until
        // onPostExecute.
        loader.execute();
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes capituloJulgadosVHList in the same order the adapter
                // received it, e.g. group 2 is the third chapter and childPosition is the position
                // in that chapter's flattened list.
                CapituloJulgadosVH c = capituloJulgadosVHList.get(groupPosition);
                Julgado julgado = mapCapitulosJulgados.get(c).get(childPosition);
                // The ids of the whole chapter, in list order, are sent along with the chosen
                // judgment.
                List<Integer> idsJulgados = gerarIdsJulgados(mapCapitulosJulgados.get(c));
                intent = new Intent(ListaCapitulosPrincipais.this, TelaConteudoJulgado.class);
                intent.putExtra("Julgado", julgado);
                // The cast holds because gerarIdsJulgados always builds an ArrayList.
                intent.putIntegerArrayListExtra("idsJulgados", (ArrayList<Integer>) idsJulgados);
                startActivity(intent);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }

        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
    }

    /**
     * Maps judgments to their ids in order, e.g. judgments with ids 7 and 3 give [7, 3]; a null
     * list yields an empty list rather than null.
     */
    private List<Integer> gerarIdsJulgados(List<Julgado> julgados) {
        List<Integer> idsJulgados = new ArrayList<Integer>();
        if (julgados != null) {
            for (Julgado j : julgados) {
                idsJulgados.add(j.getId());
            }
            return idsJulgados;
        } else {
            return idsJulgados;
        }
    }

    public void voltar(View v) {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void toHome(View v) {
        intent = new Intent(this, TelaSelecionaTipoBoletim.class);
        // NEW_TASK together with CLEAR_TASK clears the back stack so the home screen becomes the
        // task's only activity; CLEAR_TASK needs API 11, hence the annotation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Called right after startActivity so the fade applies to this transition.
        overridePendingTransition(R.anim.fade_in_telas, R.anim.fade_out_telas);
        finish();
    }

    public void resumo(View v) {
        // Passes on the same materia and boletim this screen received.
        intent = new Intent(this, TelaResumoDosPrincipaisJulgados.class);
        intent.putExtra("materia", materia);
        intent.putExtra("boletim", boletimSemestral);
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
                // Dismiss comes before irLogin because irLogin may call dialogWiFi, which replaces
                // the shared dialog field; dismissing afterwards would close the new Wi-Fi dialog
                // instead of this one.
                dialog.dismiss();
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
                // Opens the system Wi-Fi settings screen, then closes the prompt.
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
        // With connectivity this opens login; otherwise it offers the Wi-Fi prompt.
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
        } else {
            dialogLogar();
        }
    }

    /**
     * Runs the load on a background thread and hands the result to the UI thread, reading and
     * writing the activity's fields directly.
     */
    public class LoaderMateria extends AsyncTask<Void, String, Void> {

        private Context context;

        public LoaderMateria(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(context, "Por favor aguarde!", "Buscando o conteúdo...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Judgments for the whole bulletin period, ordered by ComparatorJulgados before
            // grouping.
            List<Julgado> julgadosBanco = julgadoNegocio.listarPorPeriodoMensalOuSemestral(boletimSemestral);
            Collections.sort(julgadosBanco, new ComparatorJulgados());
            if (julgadosBanco != null) {
                julgadosVH = new JulgadosVH(julgadosBanco);
                materiasVH = julgadosVH.getMaterias();
                for (MateriaJulgadosVH m : materiasVH) {
                    // Subjects are matched by name equality; if several match, the last one wins.
                    if (m.getMateria().getNome().equals(materia.getNome())) {
                        capituloJulgadosVHList = m.getCapitulos();
                    }
                }
                publishProgress("organizando conteúdo...");
                // One buffer is reused per chapter, e.g. a chapter whose tribunals hold 2 and 3
                // judgments yields a 5-item list.
                List<Julgado> lista = new ArrayList<Julgado>();
                for (CapituloJulgadosVH c : capituloJulgadosVHList) {
                    for (TribunalJulgadosVH t : c.getTribunais()) {
                        lista.addAll(t.getJulgados());
                    }

                    // A copy is stored because the buffer is cleared on the next line; storing
                    // lista itself would leave every chapter mapped to the same list, which ends
                    // up empty.
                    mapCapitulosJulgados.put(c, new ArrayList<Julgado>(lista));
                    lista.clear();
                }
            }
            publishProgress("finalizando...");
            // Built off the UI thread but attached only in onPostExecute, which runs on the UI
            // thread.
            adapter = new ExpandableAdapterCapitulos(ListaCapitulosPrincipais.this, capituloJulgadosVHList, mapCapitulosJulgados, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void resuldado) {
            if (pd != null) {
                pd.dismiss();
            }
            // Attaching here makes the groups visible at the same moment the click handler's data
            // is complete.
            expandableListView.setAdapter(adapter);

        }
    }
}
