/*
 * Runs in the background and listens on a local broadcast for the central's answer to the
 * armed-state query. An "OK" answer is stored as "ArmadoDesarmado", and
 * ACTION_READ_ARMADO_DESARMADO is sent so open screens reload it. A "REDIRECT" answer has its
 * server data stored through Utils.salvarDadosServidor. The receiver lives from onCreate to
 * onDestroy, and START_STICKY asks the system to recreate the service after it is killed.
 */
package br.com.tallevel.somaseg;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONObject;

/**
 * Kept running by MainActivity. It receives the central's answer to the armed-state query, stores
 * it as "ArmadoDesarmado" and tells the open screens to reload it.
 */
public class InformacoesContaService extends Service {

    public ArmadoDesarmadoReceiver mArmadoDesarmadoReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, so this check only keeps the same receiver from being
        // registered twice.
        if (mArmadoDesarmadoReceiver == null) {
            mArmadoDesarmadoReceiver = new ArmadoDesarmadoReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMADO_DESARMADO");
            LocalBroadcastManager.getInstance(this).registerReceiver(mArmadoDesarmadoReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests carry no work here; starting the service only keeps it running.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the field lets a later onCreate register a fresh receiver.
        if (mArmadoDesarmadoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mArmadoDesarmadoReceiver);
            mArmadoDesarmadoReceiver = null;
        }
    }

    private class ArmadoDesarmadoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String httpResult = intent.getStringExtra("HttpResult");
            // Only an exactly empty result is logged here. A missing extra gives null, which new
            // JSONObject rejects and the catch below logs.
            if ("".equals(httpResult)) {
                System.out.println("Erro ao consultar armado / desarmado (Resposta vazia)");
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(httpResult);
                String message = jsonResult.getString("message");
                if (message.equals("OK")) {
                    // getInt throws when armadoDesarmado is absent, and then nothing is stored or
                    // broadcast. DrawerActivity shows 1 as "Armado" and 0 as "Desarmado".
                    new AppPreferences(getApplicationContext()).put("ArmadoDesarmado", jsonResult.getInt("armadoDesarmado"));
                    Intent intentLeitura = new Intent("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentLeitura);
                } else if (message.equals("REDIRECT")) {
                    Utils.salvarDadosServidor(getApplicationContext(), jsonResult);
                }
            } catch (Exception e) {
                System.out.println("Erro ao consultar armado / desarmado: " + e.getMessage());
            }
        }
    }
}
