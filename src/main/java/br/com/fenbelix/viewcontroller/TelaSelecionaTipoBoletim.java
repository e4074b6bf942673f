/*
 * Lets the user pick which stored bulletin list to open (weekly, monthly or semestral), or open
 * the advanced search, the login screen, home or info. Whether monthly, semestral and weekly
 * bulletins are already stored is read into flags when the activity is created and again on every
 * resume. Each "ir" method reads those flags: a stored set opens its list at once, and otherwise
 * it checks for internet and WiFi before navigating. On mobile data it asks for confirmation
 * first, and with no connection it offers to open WiFi settings. Login state comes from the shared
 * Sessao and is checked before the monthly, semestral and advanced-search paths proceed.
 */
package br.com.fenbelix.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.negocio.AppPropertiesNegocio;
import br.com.fenbelix.negocio.BoletimMensalNegocio;
import br.com.fenbelix.negocio.BoletimSemanalNegocio;
import br.com.fenbelix.negocio.BoletimSemestralNegocio;
import br.com.fenbelix.util.Sessao;

import java.sql.SQLException;

public class TelaSelecionaTipoBoletim extends Activity {

    private Button btnBoletimMensal, btnBoletimSemestral, btnBuscaAvancada;

    private Intent intent;
    /**
     * Each dialog method overwrites this field, and the button listeners read the field when
     * clicked, so they dismiss whichever dialog was assigned most recently.
     */
    private Dialog dialog;
    private Sessao sessao;
    private BoletimMensalNegocio boletimMensalNegocio;
    private BoletimSemanalNegocio boletimSemanalNegocio;
    private BoletimSemestralNegocio boletimSemestralNegocio;

    /**
     * The "ir" methods read these flags to decide whether they can skip the network checks; a true
     * value means the list can open without a download.
     */
    private Boolean existemBoletinsSemanais = false, existemBoletinsMensais, existemBoletinsSemestrais = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before init(), which attaches listeners to the buttons found here; onCreate
        // always precedes onResume, so that order holds.
        initViews();
        initObjects();
    }

    /**
     * If a query throws SQLException, the trace is printed and the remaining flags are not
     * assigned. They keep whatever value they held before, which on the first call is false
     * (none stored), and null for the monthly flag.
     */
    private void initObjects() {
        try {
            boletimSemanalNegocio = BoletimSemanalNegocio.getInstance(this);
            boletimMensalNegocio = BoletimMensalNegocio.getInstance(this);
            boletimSemestralNegocio = BoletimSemestralNegocio.getInstance(this);
            existemBoletinsSemanais = boletimSemanalNegocio.boletinsJabaixados();
            existemBoletinsMensais = boletimMensalNegocio.boletinsJaBaixados();
            existemBoletinsSemestrais = boletimSemestralNegocio.boletinsJaBaixados();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Querying again on resume means that, after a list screen has downloaded bulletins, the
        // next tap here opens that list without any connection prompt.
        initObjects();

        // finish() only schedules the close, so execution continues and init() below still runs
        // for this pass.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        // setOnClickListener replaces any earlier listener, so wiring again on each resume does
        // not stack duplicate handlers.
        init();
    }

    private void init() {
        btnBoletimMensal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               irBoletinsMensais(v);
            }
        });

        btnBoletimSemestral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                irBoletinsSemestrais(v);
            }
        });


        btnBuscaAvancada.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                irBuscaAvancada(v);
            }
        });
    }

    private void initViews() {
        // The layout has to be inflated before findViewById, otherwise the lookups below return
        // null.
        setContentView(R.layout.tela_seleciona_conteudos);
        // The Sessao instance is fetched once here and read later by every login check in this
        // screen.
        sessao = Sessao.getInstance(this);
        btnBoletimMensal = (Button) findViewById(R.id.btnBoletinMensal);
        btnBoletimSemestral = (Button) findViewById(R.id.btnBoletinSemestral);
        btnBuscaAvancada = (Button) findViewById(R.id.btnBoletimBuscaAvancada);
    }



    /*
   * abre a interface de conteudos com a aba Boletins Semanais aberta
   */
    public void irBoletinsSemanais(View v) {
        // Example: with nothing stored, internet on and WiFi off, the flow skips the list and
        // shows the mobile-data confirmation instead; with WiFi on, it opens the list directly.
        if (existemBoletinsSemanais) {
            toListBoletinsSemanais();
        } else {
            if (AppPropertiesNegocio.temInternet()) {
                if (AppPropertiesNegocio.conectadoWIFI()) {
                    toListBoletinsSemanais();
                } else {
                    dialog3GToBoletinsSemanais("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
                }
            } else {
                // Reached only when there is no internet at all; the dialog offers the system WiFi
                // settings rather than a download.
                dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
            }
        }
    }

    /*
     * dialog para false quando deseja conectar ao servidorFENBELIX fora da rede WIFI, sendo realizado o download dos boletins
     */

    public void dialog3GToBoletinsSemanais(String mensagem) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(mensagem);
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list opens first, then this screen finishes, so pressing back from the list
                // does not return to the selection screen.
                toListBoletinsSemanais();
                finish();
                dialog.dismiss();

            }
        });

        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * dialog para false quando deseja conectar ao servidorFENBELIX fora da rede WIFI, sendo realizado o download dos boletins
     */

    public void dialog3GToBoletinsMensais(String mensagem) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(mensagem);
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the weekly variant: start the monthly list, drop this screen, then
                // close the dialog.
                toListBoletinsMensais();
                finish();
                dialog.dismiss();

            }
        });

        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * dialog para false quando deseja conectar ao servidorFENBELIX fora da rede WIFI, sendo realizado o download dos boletins
     */

    public void dialog3GToBoletinsSemestrais(String mensagem) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(mensagem);
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check lives inside toListaBoletinsSemestrais, so it also runs when the
                // user accepts this confirmation.
                toListaBoletinsSemestrais();
                finish();
                dialog.dismiss();

            }
        });

        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void toListBoletinsSemanais(){
        intent = new Intent(this,ListaBoletinsSemanais.class);
        startActivity(intent);
        // Called immediately after startActivity so that the fade animations replace the default
        // transition for this launch.
        overridePendingTransition(R.anim.fade_in_telas,R.anim.fade_out_telas);
    }

    /*
     * chama janela de Login
     */
    public void irLogin(View v) {
        // Login only needs a connection of any kind; unlike the bulletin paths, there is no WiFi
        // or mobile-data distinction here.
        if (AppPropertiesNegocio.temInternet()) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
        }
    }

    /*
     * abre a interface de conteudos com a aba Boletins Mensais aberta
     */
    public void irBoletinsMensais(View view) {
        // The login check below runs only when nothing is stored, so stored monthly bulletins open
        // even for a user who is not logged in.
        if (existemBoletinsMensais) {
            toListBoletinsMensais();
        } else {
            // getUsuarioAtivo() is compared against null before the true check, which avoids
            // unboxing a null Boolean; a null value is treated the same as logged out.
            if (sessao.getUsuarioAtivo() != null && sessao.getUsuarioAtivo() == true) {

                if (AppPropertiesNegocio.temInternet()) {
                    if (AppPropertiesNegocio.conectadoWIFI()) {
                        toListBoletinsMensais();

                    } else {
                        // Logged-in user on mobile data: the download only starts after the user
                        // confirms in this dialog.
                        dialog3GToBoletinsMensais("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
                    }
                } else {
                    dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
                }
            } else {
                // Not logged in and nothing stored: the login prompt is shown before any
                // connection check is made.
                dialogLogar();
            }
        }
    }
    private void toListBoletinsMensais(){
        intent = new Intent(this,ListaBoletinsMensais.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_telas,R.anim.fade_out_telas);
    }
    /*
     * abre a interface de conteudos com a aba boletins Semestrais aberta
     */
    public void irBoletinsSemestrais(View view) {
        // Unlike the monthly path, the login check is not skipped for stored bulletins, because
        // toListaBoletinsSemestrais performs it on every path.
        if (existemBoletinsSemestrais) {
            toListaBoletinsSemestrais();
        } else {
            if (AppPropertiesNegocio.temInternet()) {
                if (AppPropertiesNegocio.conectadoWIFI()) {
                    toListaBoletinsSemestrais();
                } else {
                    dialog3GToBoletinsSemestrais("Essa ação poderá realizar um download no servidor Fenbelix, o que implicará em consumo do serviço de dados! Deseja continuar?");
                }
            } else {
                dialogWiFi("Para efetuar essa ação, você necessitará estar conectado a internet! Deseja abrir as configurações de WiFi?");
            }
        }
    }
    /*
     * abre a lista de boletins semestrais se o usuario estiver logado
     */
    private void toListaBoletinsSemestrais(){
        // This is the single gate for the semestral list; a logged-out user gets the login prompt
        // whether the call came from a stored set, WiFi or the confirmation dialog.
        if (sessao.getUsuarioAtivo() != null && sessao.getUsuarioAtivo() == true) {
            intent = new Intent(this,ListaBoletinsSemestrais.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_telas,R.anim.fade_out_telas);
        } else {
            dialogLogar();
        }
    }

    /*
     * abre a interface de conteudos na aba Busca Avancada
     */
    public void irBuscaAvancada(View v) {
        // The advanced search requires login but makes no connection check before opening.
        if (sessao.getUsuarioAtivo() != null && sessao.getUsuarioAtivo() == true) {
            intent = new Intent(this,TelaBuscaAvancada.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_telas,R.anim.fade_out_telas);
        } else {
            dialogLogar();
        }
    }

    /*
     * dialog para usuarios que não estejam logados
     */
    public void dialogLogar() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?");
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before irLogin runs, because irLogin may create the WiFi
                // dialog and overwrite the shared dialog field.
                dialog.dismiss();
                irLogin(v);
            }
        });
        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * dialog para conteudos em desenvolvimento
     */
    public void dialogEmDesenvolvimento() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Conteúdo em desenvolvimento");
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);
        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons only dismiss the dialog; this one is a notice, not a choice.
                dialog.dismiss();

            }
        });
        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * dialog para false quando deseja conectar-se ao servidor FENBELIX fora da rede WIFI
     */

    public void dialogWiFi(String mensagem) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(mensagem);
        Button dialogButtonSim = (Button) dialog.findViewById(R.id.dialogButtonSim);
        Button dialogButtonNao = (Button) dialog.findViewById(R.id.dialogButtonNao);

        dialogButtonSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays on the stack while the system WiFi settings are open, so
                // returning triggers onResume and the flags are queried again.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();

            }
        });
        dialogButtonNao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /*
   * abre a tela inicial conforme o botao home é clicado na barra
   */
    public void toHome(View v) {
        intent = new Intent(this, TelaInicial.class);
        startActivity(intent);
        // This screen finishes after starting the home screen, so back from home does not return
        // here.
        finish();
    }

    /*
     * abre a tela de informacoes
     */
    public void toInfo(View v) {
        intent = new Intent(this, TelaInfo.class);
        // Unlike toHome, this screen stays on the stack, so back from the info screen returns
        // here.
        startActivity(intent);
    }
}
