/*
 * Base for the app's screens. On creation it inflates the subclass layout, opens the shared
 * preference store, registers a local receiver for push broadcasts and loads the logged-in session
 * and feature flags into protected fields. Push state lives in preferences as the int flags
 * "alarme", "inspetor" and "mensagem" plus "push_" payload keys. The Verifica methods read a flag
 * and copy its payload into a field, the Trata methods act on it, and the ApagarInfo methods reset
 * the flag and remove the payload. On resume and on a MENSAGEM push, partition arm state from
 * "push_dadosParticao" is merged into the stored "Contas" JSON and a read broadcast is sent.
 */
package br.com.tallevel.somaseg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply only the layout id. Every helper here depends on onCreate having run, because
 * that is where appPreferences and the session fields are set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Session strings are copied from preference keys of the same name by VerificaLoginSomaseg.
     * They stay null when the user is not logged in or the key is absent.
     */
    protected String metodoTratamentoOS;
    protected String idEmpresa;
    protected String nomeEmpresa;
    protected String idConta;
    protected String nomeConta;
    protected String nomeParticaoAtual;
    protected String noParticaoAtual;
    protected String moduloAutomacao;
    /**
     * These three are filled by carregaDadosAtivacao from the keys "registration", "token" and
     * "code". The token is sent along with the arm-state query.
     */
    protected String registrationId;
    protected String token;
    protected String code;
    /**
     * These hold the payloads read by VerificaAlarme, VerificaMensagem and VerificaInspetor. Each
     * one is only meaningful right after its Verifica method has returned true.
     */
    protected String tipoAlarme;
    protected String mensagemModal;
    protected String tipoResposta;

    /**
     * Feature flags are copied from int preferences of the same name. A flag keeps its previous
     * value, 0 at first, when its key is missing.
     */
    protected int temCamera;
    protected int temAutomacao;
    protected int temEntradaAssistida;
    protected int temEntradaSegura;
    protected int temBoleto;
    protected int temMakaw;
    protected int temContrato;
    protected int temHistorico;
    protected int temOs;
    protected int temPgm;
    protected int temPlano;
    protected int temPanico;
    protected int temPaneVeicular;
    protected int temEmergencia;
    protected int temComercial;
    protected int temSac;
    protected int temProvidencia;
    protected int temZona;
    protected int temUsuario;
    protected int temFoto;
    protected int pushAtiva;
    protected String sistemaAberturaOS;


    /**
     * Created anew on each account switch and dismissed before trocarContaBase returns.
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds the dialog most recently built by ModalMensagem. Each call replaces it.
     */
    protected AlertDialog modalMensagem;


    /**
     * Built in onCreate. Any method that reads or writes push state needs onCreate to have run
     * first.
     */
    public AppPreferences appPreferences;

    /**
     * Created and registered at most once per instance in onCreate, then unregistered and set back
     * to null in onDestroy.
     */
    protected NotificationReceiver mNotificationReceiver; //broadcast receiver para push

    /**
     * Passed to setContentView before anything else in onCreate, so it must be a valid layout
     * resource.
     */
    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        // The store is built from the application context rather than from the activity.
        appPreferences = new AppPreferences(this.getApplicationContext());

        // The null check keeps a second registration of the receiver off the same instance.
        // Because it is registered through LocalBroadcastManager, it receives only
        // ACTION_RECEIVE_PUSH intents sent inside this process.
        if (mNotificationReceiver == null) {
            mNotificationReceiver = new NotificationReceiver();
            IntentFilter filter =
                    new IntentFilter("br.com.tallevel.vicom.portal.action.ACTION_RECEIVE_PUSH");
            LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, filter);
        }

       // The boolean result is ignored here. When the user is not logged in, the session fields
       // simply stay unset.
       VerificaLoginSomaseg();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Setting the field to null after unregistering makes a repeated onDestroy skip this
        // block. An IllegalStateException is only printed, so teardown continues.
        if (mNotificationReceiver != null) {

            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
                mNotificationReceiver = null;

            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }


    }

    @Override
    protected void onResume() {

        super.onResume();

        // Running this on every resume means partition data pushed while the screen was hidden
        // gets merged as soon as the screen returns.
        AtualizaDadosParticaoPush(); //atualiza dados dos armado desarmado no objeto "Contas"
    }


    /**
     * Uses the application context and LENGTH_LONG. It is called from several catch blocks to
     * report read failures.
     */
    protected void ShowToastMessage(String message) {

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    // verifica se tem acesso a internet
    public boolean isOnline() {
        // getActiveNetworkInfo can return null when no network exists. Both that case and a
        // network that is not connected give false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
            return true;
        return false;
    }


    /**
     * The checks run in a fixed priority: inspector first, then alarm, then message. Only the
     * first flag that is set gets handled on each call, even when several are set.
     */
    protected void VerificaTrataPushMessage() {

        if (VerificaInspetor()) {

            TrataInspetor(tipoResposta);

        } else if (VerificaAlarme()) {

            TrataAlarme(tipoAlarme);

        } else if (VerificaMensagem()) {

            TrataMensagem(mensagemModal);
        }

    }

    /**
     * Returns true only when the "alarme" int is 1, and an absent key counts as 0. As a side
     * effect it sets tipoAlarme, which defaults to "". Any exception shows a toast and returns
     * false.
     */
    protected boolean VerificaAlarme() {

        try {

            if ((appPreferences.contains("alarme") ? appPreferences.getInt("alarme", 0) : 0) == 1) {

                tipoAlarme = appPreferences.getString("tipoAlarme", "");
                return true;

            } else {

                return false;
            }

        } catch (Exception e) {

            ShowToastMessage("Houve um erro ao recuperar as informações - BaseActivity");
            return false;
        }
    }

    /**
     * Same pattern keyed on "inspetor". It copies "tipoResposta" into the field that TrataInspetor
     * branches on.
     */
    protected boolean VerificaInspetor() {

        try {

            if ((appPreferences.contains("inspetor") ? appPreferences.getInt("inspetor", 0) : 0) == 1) {

                tipoResposta = appPreferences.getString("tipoResposta", "");
                return true;

            } else {

                return false;
            }

        } catch (Exception e) {

            ShowToastMessage("Houve um erro ao recuperar as informações - BaseActivity");
            return false;
        }
    }

    /**
     * The flag key is "mensagem", but the text itself is read from "push_mensagem". An absent text
     * gives "", which ModalMensagem ignores.
     */
    protected boolean VerificaMensagem() {

        try {

            if ((appPreferences.contains("mensagem") ? appPreferences.getInt("mensagem", 0) : 0) == 1) {

                mensagemModal = appPreferences.getString("push_mensagem", "");
                return true;

            } else {

                return false;
            }

        } catch (Exception e) {

            ShowToastMessage("Houve um erro ao recuperar as informações - BaseActivity");
            return false;
        }
    }

    //trata a mensagem que vem com notificação da central
    protected void TrataMensagem(String mensagemModal) {

        // An empty message produces no dialog, and its flag is left untouched.
        ModalMensagem(mensagemModal);
    }


    /**
     * "AMBIENTEOK" opens the inspection screen as a fresh task. "AMBIENTEVIOLADO" shows a fixed
     * notice and clears both alarm and inspector state. Any other value does nothing and leaves
     * the flags set.
     */
    protected void TrataInspetor(String tipoResposta) {

        if (tipoResposta.equals("AMBIENTEOK")) {

            Intent it = new Intent(getApplicationContext(), InspecaoActivity.class);
            // NEW_TASK is needed because the activity is started from the application context.
            // With CLEAR_TASK, the new screen replaces the whole existing task.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);

        } else if (tipoResposta.equals("AMBIENTEVIOLADO")) {

            // The modal is built before the two clears. While it is being built it still sees
            // inspetor=1, tipoResposta "AMBIENTEVIOLADO" and push_idConta, so it can decide
            // whether to offer the account button.
            ModalMensagem("Informamos que a vistoria do local foi realizada e em breve você será contactado por um operador");
            ApagarInfoAlarme();
            ApagarInfoInspetor();
        }
    }

    protected void TrataAlarme(String tipoAlarme) {


        // Opens the alarm acceptance screen as the root of a fresh task, using the same flags as
        // the inspection path.
        Intent it = new Intent(getApplicationContext(), AceiteAlarmeActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
    }


    protected void ModalMensagem(String mensagemModal) {


        // An empty string returns before any dialog is created. A null message would throw here,
        // so callers pass the "" defaults from preferences.
        if (mensagemModal.equals(""))
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
        // The title is blank when the text contains " ARMAD" or " DESARMAD" past position 0. For
        // example, "PARTICAO 2 DESARMADA" gives no title, while "ATENCAO" gives "Central Informa".
        alertDialogBuilder.setTitle((mensagemModal.indexOf(" ARMAD") > 0 || mensagemModal.indexOf(" DESARMAD") > 0) ? "" : "Central Informa");
        alertDialogBuilder.setMessage(mensagemModal);

        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Pressing OK resets the message flag and removes its push keys, so the next
                // VerificaMensagem returns false and the same modal is not shown again.
                ApagarInfoMensagem();
            }
        });

        // The account-switch button is offered only when no alarm is pending and there is either
        // no inspector response or a violated-environment one.
        if (appPreferences.getInt("alarme", 0) == 0 &&
                (appPreferences.getInt("inspetor", 0) == 0 || (appPreferences.getInt("inspetor", 0) == 1 && appPreferences.getString("tipoResposta", "").equals("AMBIENTEVIOLADO")))) {

            // It also requires the push to carry an account id that differs from the current
            // "idConta", ignoring case. For example, current "12" and push "15" adds the button,
            // while push "12" leaves only OK.
            if (appPreferences.getString("push_idConta", "").equals("") == false &&
                    appPreferences.getString("idConta", "").equalsIgnoreCase(appPreferences.getString("push_idConta", "")) == false) {

                // The account id is read when the modal is built, because ApagarInfoInspetor and
                // ApagarInfoMensagem may remove push_idConta before the button is pressed.
                final String idConta = appPreferences.getString("push_idConta", "");
                alertDialogBuilder.setPositiveButton("Acessar a conta", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The position of the pushed account in the stored account list is looked
                        // up, and -1 is treated as not found.
                        int posicaoConta = Utils.getPosicaoArrayIdConta(getApplicationContext(), idConta);

                        // The message state is cleared before switching, whether or not the
                        // account was found.
                        ApagarInfoMensagem();


                        if (posicaoConta != -1) {

                            trocarContaBase(posicaoConta);

                        } else {


                            ShowToastMessage("Falha ao trocar de conta");
                        }

                    }
                });

            }
        }


        modalMensagem = alertDialogBuilder.create();
        modalMensagem.show();
    }


    /**
     * Shows a progress dialog, calls Utils.trocarConta synchronously on the calling thread, then
     * dismisses the dialog. On success it restarts MainActivity and finishes this screen. A false
     * result or an exception shows an error toast and leaves the screen as it is.
     */
    public void trocarContaBase(int posicaoConta) {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Trocando conta...");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();

            boolean conta_trocada = Utils.trocarConta(this.getApplicationContext(), posicaoConta);

            if (this.progressDialog != null && this.progressDialog.isShowing()) {

                this.progressDialog.dismiss();
            }

            if (conta_trocada) {

                Intent it = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, and the finish
                // call below also ends this screen.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();

            } else {
                ShowToastMessage("Houve um erro ao trocar de contas");
            }
        } catch (Exception error) {

            System.out.println("Houve um erro ao trocar de contas: " + error);
            ShowToastMessage("Houve um erro ao trocar de contas");
        }
    }


    /**
     * Copies only the keys that are present. Missing keys leave the fields at their previous
     * values, and errors are only printed.
     */
    protected void carregaDadosAtivacao() {

        try {

            if (appPreferences.contains("token")) {

                token = appPreferences.getString("token", "");

            }

            if (appPreferences.contains("code")) {

                code = appPreferences.getString("code", "");

            }

            if (appPreferences.contains("registration")) {

                registrationId = appPreferences.getString("registration", "");
            }
        } catch (Exception ex) {

            System.out.println("Erro ao obter informações da ativação: " + ex.getMessage());
        }
    }

    /**
     * Returns true only when "logado" exists and equals 1. In that case it loads activation data
     * and then every session string and flag whose key is present. An exception shows a toast and
     * returns false, possibly after some fields were already loaded.
     */
    protected boolean VerificaLoginSomaseg() {

        try {

            if (appPreferences.contains("logado")) {

                if (appPreferences.getInt("logado", 0) == 1) {

                    carregaDadosAtivacao();

                    if (appPreferences.contains("idEmpresa")) {

                        idEmpresa = appPreferences.getString("idEmpresa", "");

                    }

                    if (appPreferences.contains("nomeEmpresa")) {

                        nomeEmpresa = appPreferences.getString("nomeEmpresa", "");
                    }


                    if (appPreferences.contains("idConta")) {

                        idConta = appPreferences.getString("idConta", "");
                    }

                    if (appPreferences.contains("nomeConta")) {

                        nomeConta = appPreferences.getString("nomeConta", "");
                    }

                    if (appPreferences.contains("temMakaw")) {

                        temMakaw = appPreferences.getInt("temMakaw", 0);
                    }

                    if (appPreferences.contains("nomeParticaoAtual")) {

                        nomeParticaoAtual = appPreferences.getString("nomeParticaoAtual", "");
                    }

                    if (appPreferences.contains("noParticaoAtual")) {

                        noParticaoAtual = appPreferences.getString("noParticaoAtual", "");
                    }



                    if (appPreferences.contains("temPanico")) {

                        temPanico = appPreferences.getInt("temPanico", 0);
                    }

                    if (appPreferences.contains("temCamera")) {

                        temCamera = appPreferences.getInt("temCamera", 0);
                    }

                    if (appPreferences.contains("temOs")) {

                        temOs = appPreferences.getInt("temOs", 0);
                    }

                    if (appPreferences.contains("temHistorico")) {

                        temHistorico = appPreferences.getInt("temHistorico", 0);
                    }

                    if (appPreferences.contains("temBoleto")) {

                        temBoleto= appPreferences.getInt("temBoleto", 0);
                    }

                    if (appPreferences.contains("temSac")) {

                        temSac= appPreferences.getInt("temSac", 0);
                    }

                    if (appPreferences.contains("temPlano")) {

                        temPlano= appPreferences.getInt("temPlano", 0);
                    }

                    if (appPreferences.contains("temAutomacao")) {

                        temAutomacao = appPreferences.getInt("temAutomacao", 0);
                    }

                    if (appPreferences.contains("temPgm")) {

                        temPgm = appPreferences.getInt("temPgm", 0);
                    }

                    if (appPreferences.contains("temComercial")) {

                        temComercial = appPreferences.getInt("temComercial", 0);
                    }

                   if (appPreferences.contains("temEmergencia")) {

                        temEmergencia = appPreferences.getInt("temEmergencia", 0);
                    }

                    if (appPreferences.contains("temPaneVeicular")) {

                        temPaneVeicular = appPreferences.getInt("temPaneVeicular", 0);
                    }

                    if (appPreferences.contains("temEntradaSegura")) {

                        temEntradaSegura = appPreferences.getInt("temEntradaSegura", 0);
                    }

                    if (appPreferences.contains("temEntradaAssistida")) {

                        temEntradaAssistida = appPreferences.getInt("temEntradaAssistida", 0);
                    }

                    if (appPreferences.contains("temContrato")) {

                        temContrato = appPreferences.getInt("temContrato", 0);
                    }

                    if (appPreferences.contains("pushAtiva")) {

                        pushAtiva = appPreferences.getInt("pushAtiva", 0);
                    }


                    if (appPreferences.contains("temProvidencia")) {

                        temProvidencia = appPreferences.getInt("temProvidencia", 0);
                    }

                    if (appPreferences.contains("temUsuario")) {

                        temUsuario= appPreferences.getInt("temUsuario", 0);
                    }

                    if (appPreferences.contains("temZona")) {

                        temZona= appPreferences.getInt("temZona", 0);
                    }

                    if (appPreferences.contains("temFoto")) {

                        temFoto= appPreferences.getInt("temFoto", 0);
                    }

                    if (appPreferences.contains("moduloAutomacao")) {
                        moduloAutomacao = appPreferences.getString("moduloAutomacao", "");
                    }

                     if (appPreferences.contains("sistemaAberturaOS")) {
                        sistemaAberturaOS = appPreferences.getString("sistemaAberturaOS", "");
                    }

                    if (appPreferences.contains("metodoTratamentoOS")) {
                        metodoTratamentoOS = appPreferences.getString("metodoTratamentoOS", "");
                    }


                    return true;

                } else {

                    return false;
                }
            } else {

                return false;
            }

        } catch (Exception e) {

            ShowToastMessage("Houve um erro ao recuperar as informações");
            return false;
        }

    }


    /**
     * Resets "alarme" and "alarmeAceito" to 0 and removes tipoAlarme and the push payload keys.
     * "push_dadosParticao" is not removed, so AtualizaDadosParticaoPush can still merge it.
     */
    protected void ApagarInfoAlarme() {

        try {


            appPreferences.put("alarme", 0);
            appPreferences.remove("tipoAlarme");
            appPreferences.remove("push_idConta");
            appPreferences.remove("push_idEmpresa");
            appPreferences.remove("push_mensagem");
            appPreferences.remove("push_protocoloCodigoEvento");
            appPreferences.remove("push_idMsg");
            appPreferences.remove("push_idPainel");
            appPreferences.remove("push_noParticao");
            appPreferences.remove("push_nomeParticao");
            appPreferences.remove("push_noZona");
            appPreferences.remove("push_nomeZona");
            appPreferences.put("alarmeAceito", 0);

        } catch (Exception e) {

            System.out.println("Houve um erro ao salvar as informações - ApagarInfo");
            System.out.println(e.getMessage());
        }
    }

    /**
     * Only the flag, the partition data, the account id and the panel id are cleared.
     * "push_mensagem" stays stored, but with the flag at 0 VerificaMensagem no longer reports it.
     */
    protected void ApagarInfoMensagem() {

        try {


            appPreferences.put("mensagem", 0);

            if (appPreferences.contains("push_dadosParticao")) {

                appPreferences.remove("push_dadosParticao");
            }
            if (appPreferences.contains("push_idConta")) {

                appPreferences.remove("push_idConta");
            }
            if (appPreferences.contains("push_idPainel")) {

                appPreferences.remove("push_idPainel");
            }


        } catch (Exception e) {

            System.out.println("Houve um erro ao salvar as informações - ApagarInfo");
            System.out.println(e.getMessage());
        }
    }


    /**
     * Removes the same payload keys as ApagarInfoAlarme but resets the "inspetor" flag and
     * "tipoResposta". It leaves "alarme" and "alarmeAceito" as they are.
     */
    protected void ApagarInfoInspetor() {


        try {
            appPreferences.put("inspetor", 0);
            appPreferences.remove("tipoResposta");
            appPreferences.remove("push_idConta");
            appPreferences.remove("push_idEmpresa");
            appPreferences.remove("push_mensagem");
            appPreferences.remove("push_protocoloCodigoEvento");
            appPreferences.remove("push_idMsg");
            appPreferences.remove("push_idPainel");
            appPreferences.remove("push_noParticao");
            appPreferences.remove("push_nomeParticao");
            appPreferences.remove("push_noZona");
            appPreferences.remove("push_nomeZona");
        } catch (Exception e) {

            System.out.println("Houve um erro ao salvar as informações - ApagarInfo");
            System.out.println(e.getMessage());
        }
    }


    /**
     * When online, it starts HttpService with the arm-state action and URL, the extras it needs
     * and the current company, account, token and partition. When offline it sends nothing and
     * shows a toast.
     */
    public void consultarArmadoDesarmado() {

        try {

            if (isOnline()) {

                Intent intentHttpService = new Intent(getApplicationContext(), HttpService.class);
                intentHttpService.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMADO_DESARMADO");
                intentHttpService.putExtra("Url", Constants.URL_SOMASEG_ARMADO_DESARMADO);
                intentHttpService.putExtra("Host", "10.0.0.151");
                intentHttpService.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
                intentHttpService.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
                intentHttpService.putExtra("idEmpresa", idEmpresa);
                intentHttpService.putExtra("idConta", idConta);
                intentHttpService.putExtra("token", token);
                intentHttpService.putExtra("noParticao", noParticaoAtual);
                startService(intentHttpService);

            } else {
                ShowToastMessage("Sem internet disponível no momento");
            }


        } catch (Exception e) {

            ShowToastMessage("Houve um erro ao recuperar as informações");
        }
    }


    //atualiza dados de armado desarmado das particoes
    //quando chega uma nova notificação
    public void AtualizaDadosParticaoPush() {


        try {

            // "push_dadosParticao" is expected to be a JSON array of objects with "idConta",
            // "noParticao" and "armada". Only the first element's idConta picks the account, so
            // all entries are taken to belong to that account.
            String dadosParticao = "";

            if (appPreferences.contains("push_dadosParticao")) {

                dadosParticao = appPreferences.getString("push_dadosParticao", "");

            } else {

                dadosParticao = "";
            }

            if (!dadosParticao.equals("")) {

                JSONArray arrayDadosParticao = new JSONArray(dadosParticao);

                String Contas = "";

                if (appPreferences.contains("Contas")) {

                    Contas = appPreferences.getString("Contas", "");

                } else {

                    Contas = "";
                }

                // "Contas" must be a non-empty JSON array of accounts, each with "idConta" and a
                // "particoes" array. When it is empty, nothing is merged and the push data is
                // kept.
                if (Contas.length() > 0 && !Contas.equals("")) {

                    JSONArray arrayJsonContas = new JSONArray(Contas);

                    JSONObject objDadosParticao = arrayDadosParticao.getJSONObject(0);

                    String idContaPush = objDadosParticao.getString("idConta");


                    // Every stored account is scanned, and only the ones whose idConta equals the
                    // pushed one are updated.
                    for (int contas = 0; contas < arrayJsonContas.length(); contas++) {

                        JSONObject contaValida = arrayJsonContas.getJSONObject(contas);

                        if (contaValida.getString("idConta").equals(idContaPush)) {


                            JSONArray particoesValidas = contaValida.getJSONArray("particoes");

                            if (particoesValidas.length() > 0) {


                                // Each stored partition is compared against every pushed entry.
                                // For example, push
                                // [{"idConta":"7","noParticao":"2","armada":"1"}] sets
                                // "armadoDesarmado" to "1" on partition "2" of account "7".
                                for (int particoes = 0; particoes < particoesValidas.length(); particoes++) {

                                    JSONObject particao = particoesValidas.getJSONObject(particoes);

                                    for (int i = 0; i < arrayDadosParticao.length(); i++) {

                                        JSONObject objArmado = arrayDadosParticao.getJSONObject(i);

                                        if (objArmado.getString("noParticao").equals(particao.getString("noParticao"))) {

                                            particao.put("armadoDesarmado", objArmado.getString("armada"));
                                            particoesValidas.put(particoes, particao);


                                            // When the pushed account is the current one and the
                                            // partition is the current one, its state is also
                                            // stored as the int "ArmadoDesarmado". A value that is
                                            // not numeric makes parseInt throw, which ends the
                                            // whole update in the catch before anything is saved.
                                            if (idConta.equals("") == false && idConta.equals(idContaPush) == true) {

                                                if (noParticaoAtual.equals("") == false && noParticaoAtual.equals(particao.getString("noParticao")) == true) {

                                                    int armado = Integer.parseInt(particao.getString("armadoDesarmado"));

                                                    appPreferences.put("ArmadoDesarmado", armado);
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            // The current account's updated partition list is also kept under
                            // "ParticoesContaAtual".
                            if (idConta.equals("") == false && idConta.equals(idContaPush) == true) {

                                appPreferences.put("ParticoesContaAtual", particoesValidas.toString());
                            }

                            contaValida.put("particoes", particoesValidas);
                            arrayJsonContas.put(contas, contaValida);


                        }

                    }


                    // "Contas" is rewritten even when no account matched. The push data is removed
                    // only after this save, so a failed parse leaves it in place to be retried on
                    // the next resume.
                    appPreferences.put("Contas", arrayJsonContas.toString());

                    if (appPreferences.contains("push_dadosParticao")) {

                        appPreferences.remove("push_dadosParticao");
                    }

                    // The broadcast tells local listeners to reload the arm state from
                    // preferences.
                    Intent intent = new Intent("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO");
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);

                }
            }
        } catch (Exception e) {

            // Errors are only printed. The preferences keep whatever had been written before the
            // failure.
            System.out.println(e.getMessage());
            System.out.println("Erro ao atualizar dados da partição push (Exception)");
        }
    }


    //recebe as notificações push e trata conforme o tipo
    protected class NotificationReceiver extends BroadcastReceiver {

        public NotificationReceiver() {

        }

        /**
         * Dispatches on the "tipoNotificacao" extra. ALARME queries arm state and opens alarm
         * acceptance, CLEAR returns to MainActivity, INSPETOR routes on "tipoResposta", and
         * MENSAGEM merges partition data and shows the stored message. Other values are ignored,
         * but the extra must be present because equals is called on it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //Gets the action, in order to differentiate the messages
            if ("br.com.tallevel.vicom.portal.action.ACTION_RECEIVE_PUSH".equals(intent.getAction())) {

                if (intent.getStringExtra("tipoNotificacao").equals("ALARME")) {

                    // The arm-state query is started before switching screens, so it is sent while
                    // this activity still has its session fields.
                    consultarArmadoDesarmado();

                    Intent it = new Intent(context, AceiteAlarmeActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(it);


                } else if (intent.getStringExtra("tipoNotificacao").equals("CLEAR")) {

                    Intent it = new Intent(context, MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(it);



                } else if (intent.getStringExtra("tipoNotificacao").equals("INSPETOR")) {


                    if (intent.getStringExtra("tipoResposta").equals("AMBIENTEOK")) {

                        Intent it = new Intent(context, InspecaoActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(it);



                    } else if (intent.getStringExtra("tipoResposta").equals("AMBIENTEVIOLADO")) {

                        // A violated environment opens MainActivity as a fresh task here, rather
                        // than the notice that TrataInspetor shows.
                        Intent it = new Intent(context, MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(it);


                    }

                } else if (intent.getStringExtra("tipoNotificacao").equals("MENSAGEM")) {


                    // The partition data is merged first, and the message text is then read from
                    // preferences rather than from the intent.
                    AtualizaDadosParticaoPush();

                    if (VerificaMensagem() == true) {


                        TrataMensagem(mensagemModal);
                    }

                }


            }

        }
    }

}
