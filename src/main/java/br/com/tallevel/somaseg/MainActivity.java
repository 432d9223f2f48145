/*
 * Home screen of the app: it enables or disables feature buttons from per-account flags, opens the
 * feature screens, and sends network requests through HttpService. Each request is an Intent with
 * a SEND_ action, and its reply comes back as a local broadcast with the matching RECEIVE_ action.
 * One ArmadoDesarmadoReceiver takes those replies, reads the JSON "message" field, and handles
 * four cases: OK, REDIRECT, MIGRANDO or an error. Emergencies take a longer path: a location
 * permission check, then a broadcast to GetLocationGPSReceiver, then the RECEIVE_GPS_HTTP branch
 * sends the request, and the RECEIVE_HTTP_EMERGENCIA branch reports the result. The progressDialog
 * field is shared by these steps. Receivers are paired with lifecycle calls:
 * mArmadoDesarmadoReceiver spans onCreate to onDestroy, and mNotificationReceiver spans onRestart
 * to onStop.
 */
package br.com.tallevel.somaseg;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.tallevel.somaseg.GridCameras.GridCamerasActivity;
import br.com.tallevel.somaseg.zonasActivity.ZonaNovaActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state read here (the tem* flags, idEmpresa, idConta, token, appPreferences, progressDialog,
 * mNotificationReceiver) is inherited from DrawerActivity and shared with its helper methods.
 */
public class MainActivity extends DrawerActivity {

    /**
     * Every button is held as a plain View, so the notification checkbox is cast to CheckBox
     * wherever its checked state is read or set.
     */
    public View
            button_panico, button_camera, button_os
        , button_historico, button_sac, button_automacao, button_emergencia_medica
        , button_emergencia_veicular, button_es, button_ea, button_usuario
        , checkbox_notificacao, button_boleto, button_comercial, button_zona, button_foto;
    /**
     * Set to "MEDICA" or "VEICULAR" just before the permission check, read once by
     * enviarEmergencia and then reset to "".
     */
    public String tipoEmergencia = "";
    /**
     * A single receiver instance serves all six reply actions. Null means it is not registered,
     * which is why onDestroy sets it back to null after unregistering.
     */
    public ArmadoDesarmadoReceiver mArmadoDesarmadoReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        button_panico = findViewById(R.id.button_panico);
        button_camera = findViewById(R.id.button_camera);
        button_os = findViewById(R.id.button_os);
        button_historico = findViewById(R.id.button_historico);
        button_boleto = findViewById(R.id.button_boleto);
        button_sac = findViewById(R.id.button_sac);
        button_automacao = findViewById(R.id.button_automacao);
        button_comercial = findViewById(R.id.button_comercial);
        button_emergencia_medica = findViewById(R.id.button_emergencia_medica);
        button_emergencia_veicular = findViewById(R.id.button_emergencia_veicular);
        button_es = findViewById(R.id.button_es);
        button_ea = findViewById(R.id.button_ea);
        checkbox_notificacao = findViewById(R.id.checkbox_notificacao);
        button_usuario = findViewById(R.id.button_usuario);
        button_zona = findViewById(R.id.button_zona);
        button_foto = findViewById(R.id.button_foto);

        // A click reaches callHabilitaDesabilitaNotificacaoActivity through onCheckboxClicked. By
        // then the CheckBox has already toggled, so isChecked gives the state the user wants.
        checkbox_notificacao.setOnClickListener(onCheckboxClicked);

        // The null check stops a second registration of the same receiver if this runs while the
        // field is still set.
        if(mArmadoDesarmadoReceiver == null) {

            mArmadoDesarmadoReceiver = new ArmadoDesarmadoReceiver();
            // LocalBroadcastManager delivers only broadcasts sent through it inside this process.
            // Registering the same object under six filters means one unregisterReceiver call in
            // onDestroy removes all of them.
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, filter);

            IntentFilter FilterEntradaAssistida = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, FilterEntradaAssistida);

            IntentFilter FilterGetAccounts = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ACCOUNTS");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, FilterGetAccounts);

            IntentFilter FilterAjustarNotificacao = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AJUSTAR_NOTIFICACAO");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, FilterAjustarNotificacao);

            IntentFilter FilterEmergencia = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_EMERGENCIA");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, FilterEmergencia);

            IntentFilter FilterLocationHttp = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mArmadoDesarmadoReceiver, FilterLocationHttp);

        }


        // Order matters. HabilitaDesabilitaBotoes reads the tem* flags and pushAtiva, so it runs
        // after carregaDadosAtivacao and LiberaArmarDesarmar.
        carregaDadosAtivacao();
        LiberaArmarDesarmar();
        HabilitaDesabilitaBotoes();

    }

    @Override
    protected void onResume() {
        // Runs on every return to the front, not just the first start. The login check and the
        // account-info service check are both repeated each time.
        super.onResume();
        validaPermissoes();
        verificaServicoInformacoesConta();
    }

    /**
     * Despite its name, this requests no permissions. It handles any pending push message first,
     * then checks login status and refreshes the screen.
     */
    private void validaPermissoes(){
        VerificaTrataPushMessage();
        VerificaStatusApp();
    }

    @Override
    protected void onRestart() {
        // onRestart is called only after a stop, so this registration never happens on the first
        // launch. The null check skips it when the field already holds a receiver.
        super.onRestart();
        if(mNotificationReceiver == null) {
            mNotificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.ACTION_RECEIVE_PUSH");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mNotificationReceiver, filter);

            IntentFilter FilterEntradaAssistida = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mNotificationReceiver, FilterEntradaAssistida);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onRestart. Clearing the field after unregistering lets the next onRestart
        // register a fresh receiver. If unregistering fails, the field stays set and that next
        // registration is skipped.
        if(mNotificationReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mNotificationReceiver);
                mNotificationReceiver = null;
            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same pattern as onStop, for the receiver registered in onCreate. It removes all six
        // action filters at once.
        if(mArmadoDesarmadoReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mArmadoDesarmadoReceiver);
                mArmadoDesarmadoReceiver = null;
            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    /**
     * "recarregarArmadoDesarmado" acts as a one-shot flag: its value is read (defaulting to true),
     * the key is removed, and only a true value triggers VerificaPermissaoArmarDesarmar. Example:
     * a stored false is removed and nothing else happens. On the next call the key is absent, so
     * the else branch marks arm/disarm as allowed and enables it. Any exception is silently
     * dropped.
     */
    protected void LiberaArmarDesarmar(){

        try {
            if (appPreferences.contains("recarregarArmadoDesarmado")) {

                boolean recarregar = appPreferences.getBoolean("recarregarArmadoDesarmado", true);
                appPreferences.remove("recarregarArmadoDesarmado");
                if (recarregar){
                    VerificaPermissaoArmarDesarmar();
                }
            }
            else{

                appPreferences.put("armadoDesarmadoLiberado", true);
                HabilitaDesabilitaArmarDesarmar(true);
            }

        }
        catch (Exception e) {
        }
    }

    /**
     * finish() does not stop this method. When the user is logged out, setTitle,
     * VerificaArmadoDesarmado and HabilitaDesabilitaBotoes still run after TokenActivity has been
     * started.
     */
    private void VerificaStatusApp(){

        // Verifica se existe acesso ativo
        if (!VerificaLoginSomaseg()) {
            // Para os serviços
            if (isMyServiceRunning(ArmadoDesarmadoService.class))
                stopService(new Intent(getApplicationContext(), ArmadoDesarmadoService.class));
            // Each service is stopped only when the ActivityManager lists it as running, through
            // isMyServiceRunning.
            if (isMyServiceRunning(InformacoesContaService.class))
                stopService(new Intent(getApplicationContext(), InformacoesContaService.class));

            // Sessão expirou ou usuario nao está logado, abre tela de token.
            Intent TokenActivity = new Intent(getApplicationContext(), TokenActivity.class);
            // CLEAR_TASK with NEW_TASK starts TokenActivity in a fresh task, so Back from the
            // token screen does not return here.
            TokenActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(TokenActivity);
            finish();
        }
        else {
            // Logged in: the account list is asked again each time home comes back to the front.
            getAccounts();
        }

        // nomeConta and the flags read below belong to whichever account is current when this
        // runs. The GET_ACCOUNTS reply later refreshes them once more.
        setTitle(nomeConta);
        VerificaArmadoDesarmado();
        HabilitaDesabilitaBotoes();
    }

    /**
     * Each feature uses two separate ifs: 0 greys the button out (not clickable, disabled, alpha
     * 0.5) and 1 restores it (alpha 1). Any other value matches neither branch, so the button
     * keeps whatever state it already had.
     */
    private void HabilitaDesabilitaBotoes(){

        //PANICO
        if (temPanico==0){
            button_panico.setClickable(false);
            button_panico.setEnabled(false);
            button_panico.setAlpha(0.5f);
        }
        if (temPanico==1){
            button_panico.setClickable(true);
            button_panico.setEnabled(true);
            button_panico.setAlpha(1f);
        }

        //CAMERAS
        if (temCamera==0){
            button_camera.setClickable(false);
            button_camera.setEnabled(false);
            button_camera.setAlpha(0.5f);
        }
        if (temCamera==1){
            button_camera.setClickable(true);
            button_camera.setEnabled(true);
            button_camera.setAlpha(1f);
        }

        //OS
        if (temOs==0){
            button_os.setClickable(false);
            button_os.setEnabled(false);
            button_os.setAlpha(0.5f);
        }
        if (temOs==1){
            button_os.setClickable(true);
            button_os.setEnabled(true);
            button_os.setAlpha(1f);
        }

        //HISTORICO
        if (temHistorico==0){
            button_historico.setClickable(false);
            button_historico.setEnabled(false);
            button_historico.setAlpha(0.5f);
        }
        if (temHistorico==1){
            button_historico.setClickable(true);
            button_historico.setEnabled(true);
            button_historico.setAlpha(1f);
        }

        //BOLETO ,SAC, CARTAO PROPOSTA
        if (temMakaw==1){

            // The three buttons tied to temMakaw are shown only when temMakaw is 1. Their own
            // flags then decide whether each one is enabled.
            button_boleto.setVisibility(View.VISIBLE);
            button_sac.setVisibility(View.VISIBLE);
            button_comercial.setVisibility(View.VISIBLE);

            //BOLETO
            if (temBoleto==0){
                button_boleto.setClickable(false);
                button_boleto.setEnabled(false);
                button_boleto.setAlpha(0.5f);
            }
            if (temBoleto==1){
                button_boleto.setClickable(true);
                button_boleto.setEnabled(true);
                button_boleto.setAlpha(1f);
            }

            //SAC
            if (temSac==0){
                button_sac.setClickable(false);
                button_sac.setEnabled(false);
                button_sac.setAlpha(0.5f);
            }
            if (temSac==1){
                button_sac.setClickable(true);
                button_sac.setEnabled(true);
                button_sac.setAlpha(1f);
            }

            //COMERCIAL (PROPOSTA E CARTAO)
            if (temComercial==0){
                button_comercial.setClickable(false);
                button_comercial.setEnabled(false);
                button_comercial.setAlpha(0.5f);
            }
            if (temComercial==1){
                button_comercial.setClickable(true);
                button_comercial.setEnabled(true);
                button_comercial.setAlpha(1f);
            }

        }
        else{
            // INVISIBLE hides the buttons but keeps their space in the layout, so the other
            // buttons do not shift.
            button_boleto.setVisibility(View.INVISIBLE);
            button_sac.setVisibility(View.INVISIBLE);
            button_comercial.setVisibility(View.INVISIBLE);
        }

        //AUTOMACAO
        if (temAutomacao==0 || temPgm == 0){
            // Automation needs both flags set to 1. Example: temAutomacao=1 and temPgm=0 disables
            // it. temAutomacao=1 and temPgm=2 matches neither if, so the button stays as it was.
            button_automacao.setClickable(false);
            button_automacao.setEnabled(false);
            button_automacao.setAlpha(0.5f);
        }
        if (temAutomacao==1 && temPgm == 1){
            button_automacao.setClickable(true);
            button_automacao.setEnabled(true);
            button_automacao.setAlpha(1f);
        }

        //EMERGENCIA MEDICA
        if (temEmergencia==0){
            button_emergencia_medica.setClickable(false);
            button_emergencia_medica.setEnabled(false);
            button_emergencia_medica.setAlpha(0.5f);
        }
        if (temEmergencia==1){
            button_emergencia_medica.setClickable(true);
            button_emergencia_medica.setEnabled(true);
            button_emergencia_medica.setAlpha(1f);
        }

        //PANE VEICULO
        if (temPaneVeicular==0){
            button_emergencia_veicular.setClickable(false);
            button_emergencia_veicular.setEnabled(false);
            button_emergencia_veicular.setAlpha(0.5f);
        }
        if (temPaneVeicular==1){
            button_emergencia_veicular.setClickable(true);
            button_emergencia_veicular.setEnabled(true);
            button_emergencia_veicular.setAlpha(1f);
        }

        //ENTRADA SEGURA
        if (temEntradaSegura==0){
            button_es.setClickable(false);
            button_es.setEnabled(false);
            button_es.setAlpha(0.5f);
        }
        if (temEntradaSegura==1){
            button_es.setClickable(true);
            button_es.setEnabled(true);
            button_es.setAlpha(1f);
        }

        //ENTRADA ASSISTIDA
        if (temEntradaAssistida==0){
            button_ea.setClickable(false);
            button_ea.setEnabled(false);
            button_ea.setAlpha(0.5f);
        }
        if (temEntradaAssistida==1){
            button_ea.setClickable(true);
            button_ea.setEnabled(true);
            button_ea.setAlpha(1f);
        }

        //NOTIFICACAO
        if (pushAtiva==0){
            ((CheckBox) checkbox_notificacao).setChecked(false);
        }
        // setChecked does not fire the checkbox's OnClickListener, so syncing the box from
        // pushAtiva sends no request to the server.
        if (pushAtiva==1){
             ((CheckBox) checkbox_notificacao).setChecked(true);
        }

        //USUÁRIO (UMA ÁREA)
        if (temUsuario==0){
            button_usuario.setClickable(false);
            button_usuario.setEnabled(false);
            button_usuario.setAlpha(0.5f);
        }
        if (temUsuario==1) {
            button_usuario.setClickable(true);
            button_usuario.setEnabled(true);
            button_usuario.setAlpha(1f);
        }

        //ZONA (UMA ÁREA)
        if (temZona==0){
            button_zona.setClickable(false);
            button_zona.setEnabled(false);
            button_zona.setAlpha(0.5f);
        }
        if (temZona==1) {
            button_zona.setClickable(true);
            button_zona.setEnabled(true);
            button_zona.setAlpha(1f);
        }

        //FOTO (UMA ÁREA)
        if (temFoto==0){
            button_foto.setClickable(false);
            button_foto.setEnabled(false);
            button_foto.setAlpha(0.5f);
        }
        if (temFoto==1) {
            button_foto.setClickable(true);
            button_foto.setEnabled(true);
            button_foto.setAlpha(1f);
        }
    }

    @Override
    protected void ConsultaArmadoDesarmado() {
        super.ConsultaArmadoDesarmado();
    }

    /**
     * The View parameter fits the click-handler signature and is not used. Every screen opened
     * this way gets the current idEmpresa and idConta as extras.
     */
    public void callHistoricoActivity(View view){
        // Show Historico Activity
        Intent HistoricoActivity = new Intent(getApplicationContext(), Historico2Activity.class);
        HistoricoActivity.putExtra("idEmpresa", idEmpresa);
        HistoricoActivity.putExtra("idConta", idConta);
        startActivity(HistoricoActivity);
    }

    /**
     * metodoTratamentoOS is compared ignoring case. "email" always opens the screen. For "os", the
     * screen is refused only when temMakaw is not 0, sistemaAberturaOS is "M", and the temMakaw==1
     * plus temContrato==1 pair does not hold. Example: temMakaw=1, temContrato=0, system "M" shows
     * the contract toast. temMakaw=1 with system "X" opens the screen. Any other method value
     * shows the not-configured toast.
     */
    public void callSomaOsActivity(View view){
        if(metodoTratamentoOS.equalsIgnoreCase("email")){
            Intent SomaActivity = new Intent(getApplicationContext(), SomaOsActivity.class);
            SomaActivity.putExtra("idEmpresa", idEmpresa);
            SomaActivity.putExtra("idConta", idConta);
            startActivity(SomaActivity);
        }
        else if(metodoTratamentoOS.equalsIgnoreCase("os")){
            if(    (temMakaw==1 && temContrato==1 && sistemaAberturaOS.equalsIgnoreCase("M"))
                || (temMakaw==0)
                || !sistemaAberturaOS.equalsIgnoreCase("M")) {
                Intent SomaActivity = new Intent(getApplicationContext(), SomaOsActivity.class);
                SomaActivity.putExtra("idEmpresa", idEmpresa);
                SomaActivity.putExtra("idConta", idConta);
                startActivity(SomaActivity);
            } else {
                ShowToastMessage("A conta ativa no momento não possui contrato vinculado ao Gestor");
            }
        }
        else{
            ShowToastMessage("A empresa da conta ativa no momento não possui método de abertura de OS configurado");
        }
    }

    /**
     * This screen and the Plano, Comercial and Boleto screens below use the same gate, temMakaw==1
     * and temContrato==1, and pass no extras.
     */
    public void callSacActivity(View view){
        if (temMakaw==1 && temContrato==1){
            Intent SacActivity = new Intent(getApplicationContext(), SacActivity.class);
            startActivity(SacActivity);
        }
        else{
            ShowToastMessage("A conta ativa no momento não possui contrato vinculado ao Gestor");
        }
    }

    public void callPlanoActivity(View view){
        if (temMakaw==1 && temContrato==1){
            Intent PlanoActivity = new Intent(getApplicationContext(), PlanoActivity.class);
            startActivity(PlanoActivity);
        }
        else{
            ShowToastMessage("A conta ativa no momento não possui contrato vinculado ao Gestor");
        }
    }

    public void callComercialActivity(View view){
        if (temMakaw==1 && temContrato==1){
            Intent ComercialActivity = new Intent(getApplicationContext(), ComercialActivity.class);
            startActivity(ComercialActivity);
        }
        else{
            ShowToastMessage("A conta ativa no momento não possui contrato vinculado ao Gestor");
        }
    }

    public void callBoletoActivity(View view){
        if (temMakaw==1 && temContrato==1){
            Intent BoletoActivity = new Intent(getApplicationContext(), BoletoActivity.class);
            startActivity(BoletoActivity);
        }
        else{
            ShowToastMessage("A conta ativa no momento não possui contrato vinculado ao Gestor");
        }
    }

    public void callAutomacaoActivity(View view){
        Intent AutomacaoActivity = new Intent(getApplicationContext(), AutomacaoActivity.class);
        AutomacaoActivity.putExtra("idEmpresa", idEmpresa);
        AutomacaoActivity.putExtra("idConta", idConta);
        startActivity(AutomacaoActivity);
    }

    public void callPanicActivity(View view){
        Intent PanicActivity = new Intent(getApplicationContext(), PanicActivity.class);
        PanicActivity.putExtra("idEmpresa", idEmpresa);
        PanicActivity.putExtra("idConta", idConta);
        startActivity(PanicActivity);
    }

    /**
     * "CamerasContaAtual" holds the current account's camera list as a JSON array string. A
     * missing key and an empty array ("[]", length 0) both show the same toast. A value that does
     * not parse is only printed, and the user sees nothing.
     */
    public void callCameraActivity(View view){

        try {
            if (appPreferences.contains("CamerasContaAtual") ) {

                // Lista de cameras da conta atual
                String contaCameras = appPreferences.getString("CamerasContaAtual", "");
                JSONArray arrayCams = new JSONArray(contaCameras);
                int sizeArray = arrayCams.length();
                if (sizeArray > 0) {
                    startCameras(arrayCams, sizeArray);
                }
                else{
                    ShowToastMessage("Não existem cameras vinculadas a esta conta");
                }
            }
            else{
                ShowToastMessage("Não existem cameras vinculadas a esta conta");
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
    }

    /**
     * The checked state is sent as "1" or "0", and the reply arrives in the
     * RECEIVE_HTTP_AJUSTAR_NOTIFICACAO branch. When offline only a toast is shown, and the
     * checkbox keeps its toggled state.
     */
    public void callHabilitaDesabilitaNotificacaoActivity(View view){

        if (isOnline()) {

            String ativaDesativa = ((CheckBox) view).isChecked() ? "1" : "0";

            // Start service to adjust notifications via http
            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
            // The action string picks the request HttpService makes. Url, Host, DbUsername and
            // DbPassword carry the same fixed values in every request this class builds.
            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_AJUSTAR_NOTIFICACAO");
            mServiceIntent.putExtra("Url", Constants.URL_AJUSTAR_NOTIFICACAO);
            mServiceIntent.putExtra("Host", "10.0.0.151");
            mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            mServiceIntent.putExtra("idEmpresa", idEmpresa);
            mServiceIntent.putExtra("idConta", idConta);
            mServiceIntent.putExtra("token", token);
            mServiceIntent.putExtra("ativaDesativa", ativaDesativa);
            getApplicationContext().startService(mServiceIntent);


        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }

    }

    /**
     * Unlike most screens opened here, this one and Entrada Segura also receive the session token.
     */
    public void CallEmergenciaActivity(View view){
        Intent EmergenciaActivity = new Intent(getApplicationContext(), EmergenciaActivity.class);
        EmergenciaActivity.putExtra("idEmpresa", idEmpresa);
        EmergenciaActivity.putExtra("idConta", idConta);
        EmergenciaActivity.putExtra("token", token);
        startActivity(EmergenciaActivity);
    }

    public void CallEntradaSeguraActivity(View view){
        Intent EntradaSeguraActivity = new Intent(getApplicationContext(), EntradaSeguraActivity.class);
        EntradaSeguraActivity.putExtra("idEmpresa", idEmpresa);
        EntradaSeguraActivity.putExtra("idConta", idConta);
        EntradaSeguraActivity.putExtra("token", token);
        startActivity(EntradaSeguraActivity);
    }

    /**
     * No screen opens for assisted entry. The request goes out right away, and its reply is
     * handled by the RECEIVE_HTTP_ENTRADA_ASSISTIDA branch of the receiver.
     */
    public void CallEntradaAssistida(View view){
        CriaServiceHttp();
    }

    public void callUsuarioActivity(View view){
        Intent UsuarioActivity = new Intent(getApplicationContext(), UsuarioActivity.class);
        UsuarioActivity.putExtra("idEmpresa", idEmpresa);
        UsuarioActivity.putExtra("idConta", idConta);
        startActivity(UsuarioActivity);
    }

    /**
     * Besides the ids and token, the zone screen gets moduloAutomacao and temAutomacao, so it can
     * act on automation for the account.
     */
    public void callZonaActivity(View view){
        Intent ZonaActivity = new Intent(getApplicationContext(), ZonaNovaActivity.class);
        ZonaActivity.putExtra("idEmpresa", idEmpresa);
        ZonaActivity.putExtra("idConta", idConta);
        ZonaActivity.putExtra("token", token);
        ZonaActivity.putExtra("moduloAutomacao", moduloAutomacao);
        ZonaActivity.putExtra("temAutomacao", temAutomacao);
        startActivity(ZonaActivity);
    }

    public void callImagemActivity(View view){
        Intent ImagemActivity = new Intent(getApplicationContext(), ImagemActivity.class);
        ImagemActivity.putExtra("idEmpresa", idEmpresa);
        ImagemActivity.putExtra("idConta", idConta);
        startActivity(ImagemActivity);
    }

    /**
     * The dialog is stored in the shared progressDialog field before the service starts, so the
     * reply branch can close it. It stays open until the RECEIVE_HTTP_ENTRADA_ASSISTIDA reply
     * arrives.
     */
    private void CriaServiceHttp(){

        if (isOnline()) {
            // Create an instance of ProgressDialog.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Solicitando entrada assistida");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Start service to request assisted entry via http
            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_ASSISTIDA");
            mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_ENTRADA_ASSISTIDA);
            mServiceIntent.putExtra("Host", "10.0.0.151");
            mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            mServiceIntent.putExtra("idEmpresa", idEmpresa);
            mServiceIntent.putExtra("idConta", idConta);
            mServiceIntent.putExtra("token", token);
            getApplicationContext().startService(mServiceIntent);

        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }

    }

    /**
     * The camera list is passed as its JSON string together with its length, which
     * callCameraActivity has already checked is above zero.
     */
    public void startCameras(JSONArray arrayCams, int sizeArray){
        Intent GridCamerasActivity = new Intent(getApplicationContext(), GridCamerasActivity.class);
        GridCamerasActivity.putExtra("cameras", arrayCams.toString());
        GridCamerasActivity.putExtra("sizeCameras", sizeArray);
        startActivity(GridCamerasActivity);
    }

    /**
     * Both emergency buttons share one path and differ only in tipoEmergencia, which must be set
     * before CallPermissionUser.
     */
    public void callEmergenciaMedica(View view){
        tipoEmergencia = "MEDICA";
        CallPermissionUser();
    }

    public void callEmergenciaVeicular(View view){
        tipoEmergencia = "VEICULAR";
        CallPermissionUser();
    }

    /**
     * Dexter requests fine location. If granted, the emergency flow continues. If permanently
     * denied, the user is sent to the app settings. An ordinary denial does nothing. Continuing on
     * a rationale request shows the system prompt again without an explanation screen.
     */
    public void CallPermissionUser() {

        Dexter.withActivity(MainActivity.this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        enviarEmergencia();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            ShowToastMessage("Entre nas configurações de permissões e habilite a utilização da localização");
                            openSettings();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shows the dialog, then broadcasts to GetLocationGPSReceiver with an "origem" key. The
     * RECEIVE_GPS_HTTP branch matches on that key and reuses this same dialog.
     */
    public void enviarEmergencia(){

        // Create an instance of ProgressDialog.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Obtendo localização");
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither a touch nor back closes this dialog. The RECEIVE_GPS_HTTP branch reuses it with
        // a new message, or dismisses it when offline, and the RECEIVE_HTTP_EMERGENCIA branch
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Obtem uma localização para enviar a requisicao
        Intent intentEnviarGps = new Intent(getApplicationContext(), GetLocationGPSReceiver.class);
        // Any tipoEmergencia other than "MEDICA" gives the vehicle origin. The two origin strings
        // must match the ones compared in the RECEIVE_GPS_HTTP branch.
        String origem="";
        if (tipoEmergencia == "MEDICA") {
            origem = "callEmergenciaMedica";
        }
        else {
            origem = "callEmergenciaVeicular";
        }
        intentEnviarGps.putExtra("origem", origem);
        // An explicit intent sent through the application context, not through
        // LocalBroadcastManager, so it reaches the GetLocationGPSReceiver component directly.
        getApplicationContext().sendBroadcast(intentEnviarGps);
        // Cleared right after sending, because the origin now travels with the broadcast and the
        // field is no longer needed.
        tipoEmergencia = "";

    }

    /**
     * This request carries only the token and registrationId, with no account ids, because it asks
     * for the whole account list. The reply is handled in the RECEIVE_HTTP_GET_ACCOUNTS branch.
     */
    private void getAccounts(){

        if (isOnline()) {

            // Start service to get accounts informations
            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ACCOUNTS");
            mServiceIntent.putExtra("Url", Constants.URL_GET_ACCOUNTS);
            mServiceIntent.putExtra("Host", "10.0.0.151");
            mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            mServiceIntent.putExtra("token", token);
            mServiceIntent.putExtra("registrationId", registrationId);
            getApplicationContext().startService(mServiceIntent);

        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }

    }

    /**
     * Called on every onResume, so the account-info service is started again whenever it is
     * missing from the running list.
     */
    public void verificaServicoInformacoesConta() {

        // Start service if it doenst exists
        if (!isMyServiceRunning(InformacoesContaService.class))
            startService(new Intent(getApplicationContext(), InformacoesContaService.class));

    }

    /**
     * Matches by fully qualified class name against the ActivityManager's running-service list.
     * Integer.MAX_VALUE asks for the list with no size cap.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Layout id the DrawerActivity base class asks for through this override.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    /*
     ***************************************************************
     ***************************************************************
     ******************** RECEIVER - BROADCAST RECEIVER ************
     ***************************************************************
     ***************************************************************
     */
    private class ArmadoDesarmadoReceiver extends BroadcastReceiver {

        public ArmadoDesarmadoReceiver() {
        }

        /**
         * LocalBroadcastManager calls this on the main thread, so each branch can touch the views
         * and dialogs directly. Branches are chosen by exact action string, and an action with no
         * branch is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The status broadcast carries no data here. It only triggers a fresh
            // VerificaArmadoDesarmado read.
            if ("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO".equals(action)) {
                VerificaArmadoDesarmado();
            }

            else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA".equals(action)) {

                // Closes the dialog CriaServiceHttp opened, before any reply parsing that could
                // fail.
                progressDialog.hide();
                progressDialog.dismiss();

                // HttpResult is the raw reply body. Its JSON "message" field decides which toast
                // the user sees.
                String httpResult = intent.getStringExtra("HttpResult");

                if(httpResult != "") {

                    try {

                        //Avalia se requisicao foi realizada
                        JSONObject jsonResult = new JSONObject(httpResult);
                        // getString throws when "message" is missing, which lands in the catch and
                        // shows the generic error toast.
                        String pedidoOk = jsonResult.getString("message");

                        // Avalia resposta da requisição
                        if(pedidoOk.equals("OK")) {
                            ShowToastMessage("Entrada assistida solicitada com sucesso");
                        }
                        else if(pedidoOk.equals("REDIRECT")){

                            // REDIRECT passes the whole reply to Utils.salvarDadosServidor and
                            // asks the user to retry. The request is not resent automatically.
                            Utils.salvarDadosServidor(getApplicationContext(), jsonResult);

                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if(pedidoOk.equals("MIGRANDO")){
                            // MIGRANDO shows the server's "motivo" text when the reply has one,
                            // and the default unavailability text otherwise.
                            String motivo = "No momento seu acesso está indisponível";
                            if(jsonResult.has("motivo")){
                                motivo = jsonResult.getString("motivo");
                            }
                            ShowToastMessage(motivo);
                            System.out.println(motivo);
                        }
                        else {
                            ShowToastMessage("Erro ao solicitar entrada assistida");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ShowToastMessage("Erro ao solicitar entrada assistida");
                        System.out.println(e.getMessage());
                    }
                }
                else {
                    ShowToastMessage("Erro ao solicitar entrada assistida");
                }


            }
            else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ACCOUNTS".equals(action)) {

                // There is no empty check in this branch. Any parse failure, including a missing
                // or empty body, reaches the catch and shows the account-load error.
                String httpResult = intent.getStringExtra("HttpResult");

                try {
                    JSONObject jsonResult = new JSONObject(httpResult);
                    String pedidoOk = jsonResult.getString("message");

                    if(pedidoOk.equals("OK")) {
                        // The full "contas" array is saved as a string under "Contas". The
                        // position lookup and Utils.trocarConta below both read from that stored
                        // list.
                        appPreferences.put("Contas", jsonResult.getJSONArray("contas").toString());
                        // The current account stays current; with none yet, the first one is taken.
                        int posicaoConta = Utils.getPosicaoArrayIdConta(getApplicationContext(), appPreferences.getString("idConta", ""));
                        // Example: a stored idConta found at index 2 gives 2. An idConta that is
                        // absent or no longer in the list gives -1, which becomes 0.
                        Utils.trocarConta(getApplicationContext(), posicaoConta == -1 ? 0 : posicaoConta);
                        // The boolean result is ignored here. The call runs before setTitle and
                        // HabilitaDesabilitaBotoes, which then read nomeConta and the flags for
                        // the account just chosen.
                        VerificaLoginSomaseg();
                        setTitle(nomeConta);
                        HabilitaDesabilitaBotoes();
                        VerificaArmadoDesarmado();
                    }
                    else if(pedidoOk.equals("REDIRECT")){
                        Utils.salvarDadosServidor(getApplicationContext(), jsonResult);
                        ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                    }
                    else if(pedidoOk.equals("MIGRANDO")){
                        String motivo = "No momento seu acesso está indisponível";
                        if(jsonResult.has("motivo")){
                            motivo = jsonResult.getString("motivo");
                        }
                        ShowToastMessage(motivo);
                    }
                    else {
                        ShowToastMessage("Erro ao carregar as contas");
                    }
                }
                catch (Exception e) {
                    ShowToastMessage("Erro ao carregar as contas");
                    System.out.println(e.getMessage());
                }

            }
            else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AJUSTAR_NOTIFICACAO".equals(action)) {

                // On OK nothing is done, because the checkbox already shows the state that was
                // sent.
                String httpResult = intent.getStringExtra("HttpResult");

                if(httpResult != "") {

                    try {

                        //Avalia se requisicao foi realizada
                        JSONObject jsonResult = new JSONObject(httpResult);
                        String pedidoOk = jsonResult.getString("message");

                        // Avalia resposta da requisição
                        if(pedidoOk.equals("OK")) {
                            // nao faz nada
                        }
                        else if(pedidoOk.equals("REDIRECT")){

                            Utils.salvarDadosServidor(getApplicationContext(), jsonResult);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if(pedidoOk.equals("MIGRANDO")){
                            String motivo = "No momento seu acesso está indisponível";
                            if(jsonResult.has("motivo")){
                                motivo = jsonResult.getString("motivo");
                            }
                            ShowToastMessage(motivo);
                            System.out.println(motivo);
                        }
                        else {
                            // The checkbox is put back from the server's "situacao": 0 checks it,
                            // and any other number unchecks it. If "situacao" is missing, getInt
                            // throws and the catch shows the toast with the checkbox left as it
                            // was.
                            int situacao = jsonResult.getInt("situacao");
                            // Restaura o estado do checkbox e manda a mensagem de erro
                            CheckBox checkBox = (CheckBox) checkbox_notificacao;
                            checkBox.setChecked(situacao == 0);

                            ShowToastMessage("Não foi possível alterar a configuração de notificação. Favor tentar novamente.");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ShowToastMessage("Não foi possível alterar a configuração de notificação. Favor tentar novamente.");
                        System.out.println(e.getMessage());
                    }
                }
                else {
                    ShowToastMessage("Não foi possível alterar a configuração de notificação. Favor tentar novamente.");
                }

            }
            else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_EMERGENCIA".equals(action)) {

                // Dismiss progress dialog.
                if(progressDialog.isShowing()) progressDialog.dismiss();

                // The dialog from the RECEIVE_GPS_HTTP branch was dismissed just above, before
                // parsing, so a malformed reply cannot leave it blocking the screen.
                String httpResult = intent.getStringExtra("HttpResult");

                if(httpResult != "") {

                    try {

                        //Avalia se requisicao foi realizada
                        JSONObject jsonResult = new JSONObject(httpResult);
                        String pedidoOk = jsonResult.getString("message");
                        // "acao" is optional. When it is absent or unrecognized, both the success
                        // and error toasts fall back to the generic emergency wording.
                        String acaoEnviar = "";
                        if(jsonResult.has("acao")){
                            acaoEnviar = jsonResult.getString("acao");
                        }

                        // Avalia resposta da requisição
                        if(pedidoOk.equals("OK")) {
                            String mensagem;
                            if(acaoEnviar.equals("MEDICA")){
                                mensagem = "Emergência médica enviada com sucesso";
                            }
                            else if(acaoEnviar.equals("VEICULAR")) {
                                mensagem = "Pane de veículo enviada com sucesso";
                            }
                            else {
                                mensagem = "Emergência enviada com sucesso";
                            }
                            // Example: acao "MEDICA" with semLocalizacao "1" shows "Emergência
                            // médica enviada com sucesso, porém, sem localização". Any other
                            // semLocalizacao value leaves the message unchanged.
                            if (jsonResult.has("semLocalizacao")){
                                String semLocalizacao = jsonResult.getString("semLocalizacao");
                                if(semLocalizacao.equals("1")){
                                    mensagem = mensagem.concat(", porém, sem localização");
                                }
                            }

                            ShowToastMessage(mensagem);
                        }
                        else if(pedidoOk.equals("REDIRECT")){

                            Utils.salvarDadosServidor(getApplicationContext(), jsonResult);

                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if(pedidoOk.equals("MIGRANDO")){
                            String motivo = "No momento seu acesso está indisponível";
                            if(jsonResult.has("motivo")){
                                motivo = jsonResult.getString("motivo");
                            }
                            ShowToastMessage(motivo);
                            System.out.println(motivo);
                        }
                        else {
                            // Error replies choose their toast from the same "acao" value as
                            // success replies.
                            if(acaoEnviar.equals("MEDICA")){
                                // Manda a mensagem de erro
                                ShowToastMessage("Erro ao enviar emergência médica");
                            }
                            else if(acaoEnviar.equals("VEICULAR")) {
                                // Manda a mensagem de erro
                                ShowToastMessage("Erro ao enviar pane de veículo");
                            }
                            else {
                                ShowToastMessage("Erro ao enviar emergência");
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ShowToastMessage("Erro ao enviar emergência");
                        System.out.println(e.getMessage());
                    }
                }
                else {
                    ShowToastMessage("Erro ao enviar emergência");
                }

            }
            else if ("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP".equals(action)){

                // Faz o processamento somente se existir extra
                if(intent.hasExtra("origem")){
                    // Each origin string matches the one enviarEmergencia attached. A broadcast
                    // without "origem", or with an unknown value, sends nothing.
                    if (intent.getStringExtra("origem").equals("callEmergenciaMedica")){
                        if (isOnline()) {

                            // Normally reuses the non-cancelable dialog enviarEmergencia opened
                            // and only changes its text. A new dialog is built only if the field
                            // is null.
                            if(progressDialog == null) progressDialog = new ProgressDialog(getApplicationContext());
                            // Set progress dialog style
                            progressDialog.setMessage("Enviando emergência médica");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Obtem a localizacao do intent
                            // Missing coordinates default to 0.0, so the request is still sent
                            // with latitude and longitude 0,0 rather than skipped.
                            double latitude = intent.getDoubleExtra("latitude", 0.0);
                            double longitude = intent.getDoubleExtra("longitude", 0.0);

                            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
                            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_EMERGENCIA");
                            mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_EMERGENCIA);
                            mServiceIntent.putExtra("Host", "10.0.0.151");
                            mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
                            mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
                            mServiceIntent.putExtra("idEmpresa", idEmpresa);
                            mServiceIntent.putExtra("idConta", idConta);
                            mServiceIntent.putExtra("token", token);
                            // "acao" names the emergency type for the request. The
                            // RECEIVE_HTTP_EMERGENCIA branch reads an "acao" field from the reply
                            // to word its toasts.
                            mServiceIntent.putExtra("acao", "MEDICA");
                            mServiceIntent.putExtra("latitude", latitude);
                            mServiceIntent.putExtra("longitude", longitude);
                            getApplicationContext().startService(mServiceIntent);

                        } else {
                            // Offline, the dialog is closed here, because no reply will come to
                            // close it.
                            if(progressDialog != null) progressDialog.dismiss();
                            ShowToastMessage("Sem internet disponível no momento");
                        }

                    }
                    else if (intent.getStringExtra("origem").equals("callEmergenciaVeicular")) {
                        // Mirrors the medical branch. Only the dialog text and the "acao" value
                        // "VEICULAR" differ.
                        if (isOnline()) {

                            if(progressDialog == null) progressDialog = new ProgressDialog(getApplicationContext());
                            // Set progress dialog style
                            progressDialog.setMessage("Enviando pane veicular");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Obtem a localizacao do intent
                            double latitude = intent.getDoubleExtra("latitude", 0.0);
                            double longitude = intent.getDoubleExtra("longitude", 0.0);

                            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
                            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_EMERGENCIA");
                            mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_EMERGENCIA);
                            mServiceIntent.putExtra("Host", "10.0.0.151");
                            mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
                            mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
                            mServiceIntent.putExtra("idEmpresa", idEmpresa);
                            mServiceIntent.putExtra("idConta", idConta);
                            mServiceIntent.putExtra("token", token);
                            mServiceIntent.putExtra("acao", "VEICULAR");
                            mServiceIntent.putExtra("latitude", latitude);
                            mServiceIntent.putExtra("longitude", longitude);
                            getApplicationContext().startService(mServiceIntent);

                        } else {
                            if(progressDialog != null) progressDialog.dismiss();
                            ShowToastMessage("Sem internet disponível no momento");
                        }

                    }

                }

            }



        }
    }

    /*
     ***************************************************************
     ***************************************************************
     ******************** CHECKBOX LISTENER ************************
     ***************************************************************
     ***************************************************************
     */
    private View.OnClickListener onCheckboxClicked = new View.OnClickListener() {
        // Exists so the checkbox wiring in onCreate can be done in code. All the work happens in
        // callHabilitaDesabilitaNotificacaoActivity.
        @Override
        public void onClick(View view) {
            callHabilitaDesabilitaNotificacaoActivity(view);
        }
    };



}
