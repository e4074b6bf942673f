package br.com.fenbelix.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import br.com.fenbelix.R;
import br.com.fenbelix.TesteApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Os boletins semestrais só abrem para o usuário pago. Numa classe própria: o servidor guarda o
 * pagamento enquanto a JVM viver, e as outras classes tornam o usuário pago.
 */
@RunWith(RobolectricTestRunner.class)
public class SemestraisSemPagamentoTest {

    @Test
    public void usuarioQueNaoPagouEhConvidadoAoLogin() throws Exception {
        TesteApp.novoAparelho();
        TesteApp.logar(false);
        Activity selecao = Robolectric.buildActivity(TelaSelecionaTipoBoletim.class).setup().get();
        TesteApp.clicar(selecao, "Boletins semestrais");
        assertNull(shadowOf(selecao).getNextStartedActivity());
        assertEquals("Para realizar essa ação é necessário estar logado.\nDeseja realizar o login?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
    }
}
