package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A porta do pagamento dos boletins mensais. Classe à parte: o servidor stubs/ vive uma vez por JVM
 * e guarda o usuário pago pelos outros testes (BoletinsSemanaisEMensaisTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MensaisUsuarioNaoPagoTest {

    @Test
    public void usuarioNaoPagoVeODialogoDeLogin() throws Exception {
        TesteApp.novoAparelho();
        TesteApp.logar(false);
        TelaSelecionaTipoBoletim selecao = Robolectric.buildActivity(TelaSelecionaTipoBoletim.class).setup().get();
        TesteApp.clicar(selecao, "Boletins mensais");
        assertNull(shadowOf(selecao).getNextStartedActivity());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?",
                ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.dialogButtonSim).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(selecao).getNextStartedActivity().getComponent().getClassName());
    }
}
