/*
 * Sends a panic alarm with the device's location and hands follow-up tracking to PanicoService.
 * Pressing the button hides it behind a progress view and broadcasts a location request tagged
 * with origem "PanicActivity". HttpGpsReceiver takes the location reply and starts HttpService
 * with the alarm request. It then takes the HTTP result, reports it in a toast and, on success,
 * stores the message id and starts PanicoService. The progress view stays up until a result
 * arrives or the device turns out to be offline.
 */
package br.com.tallevel.somaseg;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PanicActivity extends DrawerActivity {
    /**
     * Only instance, registered for both the location-reply action and the HTTP-result action; it
     * is set back to null once unregistered in onDestroy.
     */
    public HttpGpsReceiver mHttpGpsReceiver;
    private View mButtonView;
    private View mProgressView;
    /**
     * Both ids come from the launching intent's extras and are copied into every alarm request;
     * they are null when the caller does not supply them.
     */
    private String idEmpresa;
    private String idConta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressView = findViewById(R.id.panic_progress);
        mButtonView = findViewById(R.id.panic_button);
        idEmpresa = getIntent().getStringExtra("idEmpresa");
        idConta = getIntent().getStringExtra("idConta");
        // Guard against registering the same receiver twice for the same actions.
        if (mHttpGpsReceiver == null) {
            mHttpGpsReceiver = new HttpGpsReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpGpsReceiver, filter);
            IntentFilter filterGps = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpGpsReceiver, filterGps);
        }
        // Runs on every creation; only a permanent denial leads to any action, because the granted
        // callback is empty and the button stays usable either way.
        CallPermissionUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHttpGpsReceiver != null) {
            try {
                // LocalBroadcastManager drops every filter registered for a receiver in one call,
                // so this single unregister covers both actions from onCreate.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpGpsReceiver);
                mHttpGpsReceiver = null;
            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    public void CallPermissionUser() {
        Dexter.withActivity(PanicActivity.this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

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
                        // Continues straight to the system dialog without showing an in-app
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_panic;
    }

    /**
     * Swaps the button and the spinner so that exactly one of them is visible; true blocks a
     * second press while a request is pending.
     */
    private void showProgress(boolean show) {
        mButtonView.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the alarm flow; the location request carries origem "PanicActivity" so the GPS branch
     * below can tell its answer apart from PanicoService's periodic requests.
     */
    public void SendMessage(View view) {
        showProgress(true);
        Intent intent = new Intent(this.getApplicationContext(), GetLocationGPSReceiver.class);
        intent.putExtra("origem", "PanicActivity");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Scans the running services, with no limit on how many are returned, and matches by fully
     * qualified class name; used to avoid starting a second PanicoService.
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

    protected void inserirInfoPanico(String idMensagePanico) {
        try {
            // Stored under the key that PanicoService.getInfoPanico later reads to identify which
            // panic to update.
            appPreferences.put("idMessagePanico", idMensagePanico);
        } catch (Exception e) {
            ShowToastMessage("Houve um erro ao inserir as informações - PanicActivity");
        }
    }

    /**
     * Handles both halves of the flow: location replies are turned into HTTP requests, and HTTP
     * results are turned into user feedback.
     */
    private class HttpGpsReceiver extends BroadcastReceiver {
        public HttpGpsReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP".equals(action)) {
                if (intent.hasExtra("origem")) {
                    String origem = intent.getStringExtra("origem");
                    // PanicoService listens to the same action, so replies tagged with any other
                    // origem are ignored here and the progress view is left as it is.
                    if (origem.equals("PanicActivity")) {
                        if (isOnline()) {
                            // A reply without coordinates is sent as 0, 0 rather than blocking the
                            // alarm.
                            double latitude = intent.getDoubleExtra("latitude", 0);
                            double longitude = intent.getDoubleExtra("longitude", 0);
                            Intent intentHttpService = new Intent(getApplicationContext(), HttpService.class);
                            intentHttpService.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP");
                            intentHttpService.putExtra("Url", Constants.URL_SOMASEG_GERA_ALARME);
                            intentHttpService.putExtra("Host", "10.0.0.151");
                            intentHttpService.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
                            intentHttpService.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
                            intentHttpService.putExtra("idEmpresa", idEmpresa);
                            intentHttpService.putExtra("idConta", idConta);
                            // The panel id is always empty for alarms raised from this screen.
                            intentHttpService.putExtra("idPainel", "");
                            intentHttpService.putExtra("latitude", latitude);
                            intentHttpService.putExtra("longitude", longitude);
                            intentHttpService.putExtra("token", token);
                            getApplicationContext().startService(intentHttpService);
                        } else {
                            showProgress(false);
                            ShowToastMessage("Não há conexão com a internet disponível no momento");
                        }
                    }
                } else {
                    // A reply with no origem is forwarded to HttpService with its own URL, ids,
                    // coordinates and token copied extra by extra, instead of the values held by
                    // this activity.
                    if (isOnline()) {
                        Intent intentHttpService = new Intent(getApplicationContext(), HttpService.class);
                        intentHttpService.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP");
                        intentHttpService.putExtra("Url", intent.getStringExtra("Url"));
                        intentHttpService.putExtra("Host", intent.getStringExtra("Host"));
                        intentHttpService.putExtra("DbUsername", intent.getStringExtra("DbUsername"));
                        intentHttpService.putExtra("DbPassword", intent.getStringExtra("DbPassword"));
                        intentHttpService.putExtra("idEmpresa", intent.getStringExtra("idEmpresa"));
                        intentHttpService.putExtra("idConta", intent.getStringExtra("idConta"));
                        intentHttpService.putExtra("idPainel", intent.getStringExtra("idPainel"));
                        intentHttpService.putExtra("latitude", intent.getDoubleExtra("latitude", 0));
                        intentHttpService.putExtra("longitude", intent.getDoubleExtra("longitude", 0));
                        intentHttpService.putExtra("token", intent.getStringExtra("token"));
                        getApplicationContext().startService(intentHttpService);
                    } else {
                        showProgress(false);
                        ShowToastMessage("Não há conexão com a internet disponível no momento");
                    }
                }
            } else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP".equals(action)) {
                String resultHttp = intent.getStringExtra("HttpResult");
                // Hidden before parsing, so every outcome below, including errors, gives the
                // button back.
                showProgress(false);
                if (!"".equals(resultHttp)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(resultHttp);
                        String message = jsonObject.getString("message");
                        if (message.equals("OK")) {
                            String textToast = "Pânico enviado com sucesso";
                            // The flag is optional; only the exact string "1" adds the no-location
                            // warning, for example "Pânico enviado com sucesso, porém, sem
                            // localização".
                            if (jsonObject.has("semLocalizacao")) {
                                if (jsonObject.getString("semLocalizacao").equals("1")) {
                                    textToast = textToast.concat(", porém, sem localização");
                                }
                            }
                            ShowToastMessage(textToast);

                            // Obter o ID da mensagem do pânico enviada
                            if (jsonObject.has("idMessage")) {
                                String idMessagePanico = jsonObject.getString("idMessage");
                                inserirInfoPanico(idMessagePanico);
                                // Iniciar o serviço de atualização das informações do pânico
                                if (!isMyServiceRunning(PanicoService.class)) {
                                    Intent intentPanicoService = new Intent(getApplicationContext(), PanicoService.class);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getApplicationContext().startForegroundService(intentPanicoService);
                                    } else {
                                        getApplicationContext().startService(intentPanicoService);
                                    }
                                }
                            }
                            // Apagar as informações do alarme específico
                            if (VerificaAlarme()) {
                                ApagarInfoAlarme();
                            }
                            // Closes the screen only on "OK"; the other outcomes keep it open so
                            // the user can press again.
                            finish();
                        } else if (message.equals("REDIRECT")) {
                            // The server sent new connection data; it is saved, and the user must
                            // retry by hand because no request is resent here.
                            Utils.salvarDadosServidor(getApplicationContext(), jsonObject);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        } else if (message.equals("MIGRANDO")) {
                            String motivo = "No momento seu acesso está indisponível";
                            if (jsonObject.has("motivo")) {
                                motivo = jsonObject.getString("motivo");
                            }
                            ShowToastMessage(motivo);
                            System.out.println(motivo);
                        } else {
                            ShowToastMessage("Não foi possível enviar o alarme");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowToastMessage("Não foi possível enviar o alarme");
                    }
                } else {
                    ShowToastMessage("Não foi possível enviar o alarme");
                }
            }
        }
    }
}
