package br.com.tallevel.somaseg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stopped by MainActivity when the session ends; nothing in the app starts it.
 */
public class ArmadoDesarmadoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
