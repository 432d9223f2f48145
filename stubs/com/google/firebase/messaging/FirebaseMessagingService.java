/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: push delivery is a host that
 * is not rebuilt here. The push host (or a test) calls onMessageReceived and onNewToken on the
 * app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
