/*
 * Handles each data push from the central. All pairs are stored first, then the pending flag of
 * the push type is set. Finally ACTION_RECEIVE_PUSH is broadcast with tipoNotificacao and
 * tipoResposta so open screens can react. Screens opened later find the same data in preferences.
 */
package br.com.tallevel.somaseg;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.grandcentrix.tray.AppPreferences;

import java.util.Map;

/**
 * Receives the central's pushes. Each data pair is stored as "push_" + key, the flag of its
 * tipoNotificacao is set for VerificaTrataPushMessage, and open screens hear ACTION_RECEIVE_PUSH.
 */
public class NotificacaoService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        Map<String, String> dados = remoteMessage.getData();

        for (Map.Entry<String, String> dado : dados.entrySet()) {
            // A key repeated in a later push overwrites the earlier value. Keys that the later
            // push lacks keep their old values.
            appPreferences.put("push_" + dado.getKey(), dado.getValue());
        }

        String tipoNotificacao = dados.get("tipoNotificacao");
        // Comparing on the literal means a missing tipoNotificacao falls through every branch, so
        // only the push_ keys are stored and the broadcast is sent.
        if ("ALARME".equals(tipoNotificacao)) {
            appPreferences.put("alarme", 1);
            appPreferences.put("tipoAlarme", dados.get("tipoAlarme"));
            // A new alarm always starts unaccepted, even when the previous alarm had been
            // accepted.
            appPreferences.put("alarmeAceito", 0);
        } else if ("INSPETOR".equals(tipoNotificacao)) {
            appPreferences.put("inspetor", 1);
            appPreferences.put("tipoResposta", dados.get("tipoResposta"));
        } else if ("MENSAGEM".equals(tipoNotificacao)) {
            appPreferences.put("mensagem", 1);
        } else if ("CLEAR".equals(tipoNotificacao)) {
            // CLEAR only lowers the alarm flag; the stored push_ data stays.
            appPreferences.put("alarme", 0);
        }

        Intent intent = new Intent("br.com.tallevel.vicom.portal.action.ACTION_RECEIVE_PUSH");
        intent.putExtra("tipoNotificacao", tipoNotificacao);
        intent.putExtra("tipoResposta", dados.get("tipoResposta"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        // Each new messaging token replaces the stored value under "registration".
        new AppPreferences(getApplicationContext()).put("registration", token);
    }
}
