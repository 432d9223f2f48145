/*
 * Alarm-treatment screen that shows the details of one alarm event and lets the operator
 * acknowledge it, hand it to an inspector, or open cameras, history, service orders or panic. Each
 * server call is an Intent to HttpService, and its answer comes back as a local broadcast to the
 * inner HttpReceiver. While a DISPARO request is pending, the button rows are replaced by a
 * progress view, and the receiver restores them. The alarm type, account ids, token and password
 * come from BaseAlarmeActivity. The receiver is registered in onCreate and removed in onDestroy.
 */
package br.com.tallevel.somaseg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.tallevel.somaseg.GridCameras.GridCamerasActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisparoActivity extends BaseAlarmeActivity {

    /**
     * Receives the zone list or the arm/disarm details that come back in the GETZONAS or
     * GETDESARMADO replies.
     */
    private TextView listZonas;
    private TextView descricaoDisparo;
    /**
     * The two button rows, hidden by showProgress while a request is pending so the operator
     * cannot send a second action.
     */
    private View fila1;
    private View fila2;
    private View disparoProgress;
    /**
     * One receiver instance serves both the DISPARO and CAMERA replies. It is registered under two
     * filters and told apart by action inside onReceive.
     */
    public HttpReceiver mHttpReceiver;

    /**
     * Binds the views, registers the receiver, then picks the first request from tipoAlarme. The
     * registration comes before the request so the reply broadcast has a listener. Out-of-hours
     * arm and disarm both use request 4 (GETDESARMADO), and VIOLACAO uses request 1 (GETZONAS).
     * Any other type sends nothing and leaves the progress view hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listZonas = findViewById(R.id.list_zonas);
        fila1 = findViewById(R.id.fila1);
        fila2 = findViewById(R.id.fila2);
        disparoProgress = findViewById(R.id.disparo_progress);
        descricaoDisparo = findViewById(R.id.button_descricao_disparo);

        if(mHttpReceiver == null) {
            mHttpReceiver = new HttpReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_DISPARO");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filter);

            // Registering the same receiver a second time adds this filter to it. A single
            // unregisterReceiver call in onDestroy removes both.
            IntentFilter filterCamera = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filterCamera);
        }

        if (tipoAlarme.equals("DESARMADOFORAHORA")) {
            CriaServiceHttp(4);
            setTitle("Desarmado fora de hora");
            descricaoDisparo.setText("Informações do Desarme");
        }
        else if (tipoAlarme.equals("ARMADOFORAHORA")) {
            CriaServiceHttp(4);
            setTitle("Armado fora de hora");
            descricaoDisparo.setText("Informações do Arme");
        }
        else if (tipoAlarme.equals("VIOLACAO")) {
            CriaServiceHttp(1);
            setTitle("Disparo");
            descricaoDisparo.setText("Zonas Violadas");
        }
    }

    /**
     * Runs on every return to the screen. If VerificaAlarme reports that the alarm no longer
     * applies, the app restarts MainActivity with the task cleared, so Back cannot reach this
     * screen. Otherwise a pending inspector reply is handled before a pending modal message, and
     * only one of the two is handled per resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!VerificaAlarme()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            if (VerificaInspetor()) {
                TrataInspetor(tipoResposta);
            }
            else if (VerificaMensagem()) {
                TrataMensagem(mensagemModal);
            }
        }
    }

    /**
     * Unregisters the receiver. If unregistering throws IllegalStateException, the failure is only
     * printed and mHttpReceiver keeps its reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHttpReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
                mHttpReceiver = null;
            }
            catch(IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    /**
     * Callback from the password modal opened by TratamentoDisparoOK with option 1. Only option 1
     * sends the acknowledgement (request 2, action OK), which carries the password field from the
     * base class.
     */
    @Override
    protected void AcaoModal(int opcao) {
        if (opcao == 1) {
            CriaServiceHttp(2);
        }
    }

    /**
     * Maps tipo to the server action: 1 GETZONAS, 2 OK with the password, 3 INSPETOR, 4
     * GETDESARMADO. Apart from "acao" and "senha", all four share the same extras. The reply's
     * "acao" field is what onReceive dispatches on. Progress is shown even when tipo matches no
     * branch, and in that case nothing will hide it.
     */
    private void CriaServiceHttp(int tipo) {
        showProgress(true);
        if (tipo == 1) {
            Intent intent = new Intent(getApplicationContext(), HttpService.class);
            intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO");
            intent.putExtra("Url", Constants.URL_SOMASEG_DISPARO);
            intent.putExtra("Host", "10.0.0.151");
            intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            intent.putExtra("idMsg", idMsg);
            intent.putExtra("acao", "GETZONAS");
            intent.putExtra("token", token);
            intent.putExtra("senha", "");
            getApplicationContext().startService(intent);
        }
        else if (tipo == 2) {
            Intent intent = new Intent(getApplicationContext(), HttpService.class);
            intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO");
            intent.putExtra("Url", Constants.URL_SOMASEG_DISPARO);
            intent.putExtra("Host", "10.0.0.151");
            intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            intent.putExtra("idMsg", idMsg);
            intent.putExtra("acao", "OK");
            intent.putExtra("token", token);
            intent.putExtra("senha", password);
            getApplicationContext().startService(intent);
        }
        else if (tipo == 3) {
            Intent intent = new Intent(getApplicationContext(), HttpService.class);
            intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO");
            intent.putExtra("Url", Constants.URL_SOMASEG_DISPARO);
            intent.putExtra("Host", "10.0.0.151");
            intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            intent.putExtra("idMsg", idMsg);
            intent.putExtra("acao", "INSPETOR");
            intent.putExtra("token", token);
            intent.putExtra("senha", "");
            getApplicationContext().startService(intent);
        }
        else if (tipo == 4) {
            Intent intent = new Intent(getApplicationContext(), HttpService.class);
            intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO");
            intent.putExtra("Url", Constants.URL_SOMASEG_DISPARO);
            intent.putExtra("Host", "10.0.0.151");
            intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            intent.putExtra("idMsg", idMsg);
            intent.putExtra("acao", "GETDESARMADO");
            intent.putExtra("token", token);
            intent.putExtra("senha", "");
            getApplicationContext().startService(intent);
        }

    }

    /**
     * Acknowledgement does not go straight to the server. It first opens password modal 1, whose
     * result comes back through AcaoModal.
     */
    public void TratamentoDisparoOK(View view) {
        ModalSenha(1);
    }

    /**
     * Sends the INSPETOR action with an empty password. A successful reply finishes the treatment
     * just as OK does.
     */
    public void TratamentoDisparoInspetor(View view) {
        CriaServiceHttp(3);
    }

    /**
     * Requests the account's camera list, and only when online. This path does not call
     * showProgress, so the buttons stay usable while it waits. The reply arrives as
     * RECEIVE_HTTP_CAMERA and opens GridCamerasActivity through startCameras.
     */
    public void callCameraActivity(View view) {
        if(isOnline()) {

            Intent intent = new Intent(getApplicationContext(), HttpService.class);
            intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_CAMERA");
            intent.putExtra("Url", Constants.URL_SOMASEG_CAMERA);
            intent.putExtra("Host", "10.0.0.151");
            intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            getApplicationContext().startService(intent);
        }
        else
            ShowToastMessage("Sem internet disponível no momento");
    }

    public void callHistoricoActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), Historico2Activity.class);
        intent.putExtra("idEmpresa", idEmpresaPush);
        intent.putExtra("idConta", idContaPush);
        startActivity(intent);
    }

    /**
     * Opens the service-order screen only for a result of 1. Results -1 and -2 get their own
     * toasts. Result 0 adds nothing here, because verificaPermissaoOS has already shown its error
     * toast.
     */
    public void callOsActivity(View view) {
        int permissao = verificaPermissaoOS();
        if(permissao == 1) {
            Intent intent = new Intent(getApplicationContext(), SomaOsActivity.class);
            intent.putExtra("idEmpresa", idEmpresaPush);
            intent.putExtra("idConta", idContaPush);
            startActivity(intent);
        }
        else if(permissao == -1) {
            ShowToastMessage("A conta não possui contrato vinculado ao Gestor");
        }
        else if(permissao == -2) {
            ShowToastMessage("A empresa da conta não possui método de abertura de OS configurado");
        }
    }

    public void callPanicoActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), PanicActivity.class);
        intent.putExtra("idEmpresa", idEmpresaPush);
        intent.putExtra("idConta", idContaPush);
        startActivity(intent);
    }

    /**
     * Toggles both button rows against the progress view with one flag. For example, true gives
     * rows GONE and progress VISIBLE.
     */
    private void showProgress(boolean mostrar) {
        fila1.setVisibility(mostrar ? View.GONE : View.VISIBLE);
        fila2.setVisibility(mostrar ? View.GONE : View.VISIBLE);
        disparoProgress.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the camera array as a JSON string, plus the count taken from the reply's countCameras
     * rather than from the array length.
     */
    public void startCameras(JSONArray allCameras, int countCameras) {
        Intent intent = new Intent(getApplicationContext(), GridCamerasActivity.class);
        intent.putExtra("cameras", allCameras.toString());
        intent.putExtra("sizeCameras", countCameras);
        startActivity(intent);
    }

    // 1 = permitido, -1 = sem contrato, -2 = sem método de abertura de OS, 0 = erro
    protected int verificaPermissaoOS(){

        // Starts at 0, the error code. It is returned unchanged when the "Contas" preference is
        // missing, when no stored account matches idContaPush, or when parsing throws.
        int retorno = 0;
        Boolean contaEncontrada = false;

        try {
            if(!this.appPreferences.contains("Contas")) {
                ShowToastMessage("Houve um erro ao recuperar as informações");
                return retorno;
            }
            String contasLista = this.appPreferences.getString("Contas", "");
            JSONArray contas = new JSONArray(contasLista);
            int tamContas = contas.length();
            for (int i = 0; i < tamContas; i++) {
                JSONObject conta = contas.getJSONObject(i);
                // Account ids are compared as strings, so idContaPush is converted with
                // String.valueOf before matching. The loop stops at the first match.
                if (conta.getString("idConta").equals(String.valueOf(idContaPush))) {
                    contaEncontrada = true;
                    // An "email" method always allows opening. Any method other than "email" or
                    // "os" (case-insensitive) gives -2.
                    if (conta.getString("metodoTratamentoOS").equalsIgnoreCase("email")){
                        retorno = 1;
                    }
                    else if (conta.getString("metodoTratamentoOS").equalsIgnoreCase("os")) {
                        int temMakaw = conta.getInt("temMakaw");

                        // For the "os" method: temMakaw 1, temContrato 1 and system "M" gives 1.
                        // Any non-zero temMakaw with system "M" that fails that test gives -1; for
                        // example temMakaw 1, temContrato 0 and "M" gives -1, and so does temMakaw
                        // 2 with "M". temMakaw 0, or a system other than "M", gives 1.
                        if(temMakaw == 1 && conta.getInt("temContrato") == 1 && conta.getString("sistemaAberturaOS").equalsIgnoreCase("M")) {
                            retorno = 1;
                        }
                        else if (temMakaw != 0 && conta.getString("sistemaAberturaOS").equalsIgnoreCase("M")) {
                            retorno = -1;
                        }
                        else
                            retorno = 1;
                    }
                    else
                    {
                        retorno = -2;
                    }
                    break;
                }
            }

            // A missing match still returns 0, but this toast is the only sign that the account
            // was not found.
            if (contaEncontrada == false) {
                ShowToastMessage("Houve um erro ao recuperar as informações");
            }
            return retorno;
        } catch (Exception e) {
            ShowToastMessage("Houve um erro ao recuperar as informações");
            return retorno;
        }
    }

    //Classes
    private class HttpReceiver extends BroadcastReceiver {
        /**
         * Handles the replies from HttpService on the main thread, the thread
         * LocalBroadcastManager delivers on. That lets it update the views and start activities
         * directly.
         */
        public HttpReceiver() { }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The default text for MIGRANDO replies that carry no "motivo" field.
            String msgErro = "No momento seu acesso está indisponível";
            if("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_DISPARO".equals(action)) {
                // Progress is cleared before the reply is parsed, so the buttons come back even
                // when parsing fails or the server reports an error.
                showProgress(false);
                String return_msg = intent.getStringExtra("HttpResult");
                // An empty body means the request failed. A body that is not valid JSON, or that
                // lacks a required field, ends in the catch with the same generic toast.
                if(!"".equals(return_msg)){
                    try {
                        JSONObject jsonResult = new JSONObject(return_msg);
                        String statusResult = jsonResult.getString("message");
                        if(statusResult.equals("OK")) {
                            String acao = jsonResult.getString("acao");

                            // GETZONAS and GETDESARMADO only fill the text view and leave the
                            // alarm open. Every other successful action, known or not, ends the
                            // treatment.
                            if (acao.equals("GETZONAS")) {
                                String txtMsg = jsonResult.getString("zonas");
                                listZonas.setText(txtMsg);
                            }
                            else if (acao.equals("GETDESARMADO")) {
                                String txtMsg = jsonResult.getString("desarmado");
                                listZonas.setText(txtMsg);
                            }
                            else if(acao.equals("OK")) {
                                FinalizarTratamento();
                            }
                            else if(acao.equals("INSPETOR")) {
                                FinalizarTratamento();
                            }
                            else
                                FinalizarTratamento();
                        }
                        else if(statusResult.equals("WRONG_PASSWORD")){
                            // A wrong password only bumps the base-class counter and asks the user
                            // to try again. The screen stays open so the modal can be reopened.
                            IncrementaSenhaErrada();
                            ShowToastMessage("Senha incorreta, por favor tente novamente");
                        }
                        else if(statusResult.equals("COACAO_PASSWORD")) {
                            // A duress-password reply ends the treatment exactly like a successful
                            // OK, so the screen gives no visible sign that duress was used.
                            FinalizarTratamento();
                        }
                        else if(statusResult.equals("REDIRECT")){
                            // REDIRECT stores the new server data from the reply. The request is
                            // not resent, so the user has to repeat the action against the updated
                            // server.
                            Utils.salvarDadosServidor(getApplicationContext(), jsonResult);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if(statusResult.equals("MIGRANDO")){
                            if(jsonResult.has("motivo"))
                                msgErro = jsonResult.getString("motivo");
                            ShowToastMessage(msgErro);
                            System.out.println(msgErro);
                        }
                        else
                            ShowToastMessage("Erro ao enviar ação, por favor tente novamente");
                    }
                    catch (Exception e) {
                        ShowToastMessage("Erro ao enviar ação, por favor tente novamente");
                        System.out.println(e.getMessage());
                    }
                }
                else
                    ShowToastMessage("Erro ao enviar ação, por favor tente novamente");
            }
            else if("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA".equals(action)) {
                // Camera replies do not touch showProgress, matching callCameraActivity, which
                // never shows it.
                String resultado  = intent.getStringExtra("HttpResult");
                if(!"".equals(resultado)){
                    try {
                        JSONObject jsonRetorno = new JSONObject(resultado);
                        String sucesso  = jsonRetorno.getString("message");
                        if(sucesso .equals("OK")) {
                            int countCameras = jsonRetorno.getInt("countCameras");
                            // A count of zero or less means the account has no cameras. The
                            // "cameras" array is read only when the count is positive.
                            if(countCameras > 0) {
                                JSONArray allCameras = jsonRetorno.getJSONArray("cameras");
                                startCameras(allCameras, countCameras);
                            }
                            else {
                                ShowToastMessage("Não existem cameras vinculadas a esta conta");
                            }
                        }
                        else if(sucesso .equals("REDIRECT")){
                            Utils.salvarDadosServidor(getApplicationContext(), jsonRetorno);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if(sucesso .equals("MIGRANDO")){
                            if(jsonRetorno.has("motivo"))
                                msgErro = jsonRetorno.getString("motivo");
                            ShowToastMessage(msgErro);
                            System.out.println(msgErro);
                        }
                        else
                            ShowToastMessage("Não foi possível carregar as câmeras");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ShowToastMessage("Erro ao carregar as cameras");
                        System.out.println(e.getMessage());
                    }
                }
                else
                    ShowToastMessage("Não foi possível carregar as câmeras");
            }
        }
    }

    /**
     * Supplies the layout that BaseAlarmeActivity inflates. onCreate calls super first, so the
     * findViewById calls after it find the views in this layout.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_disparo;
    }
}
