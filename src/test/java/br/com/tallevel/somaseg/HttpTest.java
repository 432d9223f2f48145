/*
 * Exercises the two request services directly, without screens. Each test builds an intent with
 * the URL, host, database user and password, account and partition, runs HttpService or
 * HttpServiceAsync through Robolectric's intent-service controller, and idles the main looper so
 * the reply broadcast arrives. It then checks the last request the central recorded and the
 * replies collected in respostas. Receivers go on LocalBroadcastManager, whose static instance
 * BaseTeste clears after each test, so no receiver outlives its test.
 */
package br.com.tallevel.somaseg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

public class HttpTest extends BaseTeste {

    /** Replies heard, as "RECEIVE_ACTION HttpResult". */
    private final List<String> respostas = new ArrayList<>();

    /**
     * Receivers are never unregistered within a test. Each listens to its own action, so earlier
     * ones stay silent while later actions run.
     */
    private void ouvir(String acao) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                respostas.add(intent.getAction() + " " + intent.getStringExtra("HttpResult"));
            }
        }, new IntentFilter(acao));
    }

    private Intent pedido(String acao, String url) {
        return new Intent(acao).putExtra("Url", url).putExtra("Host", Constants.HOST)
                .putExtra("DbUsername", Constants.DBUSERNAME).putExtra("DbPassword", Constants.DBPASSWORD)
                .putExtra("idConta", "101").putExtra("noParticao", "1");
    }

    /**
     * handleIntent runs the request on the test thread; the idle() then delivers the broadcast the
     * service sent.
     */
    private <T extends IntentService> IntentServiceController<T> executar(Class<T> servico, Intent pedido) {
        IntentServiceController<T> controller = Robolectric.buildIntentService(servico, pedido).create().handleIntent();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private String ultimaRequisicao() {
        return central.requisicoes.get(central.requisicoes.size() - 1);
    }

    /** Every SEND_* action of HttpService is one POST, answered under its RECEIVE_*. */
    @Test
    public void httpServiceRespondeNaAcaoPar() throws Exception {
        for (Field campo : Constants.class.getFields()) {
            // HttpService has no login action
            if (!campo.getName().startsWith("ACTION_SEND_HTTP") || campo.getName().equals("ACTION_SEND_HTTP_LOGIN")) {
                continue;
            }
            // The reply action is found by name, swapping SEND for RECEIVE. getField throws, and
            // the test fails, if a SEND action has no RECEIVE partner.
            String resposta = (String) Constants.class.getField(campo.getName().replace("ACTION_SEND_HTTP", "ACTION_RECEIVE_HTTP")).get(null);
            ouvir(resposta);
            int requisicoes = central.requisicoes.size();
            respostas.clear();

            // Every action goes to the same URL, since only the pairing of action and reply is
            // under test.
            executar(HttpService.class, pedido((String) campo.get(null), Constants.URL_SOMASEG_ARMADO_DESARMADO));

            // Exactly one new request and exactly one reply per action; a second POST or a doubled
            // broadcast fails with the field's name.
            assertEquals(campo.getName(), requisicoes + 1, central.requisicoes.size());
            assertEquals(campo.getName(), 1, respostas.size());
            assertTrue(respostas.get(0), respostas.get(0).startsWith(resposta + " {\"message\":"));
        }
    }

    /** Host first, the defaults, optional keys, and "" for a failure or a 404. */
    @Test
    public void httpServiceCorpoEFalhas() {
        ouvir(Constants.ACTION_RECEIVE_HTTP_ARMADO_DESARMADO);
        executar(HttpService.class, pedido(Constants.ACTION_SEND_HTTP_ARMADO_DESARMADO, Constants.URL_SOMASEG_ARMADO_DESARMADO));
        // The body starts with the path, then the host, ahead of every other key.
        assertTrue(ultimaRequisicao().startsWith("/mobile/armadoDesarmado &host=10.0.0.151&dbUsername="));
        assertTrue(ultimaRequisicao().endsWith("&token=null&aplicativoPortal=Vicom&versaoMetodo=1"));
        // An optional key is left out of the body entirely when its extra is absent.
        assertFalse(ultimaRequisicao().contains("liberaArmeDesarme"));

        executar(HttpService.class, pedido(Constants.ACTION_SEND_HTTP_ARMADO_DESARMADO, Constants.URL_SOMASEG_ARMADO_DESARMADO).putExtra("liberaArmeDesarme", "1"));
        assertTrue(ultimaRequisicao().contains("&liberaArmeDesarme=1&aplicativoPortal=Vicom"));

        // An "aplicativoPortal" extra replaces the default value and keeps its place before
        // "versaoMetodo".
        executar(HttpService.class, pedido(Constants.ACTION_SEND_HTTP_TOKEN, Constants.URL_SOMASEG_TOKEN).putExtra("aplicativoPortal", "Outro"));
        assertTrue(ultimaRequisicao().endsWith("&aplicativoPortal=Outro&versaoMetodo=1"));

        respostas.clear();
        // A path the central does not know returns 404. Together with the stopped central below,
        // it must give an empty HttpResult rather than no broadcast.
        executar(HttpService.class, pedido(Constants.ACTION_SEND_HTTP_ARMADO_DESARMADO, Constants.URL_SOMASEG + "/mobile/inexistente"));
        central.parar();
        executar(HttpService.class, pedido(Constants.ACTION_SEND_HTTP_ARMADO_DESARMADO, Constants.URL_SOMASEG_ARMADO_DESARMADO));
        assertEquals(2, respostas.size());
        assertEquals(Constants.ACTION_RECEIVE_HTTP_ARMADO_DESARMADO + " ", respostas.get(0));
        assertEquals(respostas.get(0), respostas.get(1));
    }

    /** HttpServiceAsync's five actions, in the foreground with RUN_BACKGROUND. */
    @Test
    public void httpServiceAsyncEmPrimeiroPlano() {
        String[] acoes = {"ARMADO_DESARMADO", "AUTOMACAO_ARMADO_DESARMADO", "GET_ACCOUNTS", "CONSULTAR_VERSAO_APP", "ATUALIZA_LOCALIZACAO_PANICO"};
        for (String acao : acoes) {
            ouvir("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_" + acao);
            respostas.clear();
            Intent pedido = pedido("br.com.tallevel.vicom.portal.action.SEND_HTTP_" + acao, Constants.URL_SOMASEG_ARMADO_DESARMADO)
                    .putExtra("background", "RUN_BACKGROUND");

            // get() returns the service instance, whose shadow records the foreground
            // notification.
            HttpServiceAsync servico = executar(HttpServiceAsync.class, pedido).get();

            // The RUN_BACKGROUND extra makes the service run in the foreground, so a notification
            // must have been posted.
            assertNotNull(acao, shadowOf(servico).getLastForegroundNotification());
            assertTrue(acao, ultimaRequisicao().startsWith("/mobile/armadoDesarmado &host=10.0.0.151&"));
            assertTrue(acao, ultimaRequisicao().contains("&aplicativoPortal=Vicom&versaoMetodo=1"));
            assertTrue(respostas.get(0), respostas.get(0).startsWith("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_" + acao + " {\"message\":"));
        }

        // a value with &, = or + arrives whole
        executar(HttpServiceAsync.class, pedido("br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO", Constants.URL_SOMASEG_ARMADO_DESARMADO).putExtra("senha", "a&b=c+d"));
        // The value is URL-encoded, so "&", "=" and "+" cannot split or alter the form fields.
        assertTrue(ultimaRequisicao().contains("&senha=a%26b%3Dc%2Bd&"));
    }

    /** A REDIRECT stores the central's data; the next request goes there with its server id. */
    @Test
    public void redirecionamento() {
        // The login comes first, since homeDaConta only switches the account of a logged-in app.
        entrar();
        MainActivity home = homeDaConta("103");

        // Account 103's first request gets a REDIRECT answer. The screen shows the failure toast
        // and stores the host and server id, while "urlRedirecionamento" still holds the central's
        // address.
        clicar(home, R.id.button_ea);
        assertEquals("Falha ao enviar requisição. Por favor, tente novamente!", ShadowToast.getTextOfLatestToast());
        assertEquals("central-regional", preferencias.getString("hostRedirecionamento", ""));
        assertEquals("2", preferencias.getString("idServidorEmpresa", ""));
        assertEquals(central.endereco(), preferencias.getString("urlRedirecionamento", ""));

        // The retry carries the stored host in place of the default, and adds idServidorEmpresa.
        clicar(home, R.id.button_ea);
        assertEquals("Entrada assistida solicitada com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(ultimaRequisicao().startsWith("/mobile/entradaAssistida &host=central-regional&"));
        assertTrue(ultimaRequisicao().contains("&idServidorEmpresa=2&"));
    }
}
