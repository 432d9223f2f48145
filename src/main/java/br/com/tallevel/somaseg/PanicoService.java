/*
 * Foreground service that keeps reporting location for a panic already sent until the server says
 * it is concluded. A background thread broadcasts a location request tagged origem "PanicoService"
 * every 30 seconds. HttpAlarmReceiver turns each matching location reply into an update request to
 * HttpServiceAsync, using the company id and panic message id read from AppPreferences. A
 * "CONCLUIDO" result clears the stored panic id, raises the stop flag and stops the service. The
 * volatile stop flag is shared between the polling thread, the receiver and onDestroy.
 */
package br.com.tallevel.somaseg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

public class PanicoService extends Service {
    private String idEmpresa;
    private String idMessagePanico;
    public HttpAlarmReceiver mHttpReceiver;
    public Context context;
    public AppPreferences appPreferences;
    /**
     * Read by the polling thread and written from the main thread, so volatile makes a stop
     * visible to the loop without locking.
     */
    public volatile boolean stop = false;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appPreferences = new AppPreferences(getApplicationContext());

        // From Android O a service started with startForegroundService must call startForeground
        // soon after, so the channel and notification are built here before anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "br.com.tallevel.somaseg.BACKGROUND";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Atualizar informações em segundo plano",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // A null sound keeps the periodic update from making noise on this channel.
            channel.setSound(null, null);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            notification.setSmallIcon(getNotificationIcon(getApplicationContext()));
            notification.setContentTitle("Portal do cliente");
            notification.setContentText("Atualizando informações");
            notification.setAutoCancel(true);

            startForeground(100, notification.build());
        }
        context = getApplicationContext();
        // Listens for location replies and for update results; both actions are removed by the
        // single unregister in onDestroy.
        if (mHttpReceiver == null) {
            mHttpReceiver = new HttpAlarmReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filter);
            IntentFilter filterGps = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filterGps);
        }
        callReceiver();
    }

    public void callReceiver(){

        // Pede a localização a cada 30 segundos até o serviço ser parado
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Checks stop once per cycle, so after stop is set the thread ends at most 30
                // seconds later, with no further request sent.
                while(stop == false){
                    Intent intent = new Intent(context, GetLocationGPSReceiver.class);
                    intent.putExtra("origem", "PanicoService");
                    context.sendBroadcast(intent);

                    try {
                        Thread.sleep(30*1000);  // block for the amount of milliseconds specified
                    } catch (InterruptedException e) {
                        // An interrupt only ends the current sleep; the loop keeps going until
                        // stop is true.
                        e.printStackTrace();
                    }
                }
            }
        };

        // Keeps a service that was already stopped from starting a new polling thread.
        if(stop == false) {
            thread.start();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHttpReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
                mHttpReceiver = null;
            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver [PanicoService]");
            }
        }
        // Set after the receiver is unregistered, so the polling thread stops on its next check.
        stop = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored; START_STICKY makes the system recreate the service after it is
        // killed, which runs onCreate again and starts a new polling thread.
        return Service.START_STICKY;
    }

    public void getInfoPanico() {
        try {
            // Reset to empty first, so a missing key or a read failure sends "" and not a value
            // from an earlier cycle.
            idEmpresa = "";
            idMessagePanico = "";
            // Obter o idEmpresa
            if (appPreferences.contains("idEmpresa")) {
                idEmpresa = appPreferences.getString("idEmpresa", "");
            }
            // Obter o idMessagePanico
            if (appPreferences.contains("idMessagePanico")) {
                idMessagePanico = appPreferences.getString("idMessagePanico", "");
            }
        } catch (Exception e) {
            System.out.println("Houve um erro ao recuperar as informações");
            System.out.println(e.getMessage());
        }
    }

    public void apagarInfoPanico(){
        try{
            // Removes the id that PanicActivity.inserirInfoPanico wrote, so a later panic starts
            // from a clean state.
            appPreferences.remove("idMessagePanico");
        } catch (Exception e) {
            System.out.println("Houve um erro ao apagar as informações - PanicoService");
        }
    }

    public class HttpAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP".equals(action)) {
                if (intent.hasExtra("origem")) {
                    String origem = intent.getStringExtra("origem");
                    // Replies for PanicActivity share this action and are skipped here; only this
                    // service's own requests lead to an update.
                    if (origem.equals("PanicoService")) {
                        if (isOnline(getApplicationContext())) {
                            getInfoPanico();
                            // A reply without the flag counts as true; the boolean is sent as 1 or
                            // 0, so a missing flag gives 1.
                            int apenasVerificaStatusProvidencia = intent.getBooleanExtra("apenasVerificaStatusProvidencia", true) ? 1 : 0;
                            double latitude = intent.getDoubleExtra("latitude", 0);
                            double longitude = intent.getDoubleExtra("longitude", 0);
                            Intent intentHttpServiceAsync = new Intent(getApplicationContext(), HttpServiceAsync.class);
                            intentHttpServiceAsync.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO");
                            intentHttpServiceAsync.putExtra("Url", Constants.URL_ATUALIZA_LOCALIZACAO_PANICO);
                            intentHttpServiceAsync.putExtra("Host", "10.0.0.151");
                            intentHttpServiceAsync.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
                            intentHttpServiceAsync.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
                            intentHttpServiceAsync.putExtra("idEmpresa", idEmpresa);
                            intentHttpServiceAsync.putExtra("idMessagePanico", idMessagePanico);
                            intentHttpServiceAsync.putExtra("latitude", latitude);
                            intentHttpServiceAsync.putExtra("longitude", longitude);
                            intentHttpServiceAsync.putExtra("apenasVerificaStatusProvidencia", apenasVerificaStatusProvidencia);
                            intentHttpServiceAsync.putExtra("background", "RUN_BACKGROUND");
                            // From Android O this is started as a foreground service, since the
                            // start may come while the app is in the background.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getApplicationContext().startForegroundService(intentHttpServiceAsync);
                            } else {
                                getApplicationContext().startService(intentHttpServiceAsync);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    context.getResources().getString(R.string.app_name) + " - Sem internet no momento",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO".equals(action)) {
                String resultHttp = intent.getStringExtra("HttpResult");
                System.out.println(resultHttp);
                // An empty result is only logged, and the service keeps polling.
                if(!"".equals(resultHttp)){
                    try{
                        JSONObject jsonObject = new JSONObject(resultHttp);
                        String message = jsonObject.getString("message");

                        // The only outcome that ends tracking; stop is set before stopSelf so that
                        // no new cycle starts while the service is being destroyed.
                        if (message.equals("CONCLUIDO")) {
                            try {
                                apagarInfoPanico();
                                stop = true;
                                PanicoService.this.stopSelf();
                            } catch (Exception e){
                                System.out.println("Não foi possível parar o PanicoService");
                            }
                        } else if (message.equals("REDIRECT")) {
                            // Saves the new server data; later cycles keep running.
                            Utils.salvarDadosServidor(getApplicationContext(), jsonObject);
                        }
                    } catch (Exception e){
                        System.out.println(e.getMessage());
                        System.out.println("Erro ao atualizar localização do panico (Exception)");
                    }
                } else {
                    System.out.println("Erro ao atualizar localização do panico (Resposta vazia)");
                }
            }
        }
    }

    private int getNotificationIcon(Context context) {
        // verificar se o icone ic_notification existe
        int icon = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
        if (icon != 0) {
            return icon;
        }
        return R.mipmap.ic_launcher;
    }

    private boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(CONNECTIVITY_SERVICE);
        // Null means no active network; a network that exists but is not connected also counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo != null) && (netInfo.isConnected()))
            return true;
        else
            return false;
    }
}
