package br.com.tallevel.somaseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TelasTest extends BaseTeste {

    /** Sends a panic from the panic screen, at this location. */
    private PanicActivity enviarPanico(double latitude, double longitude) {
        MainActivity home = entrar();
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(latitude);
        fixo.setLongitude(longitude);
        // The last known GPS position is set before the panic screen opens, so the panic request
        // carries exactly these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo);
        clicar(home, R.id.button_panico);
        PanicActivity panico = abrir(PanicActivity.class);
        clicar(panico, R.id.panic_button);
        return panico;
    }

    /** A commercial lead is required, sent, and closes the screen. */
    @Test
    public void leadComercial() {
        clicar(entrar(), R.id.button_comercial);
        ComercialActivity comercial = abrir(ComercialActivity.class);
        EditText solicitacao = comercial.findViewById(R.id.solicitacao);

        // The first click has an empty field, and it must be refused on the spot with the
        // required-field error.
        clicar(comercial, R.id.enviarButton);
        assertEquals("Este campo é obrigatório", solicitacao.getError().toString());

        digitar(comercial, R.id.solicitacao, "Quero uma câmera a mais");
        clicar(comercial, R.id.enviarButton);
        assertEquals("Solicitação enviada com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(comercial.isFinishing());
        // The form body is URL-encoded in UTF-8: spaces become + and â becomes its two bytes,
        // %C3%A2.
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("solicitacao=Quero+uma+c%C3%A2mera+a+mais"));
    }

    /** A failed send keeps the text and gives the buttons back. */
    @Test
    public void leadComercialComErroMantemTexto() {
        clicar(entrar(), R.id.button_comercial);
        ComercialActivity comercial = abrir(ComercialActivity.class);
        // Stopping the server makes the send fail at the network level, which exercises the app's
        // error path and not an ERRO reply.
        central.parar();
        digitar(comercial, R.id.solicitacao, "Proposta");
        clicar(comercial, R.id.enviarButton);

        assertEquals("Erro ao enviar solicitação, por favor tente novamente", ShadowToast.getTextOfLatestToast());
        assertEquals("Proposta", ((EditText) comercial.findViewById(R.id.solicitacao)).getText().toString());
        assertTrue(comercial.findViewById(R.id.enviarButton).isEnabled());
        assertFalse(comercial.isFinishing());
    }

    /** The camera list from cameraMulti; a tap plays; no cameras gives its row. */
    @Test
    public void listaDeCameras() {
        entrar();
        CameraActivity cameras = iniciar(CameraActivity.class, null);
        executarServicos();
        ListView lista = cameras.findViewById(R.id.list_cameras);
        // The two rows come from the account's cameras array, which cameraMulti returns along with
        // countCameras.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Portão", lista.getAdapter().getItem(0));

        shadowOf(lista).performItemClick(0);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraVideoActivity.class.getName(), video.getComponent().getClassName());
        // The tapped row's stream URL is passed to the player as the urlCamera extra.
        assertEquals("rtsp://cameras.invalid/101/portao", video.getStringExtra("urlCamera"));

        // This switches the stored account, so the next cameraMulti asks for account 102; the test
        // expects that account to give the no-cameras row.
        preferencias.put("idConta", "102");
        lista = iniciar(CameraActivity.class, null).findViewById(R.id.list_cameras);
        executarServicos();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Não há cameras para esta conta", lista.getAdapter().getItem(0));
    }

    /** Panic with location, its id kept, the update service started, the screen closed. */
    @Test
    public void panicoEnviado() {
        PanicActivity panico = enviarPanico(-23.5610, -46.6560);

        assertEquals("Pânico enviado com sucesso", ShadowToast.getTextOfLatestToast());
        // The central numbers panics from a counter that starts at 1, so the first panic it
        // registers is P1.
        assertEquals("P1", preferencias.getString("idMessagePanico", ""));
        assertTrue(servicos.containsKey(PanicoService.class));
        assertTrue(panico.isFinishing());
        // The coordinates appear as Java prints the doubles, so -23.5610 is sent as -23.561.
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&latitude=-23.561&longitude=-46.656"));
    }

    /** Offline, the button comes back. */
    @Test
    public void panicoSemInternetDevolveBotao() {
        clicar(entrar(), R.id.button_panico);
        PanicActivity panico = abrir(PanicActivity.class);
        // With no active network the app must refuse before sending, which leaves the panic button
        // visible.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clicar(panico, R.id.panic_button);

        assertEquals("Não há conexão com a internet disponível no momento", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panico.findViewById(R.id.panic_button).getVisibility());
        assertFalse(panico.isFinishing());
    }

    /** The panic service sends the location until the central answers CONCLUIDO. */
    @Test
    public void panicoServiceAteConcluido() throws Exception {
        enviarPanico(-23.5610, -46.6560);
        // its first tick goes out at once, from the service's own thread
        for (int espera = 0; espera < 250 && !central.requisicoes.get(central.requisicoes.size() - 1).startsWith("/mobile/atualizaLocalizacaoPanico"); espera++) {
            Thread.sleep(20);
            executarServicos();
        }
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&idMessagePanico=P1"));
        // On a panic's first update the central answers OK, so the app keeps the panic id.
        assertEquals("P1", preferencias.getString("idMessagePanico", ""));

        // the next tick, as the service's timer sends it
        app.sendBroadcast(new Intent(app, GetLocationGPSReceiver.class).putExtra("origem", "PanicoService"));
        // The second update brings the panic's count to 2, so the central answers CONCLUIDO.
        executarServicos();
        // After CONCLUIDO the app drops the panic id and the service stops itself.
        assertFalse(preferencias.contains("idMessagePanico"));
        PanicoService servico = (PanicoService) servicos.get(PanicoService.class).get();
        assertTrue(servico.stop);
        assertTrue(shadowOf(servico).isStoppedBySelf());
    }
}
