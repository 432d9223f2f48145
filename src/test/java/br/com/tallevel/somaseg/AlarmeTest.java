/*
 * Robolectric tests of the alarm, inspector and message flows. Each test is driven by data pushes
 * and checked against toasts, dialogs, started activities and stored preferences. The helpers in
 * this class build alarm pushes and open the alarm and handling screens; push, entrar, iniciar,
 * abrir, central and preferencias come from BaseTeste. Account names, zones, passwords and camera
 * counts asserted below are not set in this file.
 */
package br.com.tallevel.somaseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.tallevel.somaseg.GridCameras.GridCamerasActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmeTest extends BaseTeste {

    private void pushAlarme(String tipoAlarme, String idMsg, String idConta) {
        // Every alarm push built here uses empresa "7" and partition 1 "Casa". That is why the
        // detail text asserted below ends with "Partição: 1 Casa".
        push("tipoNotificacao", "ALARME", "tipoAlarme", tipoAlarme, "idMsg", idMsg, "idConta", idConta,
                "idEmpresa", "7", "noParticao", "1", "nomeParticao", "Casa");
    }

    /** The alarm screen for a pushed alarm, as VerificaTrataPushMessage opens it. */
    private AceiteAlarmeActivity alarme(String tipoAlarme, String idMsg) {
        // Always account 101; only the alarm type and message id vary.
        pushAlarme(tipoAlarme, idMsg, "101");
        // Started directly rather than through the home screen, so each call gets a fresh alarm
        // screen for the latest push.
        return iniciar(AceiteAlarmeActivity.class, null);
    }

    private DisparoActivity disparo(String tipoAlarme, String idConta) {
        pushAlarme(tipoAlarme, "M1", idConta);
        DisparoActivity disparo = iniciar(DisparoActivity.class, null);
        executarServicos();
        return disparo;
    }

    private AlertDialog modal() {
        // Returns the latest dialog shown anywhere, so it must be read right after the step that
        // opens the dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String textoModal() {
        // android.R.id.message is the platform view that holds an AlertDialog's text.
        return ((TextView) modal().findViewById(android.R.id.message)).getText().toString();
    }

    private void assertAberta(Class<? extends Activity> classe) {
        // getNextStartedActivity consumes the intent it returns, so consecutive assertAberta calls
        // check consecutive starts in order.
        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(classe.getName(), aberta.getComponent().getClassName());
    }

    private void senha(DisparoActivity disparo, String senha) {
        clicar(disparo, R.id.button_ok);
        // The password field is the only child of the dialog's custom frame, because ModalSenha
        // adds it with setView.
        FrameLayout campo = modal().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) campo.getChildAt(0)).setText(senha);
        // Pressing OK stores the text in password and calls AcaoModal, as BaseAlarmeActivity wires
        // it.
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        executarServicos();
    }

    /** An alarm push asks the arm state and opens the alarm screen with its text. */
    @Test
    public void pushDeAlarmeAbreTelaDeAlarme() {
        entrar();
        pushAlarme("NARM", "M1", "101");

        // The first service started after the push is the armed-state query, sent before the alarm
        // screen is checked.
        assertEquals("br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMADO_DESARMADO", shadowOf(app).getNextStartedService().getAction());
        AceiteAlarmeActivity tela = abrir(AceiteAlarmeActivity.class);
        // An alarm of type "NARM" is shown as "Alarme não ativado".
        assertEquals("Alarme não ativado", ((TextView) tela.findViewById(R.id.nome_alarme)).getText().toString());
        assertEquals("Conta: Residência Centro\nPartição: 1 Casa", ((TextView) tela.findViewById(R.id.detalhes_alarme)).getText().toString());
        assertEquals(1, preferencias.getInt("alarme", 0));
    }

    /** Accepting opens the handling screen of the alarm type; a taken alarm goes home. */
    @Test
    public void aceitarAlarme() {
        entrar();
        clicar(alarme("VIOLACAO", "M1"), R.id.button_aceitar);
        assertAberta(DisparoActivity.class);
        // Accepting sets alarmeAceito to 1; the next alarm push sets it back to 0.
        assertEquals(1, preferencias.getInt("alarmeAceito", 0));

        // "NARM" opens TratamentoActivity rather than DisparoActivity.
        clicar(alarme("NARM", "M2"), R.id.button_aceitar);
        assertAberta(TratamentoActivity.class);

        // Accepting message M1 a second time gives the "already handled" toast, returns home and
        // clears the alarm flag.
        clicar(alarme("VIOLACAO", "M1"), R.id.button_aceitar);
        assertEquals("Alarme já está em tratamento por outro usuário", ShadowToast.getTextOfLatestToast());
        assertAberta(MainActivity.class);
        assertEquals(0, preferencias.getInt("alarme", 1));
    }

    /** OS alarm types open an OS or are ignored at the central; others locally. */
    @Test
    public void alarmesDeOsEIgnorar() {
        entrar();
        AceiteAlarmeActivity tela = alarme("BATERIABAIXA", "M3");
        // For an OS alarm type the accept button reads "Abrir OS", and the request carries motivo
        // form-encoded, with the space as "+".
        assertEquals("Abrir OS", ((Button) tela.findViewById(R.id.button_aceitar)).getText().toString());
        clicar(tela, R.id.button_aceitar);
        assertEquals("Pedido de Ordem de Serviço encaminhado com sucesso.", ShadowToast.getTextOfLatestToast());
        // The last recorded request is the one just sent.
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&motivo=BATERIA+BAIXA"));
        assertAberta(MainActivity.class);

        clicar(alarme("AC", "M4"), R.id.button_ignorar);
        assertEquals("Alarme ignorado com sucesso", ShadowToast.getTextOfLatestToast());
        assertAberta(MainActivity.class);

        // For VIOLACAO, ignoring is local. The request count is taken after pending work has run,
        // then compared to show that no request was sent.
        tela = alarme("VIOLACAO", "M5");
        executarServicos();
        int requisicoes = central.requisicoes.size();
        clicar(tela, R.id.button_ignorar);
        assertEquals(requisicoes, central.requisicoes.size());
        assertAberta(MainActivity.class);
        assertEquals(0, preferencias.getInt("alarme", 1));
    }

    /** A panic outside the base: the last location rebuilds the address, then maps. */
    @Test
    public void panicoForaDaBase() {
        MainActivity home = entrar();
        // GetLocationGPSReceiver reads the GPS last-known fix first, so this location is the one
        // reported.
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.5610);
        fixo.setLongitude(-46.6560);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo);
        clicar(home, R.id.button_panico);
        clicar(abrir(PanicActivity.class), R.id.panic_button);

        // The push carries an estimated address and coordinates. These are shown first and
        // replaced after acceptance.
        push("tipoNotificacao", "ALARME", "tipoAlarme", "PANICOFORABASE", "idMsg", "P1", "idConta", "101",
                "mensagem", "Contato em pânico fora da base", "ruaEstimadaPanico", "Rua Antiga", "numeroEstimadoPanico", "5",
                "bairroEstimadoPanico", "Centro", "cidadeEstimadaPanico", "São Paulo", "estadoEstimadoPanico", "SP",
                "latitudePanico", "-23.5", "longitudePanico", "-46.6");
        AceiteAlarmeActivity tela = iniciar(AceiteAlarmeActivity.class, null);
        TextView detalhes = tela.findViewById(R.id.detalhes_alarme);
        assertEquals("Contato em pânico fora da base", ((TextView) tela.findViewById(R.id.nome_alarme)).getText().toString());
        assertTrue(detalhes.getText().toString().contains("Rua: Rua Antiga"));

        clicar(tela, R.id.button_aceitar);
        // After accepting, the address comes from the fixed location, not from the pushed street.
        assertTrue(detalhes.getText().toString().contains("Rua: Avenida Paulista\n"));
        assertTrue(detalhes.getText().toString().contains("Bairro: Bela Vista\n"));
        // With no map app installed, the screen shows this toast instead of opening a map.
        assertEquals("Instale o aplicativo Google Maps", ShadowToast.getTextOfLatestToast());
    }

    /** The handling screen loads zones or the disarm info for its alarm type. */
    @Test
    public void disparoCarregaZonasOuDesarme() {
        entrar();
        DisparoActivity disparo = disparo("VIOLACAO", "101");
        assertEquals("Disparo", disparo.getTitle().toString());
        // VIOLACAO lists the zones, one per line.
        assertEquals("Zona 3 - Sala\nZona 5 - Cozinha", ((TextView) disparo.findViewById(R.id.list_zonas)).getText().toString());

        disparo = disparo("ARMADOFORAHORA", "101");
        assertEquals("Armado fora de hora", disparo.getTitle().toString());
        // ARMADOFORAHORA shows the disarm info in the same view instead of zones.
        assertEquals("Desarmado às 02:14 pelo usuário 2 (Maria)", ((TextView) disparo.findViewById(R.id.list_zonas)).getText().toString());
    }

    /** A wrong password stays; duress, right password and inspector end the handling. */
    @Test
    public void disparoSenhaEInspetor() {
        entrar();
        shadowOf(app).clearNextStartedActivities();
        DisparoActivity disparo = disparo("VIOLACAO", "101");
        // "9999" is rejected: senhaErrada goes to 1 and the screen stays open.
        senha(disparo, "9999");
        assertEquals("Senha incorreta, por favor tente novamente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, disparo.senhaErrada);
        assertFalse(disparo.isFinishing());

        // "4321" finishes the screen, opens home and clears the alarm flag.
        senha(disparo, "4321");
        assertTrue(disparo.isFinishing());
        assertAberta(MainActivity.class);
        assertEquals(0, preferencias.getInt("alarme", 1));

        // "1234" also ends the handling and returns home.
        senha(disparo("VIOLACAO", "101"), "1234");
        assertAberta(MainActivity.class);

        disparo = disparo("VIOLACAO", "101");
        clicar(disparo, R.id.button_inspetor);
        assertTrue(disparo.isFinishing());
        // The inspector button sends acao=INSPETOR and finishes the screen.
        assertTrue(central.requisicoes.get(central.requisicoes.size() - 1).contains("&acao=INSPETOR"));
    }

    /** Cameras, the OS rule (verificaPermissaoOS), history and panic screens. */
    @Test
    public void disparoCamerasOsHistoricoPanico() {
        entrar();
        DisparoActivity disparo = disparo("VIOLACAO", "101");
        shadowOf(app).clearNextStartedActivities();

        clicar(disparo, R.id.button_cameras);
        // Two cameras are handed over, and sizeCameras is 2.
        assertEquals(2, abrir(GridCamerasActivity.class).getIntent().getIntExtra("sizeCameras", 0));
        clicar(disparo, R.id.button_historico);
        assertEquals("101", shadowOf(app).getNextStartedActivity().getStringExtra("idConta"));
        clicar(disparo, R.id.button_panico);
        assertAberta(PanicActivity.class);

        // The OS button opens SomaOsActivity for account 101.
        clicar(disparo, R.id.button_os);
        assertAberta(SomaOsActivity.class);
        // account, toast (null: the OS screen opens)
        String[][] casos = {{"102", null}, {"103", "A conta não possui contrato vinculado ao Gestor"},
                {"999", "Houve um erro ao recuperar as informações"}};
        // Each case sets idContaPush and calls callOsActivity directly. ShadowToast.reset makes
        // "no toast" read as null, and a null expected toast must pair with a started activity.
        for (String[] caso : casos) {
            ShadowToast.reset();
            disparo.idContaPush = caso[0];
            disparo.callOsActivity(null);
            assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
            assertEquals(caso[1] == null, shadowOf(app).getNextStartedActivity() != null);
        }
        disparo.idContaPush = "102";
        // Every quoted "email" in the stored list becomes an empty string. Account 102 then
        // reports that no OS opening method is configured.
        preferencias.put("Contas", preferencias.getString("Contas", "").replace("\"email\"", "\"\""));
        disparo.callOsActivity(null);
        assertEquals("A empresa da conta não possui método de abertura de OS configurado", ShadowToast.getTextOfLatestToast());

        // A second tap on the camera button now reports that the account has no cameras.
        clicar(disparo, R.id.button_cameras);
        assertEquals("Não existem cameras vinculadas a esta conta", ShadowToast.getTextOfLatestToast());
    }

    /** A message push merges the partition state into Contas and shows its modal. */
    @Test
    public void pushDeMensagem() {
        MainActivity home = entrar();
        push("tipoNotificacao", "MENSAGEM", "mensagem", "PARTICAO 1 DESARMADA", "idConta", "101",
                "dadosParticao", "[{\"idConta\":\"101\",\"noParticao\":\"1\",\"armada\":\"0\"}]");

        // The message becomes the dialog text. dadosParticao sets partition 1 of account 101 to 0,
        // and the home menu item shows "Desarmado".
        assertEquals("PARTICAO 1 DESARMADA", textoModal());
        assertEquals(0, preferencias.getInt("ArmadoDesarmado", -1));
        assertEquals("Desarmado", home.itemArmadoDesarmado.getTitle().toString());
        // Contas gains armadoDesarmado "0" next to the partition's name, and the
        // push_dadosParticao key is removed afterwards.
        assertTrue(preferencias.getString("Contas", "").contains("\"nomeParticao\":\"Casa\",\"armadoDesarmado\":\"0\""));
        assertFalse(preferencias.contains("push_dadosParticao"));
        // For a message about the current account the positive button is hidden. In
        // mensagemTrocaDeConta, about another account, that button switches accounts.
        assertFalse(modal().getButton(DialogInterface.BUTTON_POSITIVE).isShown());

        // The negative button closes the dialog and clears the mensagem flag.
        modal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        executarServicos();
        assertEquals(0, preferencias.getInt("mensagem", 1));
    }

    /** "Acessar a conta" of a message about another account makes it current. */
    @Test
    public void mensagemTrocaDeConta() {
        MainActivity home = entrar();
        shadowOf(app).clearNextStartedActivities();
        push("tipoNotificacao", "MENSAGEM", "mensagem", "Pagamento confirmado", "idConta", "102");

        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        executarServicos();
        assertEquals("102", preferencias.getString("idConta", ""));
        assertEquals("Loja Jardim", preferencias.getString("nomeConta", ""));
        // Switching accounts finishes the home screen that showed the dialog.
        assertTrue(home.isFinishing());

        // an account without partitions keeps no state of the previous one
        home = abrir(MainActivity.class);
        // Account 104 has no partitions. So noParticaoAtual becomes "", ArmadoDesarmado is
        // removed, and a new home screen shows "--".
        push("tipoNotificacao", "MENSAGEM", "mensagem", "Conta nova", "idConta", "104");
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        executarServicos();
        assertEquals("", preferencias.getString("noParticaoAtual", null));
        assertEquals("--", abrir(MainActivity.class).itemArmadoDesarmado.getTitle().toString());
    }

    /** Inspector pushes (environment ok / violated) and the clear push. */
    @Test
    public void pushesDeInspetorEClear() {
        entrar();
        push("tipoNotificacao", "INSPETOR", "tipoResposta", "AMBIENTEOK", "idConta", "101", "mensagem", "Local vistoriado");
        InspecaoActivity inspecao = abrir(InspecaoActivity.class);
        assertEquals("Local vistoriado", ((TextView) inspecao.findViewById(R.id.mensagem_inspecao)).getText().toString());
        // the response is handled once: the launcher then reaches home
        fecharTodas();
        iniciar(MainActivity.class, null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        push("tipoNotificacao", "INSPETOR", "tipoResposta", "AMBIENTEVIOLADO", "idConta", "102");
        abrir(MainActivity.class);
        // AMBIENTEVIOLADO is shown as a dialog on the home screen instead of its own screen, and
        // the inspetor flag is cleared once the dialog is shown.
        assertEquals("Informamos que a vistoria do local foi realizada e em breve você será contactado por um operador", textoModal());
        assertEquals(0, preferencias.getInt("inspetor", 1));
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        executarServicos();
        // The dialog's positive button makes account 102 current.
        assertEquals("102", preferencias.getString("idConta", ""));
        abrir(MainActivity.class);

        pushAlarme("VIOLACAO", "M1", "101");
        abrir(AceiteAlarmeActivity.class);
        // CLEAR lowers the alarm flag even while the alarm screen is open.
        push("tipoNotificacao", "CLEAR");
        assertEquals(0, preferencias.getInt("alarme", 1));
        abrir(MainActivity.class);
    }

    /** Pushes that came while closed are handled on resume: inspector, alarm, message. */
    @Test
    public void pushesPendentesNaOrdem() {
        entrar();
        // These pushes arrive while no screen is open; they are stored and handled at the next
        // start.
        fecharTodas();
        push("tipoNotificacao", "MENSAGEM", "mensagem", "Boletos disponíveis");
        pushAlarme("VIOLACAO", "M1", "101");
        push("tipoNotificacao", "INSPETOR", "tipoResposta", "AMBIENTEOK");
        shadowOf(app).clearNextStartedActivities();

        // On start the inspector response comes first, then the alarm, then the message. Each flag
        // is cleared by hand so that the next start reaches the next pending push.
        iniciar(MainActivity.class, null);
        assertAberta(InspecaoActivity.class);
        fecharTodas();
        preferencias.put("inspetor", 0);
        iniciar(MainActivity.class, null);
        assertAberta(AceiteAlarmeActivity.class);
        fecharTodas();
        preferencias.put("alarme", 0);
        iniciar(MainActivity.class, null);
        assertEquals("Boletos disponíveis", textoModal());
    }
}
