/*
 * Drives the home screen through the BaseTeste helpers. Most tests log in with entrar(), click
 * buttons, and let executarServicos() run the started services so the central answers. They then
 * check toasts, button state, the activities home starts and the requests the central recorded.
 * Accounts are switched with homeDaConta(), which reopens home so it reads the account again, or a
 * test skips the login by putting "logado" to 1 and setting the flags straight in the preferences.
 * ShadowToast keeps the latest toast across steps, so reset() is needed wherever two steps expect
 * the same text.
 */
package br.com.tallevel.somaseg;

import static android.os.Looper.getMainLooper;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.tallevel.somaseg.GridCameras.GridCamerasActivity;
import br.com.tallevel.somaseg.zonasActivity.ZonaNovaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BaseTeste {

    /**
     * Checks all three marks of a button's state together: enabled, clickable, and alpha 1 against
     * 0.5. A button that is only greyed out, or only made unclickable, fails here.
     */
    private void assertHabilitado(View botao, boolean habilitado) {
        assertEquals(habilitado, botao.isEnabled());
        assertEquals(habilitado, botao.isClickable());
        assertEquals(habilitado ? 1f : 0.5f, botao.getAlpha(), 0f);
    }

    /** The buttons follow the account flags. */
    @Test
    public void botoesSeguemAsFlagsDaConta() {
        // The account entrar() logs into has camera and automation enabled, the bill button shown
        // and notifications on.
        MainActivity home = entrar();
        assertHabilitado(home.button_camera, true);
        assertHabilitado(home.button_automacao, true);
        assertEquals(View.VISIBLE, home.button_boleto.getVisibility());
        assertTrue(((CheckBox) home.checkbox_notificacao).isChecked());

        // homeDaConta closes every screen before starting home, so the flags below are those of
        // account 102 alone and not left over from the first home.
        home = homeDaConta("102");
        assertEquals("Loja Jardim", home.getTitle().toString());
        assertHabilitado(home.button_camera, false);
        assertHabilitado(home.button_historico, true);
        // temAutomacao 1 without temPgm
        assertHabilitado(home.button_automacao, false);
        // These buttons are checked for INVISIBLE, so a change to GONE would fail these
        // assertions.
        assertEquals(View.INVISIBLE, home.button_boleto.getVisibility());
        assertEquals(View.INVISIBLE, home.button_sac.getVisibility());
        assertEquals(View.INVISIBLE, home.button_comercial.getVisibility());
        assertFalse(((CheckBox) home.checkbox_notificacao).isChecked());

        // temMakaw 1 shows the three buttons, each enabled by its own flag
        home = homeDaConta("103");
        assertEquals(View.VISIBLE, home.button_sac.getVisibility());
        assertHabilitado(home.button_boleto, true);
        assertHabilitado(home.button_es, false);
    }

    /** The notifications box asks the central; a refused change puts the box back. */
    @Test
    public void caixaDeNotificacoes() {
        MainActivity home = entrar();
        CheckBox caixa = (CheckBox) home.checkbox_notificacao;

        // The click unticks the box and sends ativaDesativa=0; an accepted change shows no toast
        // at all.
        caixa.performClick();
        executarServicos();
        assertFalse(caixa.isChecked());
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&ativaDesativa=0"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // an account the central does not know refuses, with the state it keeps
        home.idConta = "999";
        // Writing the field on the live screen makes the next request go out for account 999,
        // which the central refuses. The click ticks the box, and the refusal must untick it again
        // to match the state the central keeps.
        caixa.performClick();
        executarServicos();
        assertFalse(caixa.isChecked());
        assertEquals("Não foi possível alterar a configuração de notificação. Favor tentar novamente.", ShadowToast.getTextOfLatestToast());
    }

    /** Assisted entry. */
    @Test
    public void entradaAssistida() {
        MainActivity home = entrar();
        clicar(home, R.id.button_ea);
        assertEquals("Entrada assistida solicitada com sucesso", ShadowToast.getTextOfLatestToast());
    }

    /** MIGRANDO with and without motivo, an empty reply, an unknown account. */
    @Test
    public void entradaAssistidaRespostasDeErro() {
        MainActivity home = entrar();
        // The replies are sent by hand on the action home listens to, so error bodies can be tried
        // without the central producing them. LocalBroadcastManager posts to the main looper,
        // hence the idle() after each send.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        String acao = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA";

        clicar(home, R.id.button_ea);
        lbm.sendBroadcast(new Intent(acao).putExtra("HttpResult", "{\"message\":\"MIGRANDO\",\"motivo\":\"Migração em andamento\"}"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Migração em andamento", ShadowToast.getTextOfLatestToast());
        // Without "motivo" the screen falls back to a fixed message instead of an empty toast.
        lbm.sendBroadcast(new Intent(acao).putExtra("HttpResult", "{\"message\":\"MIGRANDO\"}"));
        shadowOf(getMainLooper()).idle();
        assertEquals("No momento seu acesso está indisponível", ShadowToast.getTextOfLatestToast());

        home.idConta = "999";
        clicar(home, R.id.button_ea);
        assertEquals("Erro ao solicitar entrada assistida", ShadowToast.getTextOfLatestToast());

        // Both failure cases give the same text, so the toast is cleared first; otherwise the
        // assertion after stopping the central would pass on the previous toast.
        ShadowToast.reset();
        // With the central stopped the request fails outright rather than being refused, and must
        // still end in the error toast.
        central.parar();
        clicar(home, R.id.button_ea);
        assertEquals("Erro ao solicitar entrada assistida", ShadowToast.getTextOfLatestToast());
    }

    /** Medical emergency and vehicle breakdown go with the phone's location. */
    @Test
    public void emergenciaComLocalizacao() {
        MainActivity home = entrar();
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.55);
        fixo.setLongitude(-46.63);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo);

        clicar(home, R.id.button_emergencia_medica);
        assertEquals("Emergência médica enviada com sucesso", ShadowToast.getTextOfLatestToast());
        // The coordinates go into the request as the Location's values: a latitude of -23.55 is
        // sent as "latitude=-23.55".
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&acao=MEDICA&latitude=-23.55&longitude=-46.63"));

        // With no last-known fix the request is still sent, and the toast says it went without
        // location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        clicar(home, R.id.button_emergencia_veicular);
        assertEquals("Pane de veículo enviada com sucesso, porém, sem localização", ShadowToast.getTextOfLatestToast());

        // offline, the location dialog closes with the toast
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A null active network means offline. The toast must appear and the location dialog must
        // be closed, not left showing.
        clicar(home, R.id.button_emergencia_medica);
        assertEquals("Sem internet disponível no momento", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The account's cameras listed, a tap plays one; none gives a toast. */
    @Test
    public void camerasDaConta() {
        MainActivity home = entrar();
        // clicar runs the services, so the camera list has been fetched before abrir() takes the
        // activity home started.
        clicar(home, R.id.button_camera);
        GridCamerasActivity grade = abrir(GridCamerasActivity.class);
        GridView lista = grade.findViewById(R.id.grid_cameras);
        // Account 101 has two cameras; position 1 is the second, "Quintal".
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Quintal", lista.getAdapter().getItem(1));

        // The click handler is driven only by position and id here, so a null view is enough.
        lista.performItemClick(null, 1, 1);
        CameraVideoActivity video = abrir(CameraVideoActivity.class);
        assertEquals("Quintal", video.getTitle().toString());
        assertEquals("rtsp://cameras.invalid/101/quintal", shadowOf((VideoView) video.findViewById(R.id.video_camera)).getVideoURIString());

        // The handler is called directly with a null View. Account 102 has no cameras, so only the
        // toast appears and no screen opens.
        homeDaConta("102").callCameraActivity(null);
        assertEquals("Não existem cameras vinculadas a esta conta", ShadowToast.getTextOfLatestToast());
    }

    /** Each feature screen opens with the account. */
    @Test
    public void telasAbremComAConta() {
        MainActivity home = entrar();
        // Clears what the login started, so each getNextStartedActivity below returns the screen
        // that click just started.
        shadowOf(app).clearNextStartedActivities();
        Object[][] telas = {
                {R.id.button_historico, Historico2Activity.class}, {R.id.button_os, SomaOsActivity.class},
                {R.id.button_sac, SacActivity.class}, {R.id.button_plano, PlanoActivity.class},
                {R.id.button_comercial, ComercialActivity.class}, {R.id.button_boleto, BoletoActivity.class},
                {R.id.button_automacao, AutomacaoActivity.class}, {R.id.button_panico, PanicActivity.class},
                {R.id.button_emergencia, EmergenciaActivity.class}, {R.id.button_es, EntradaSeguraActivity.class},
                {R.id.button_usuario, UsuarioActivity.class}, {R.id.button_zona, ZonaNovaActivity.class},
                {R.id.button_foto, ImagemActivity.class}};
        for (Object[] tela : telas) {
            home.findViewById((Integer) tela[0]).performClick();
            Intent aberta = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) tela[1]).getName(), aberta.getComponent().getClassName());
            // Only screens that receive "idConta" are checked; when present it must be the
            // logged-in account 101.
            if (aberta.hasExtra("idConta")) {
                assertEquals("101", aberta.getStringExtra("idConta"));
            }
            // Starting each screen with its intent runs its setup. asSubclass makes the test fail
            // if a listed class does not extend BaseActivity.
            iniciar(((Class<?>) tela[1]).asSubclass(BaseActivity.class), aberta);
        }
    }

    /** The OS method, and SAC / Plano / Comercial / Boleto by temMakaw and temContrato. */
    @Test
    public void regrasDeOsEDeContrato() {
        // Logged in without entrar(), home reads the flags only from the preferences set in each
        // row below.
        preferencias.put("logado", 1);
        String semContrato = "A conta ativa no momento não possui contrato vinculado ao Gestor";
        // metodoTratamentoOS, sistemaAberturaOS, temMakaw, temContrato, the OS toast (null: it opens)
        Object[][] casos = {
                {"email", "M", 1, 0, null}, {"os", "M", 1, 1, null}, {"os", "M", 0, 0, null},
                {"OS", "G", 1, 0, null}, {"os", "m", 1, 0, semContrato},
                {"", "M", 1, 1, "A empresa da conta ativa no momento não possui método de abertura de OS configurado"}};
        // A null expected toast means SomaOsActivity must be started and no toast shown. For
        // example "os" with "M" opens even with temMakaw 0, while "os" with "m" shows the
        // no-contract toast instead.
        for (Object[] caso : casos) {
            preferencias.put("metodoTratamentoOS", (String) caso[0]);
            preferencias.put("sistemaAberturaOS", (String) caso[1]);
            preferencias.put("temMakaw", (Integer) caso[2]);
            preferencias.put("temContrato", (Integer) caso[3]);
            // A new home per row, since the preferences are read when the screen starts.
            MainActivity home = iniciar(MainActivity.class, null);
            // Earlier starts and toasts are cleared so the checks below see only this row's click.
            shadowOf(app).clearNextStartedActivities();
            ShadowToast.reset();

            home.callSomaOsActivity(null);
            Intent aberta = shadowOf(app).getNextStartedActivity();
            assertEquals(caso[4], ShadowToast.getTextOfLatestToast());
            // aberta may be null when a toast is expected, hence the null check before reading its
            // class.
            assertEquals(caso[4] == null, aberta != null && aberta.getComponent().getClassName().equals(SomaOsActivity.class.getName()));

            ShadowToast.reset();
            home.callSacActivity(null);
            // SAC opens only when both temMakaw and temContrato are 1. Row {"os","M",1,1} opens
            // it; row {"email","M",1,0} gives the no-contract toast.
            boolean contrato = (Integer) caso[2] == 1 && (Integer) caso[3] == 1;
            assertEquals(contrato, shadowOf(app).getNextStartedActivity() != null);
            assertEquals(contrato ? null : semContrato, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The menu shows the arm state; choosing it asks the central, which the screens reload. */
    @Test
    public void estadoArmadoDesarmado() {
        MainActivity home = entrar();
        assertEquals("Armado", home.itemArmadoDesarmado.getTitle().toString());

        // VerificaArmadoDesarmado takes the menu title from the "ArmadoDesarmado" preference, so
        // setting 0 and calling it shows "Desarmado" without the central.
        preferencias.put("ArmadoDesarmado", 0);
        home.VerificaArmadoDesarmado();
        assertEquals("Desarmado", home.itemArmadoDesarmado.getTitle().toString());

        // Choosing the item sends the armadoDesarmado request. After the central's answer the
        // preference is 1 and the title reads "Armado" again.
        home.onOptionsItemSelected(home.itemArmadoDesarmado);
        executarServicos();
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).startsWith("/mobile/armadoDesarmado"));
        assertEquals(1, preferencias.getInt("ArmadoDesarmado", -1));
        assertEquals("Armado", home.itemArmadoDesarmado.getTitle().toString());
    }

    /** LiberaArmarDesarmar with and without "recarregarArmadoDesarmado". */
    @Test
    public void liberacaoDeArmarDesarmar() {
        // With a reload pending and release off, home shows "--" with the item disabled, and
        // removes the reload key once the looper is idle.
        preferencias.put("logado", 1);
        preferencias.put("recarregarArmadoDesarmado", true);
        preferencias.put("armadoDesarmadoLiberado", false);
        MainActivity home = iniciar(MainActivity.class, null);
        shadowOf(getMainLooper()).idle();
        assertFalse(home.itemArmadoDesarmado.isEnabled());
        assertFalse(preferencias.contains("recarregarArmadoDesarmado"));
        assertEquals("--", home.itemArmadoDesarmado.getTitle().toString());

        // With the reload key false the item is enabled, but "armadoDesarmadoLiberado" is still
        // false after this start.
        preferencias.put("recarregarArmadoDesarmado", false);
        home = iniciar(MainActivity.class, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(home.itemArmadoDesarmado.isEnabled());
        assertFalse(preferencias.getBoolean("armadoDesarmadoLiberado", true));

        // A further start with nothing changed finds the release flag true, so these three starts
        // only hold in this order.
        home = iniciar(MainActivity.class, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(home.itemArmadoDesarmado.isEnabled());
        assertTrue(preferencias.getBoolean("armadoDesarmadoLiberado", false));
    }
}
