package br.com.tallevel.somaseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BaseTeste {

    /** The launcher, not logged in, opens the login screen. */
    @Test
    public void inicioSemLoginAbreTokenActivity() {
        MainActivity home = iniciar(MainActivity.class, null);

        TokenActivity token = abrir(TokenActivity.class);
        // The launcher must finish itself, so pressing back from login does not return to an empty
        // home.
        assertTrue(home.isFinishing());
        assertEquals(View.VISIBLE, token.findViewById(R.id.telefone).getVisibility());
        // Before a code is requested, only the phone step is shown and the code layout stays
        // hidden.
        assertEquals(View.GONE, token.findViewById(R.id.layout_code).getVisibility());
    }

    /** Phone, SMS code, then home shows the first account from getAccounts. */
    @Test
    public void loginMostraContaNaHome() {
        // The push token is registered before login so that getAccounts can carry it as
        // registrationId.
        Robolectric.buildService(NotificacaoService.class).create().get().onNewToken("registro-1");
        MainActivity home = entrar();

        assertEquals(1, preferencias.getInt("logado", 0));
        assertEquals("Residência Centro", home.getTitle().toString());
        assertEquals("101", preferencias.getString("idConta", ""));
        assertTrue(home.button_camera.isEnabled());
        // getAccounts has to be the last request, since home loads accounts only after validaCode
        // succeeds.
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).startsWith("/mobile/getAccounts"));
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&registrationId=registro-1"));
    }

    /** An empty field is refused on the spot; a wrong code stays on the login screen. */
    @Test
    public void campoVazioECodigoErrado() {
        iniciar(MainActivity.class, null);
        TokenActivity token = abrir(TokenActivity.class);

        clicar(token, R.id.button_token);
        assertEquals("Este campo é obrigatório", ((EditText) token.findViewById(R.id.telefone)).getError().toString());
        // No request may reach the central, which proves the empty-field check runs before
        // anything is sent.
        assertTrue(central.requisicoes.isEmpty());

        digitar(token, R.id.telefone, "11000000000");
        clicar(token, R.id.button_token);
        // getToken answers ERRO for a phone that is not in the central's telefones list, and the
        // code step stays hidden.
        assertEquals("Não foi possível enviar o código, confira o telefone informado", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, token.findViewById(R.id.layout_code).getVisibility());

        digitar(token, R.id.telefone, TELEFONE);
        clicar(token, R.id.button_token);
        assertEquals(View.VISIBLE, token.findViewById(R.id.layout_code).getVisibility());
        digitar(token, R.id.code, "0000");
        clicar(token, R.id.button_code);

        // validaCode answers ERRO when the code does not match the one stored for the token's
        // phone.
        assertEquals("Código inválido, por favor tente novamente", ShadowToast.getTextOfLatestToast());
        assertFalse(token.isFinishing());
        assertFalse(preferencias.contains("logado"));
        // The app must start no activity after a failed login, so it stays on the token screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
