/*
 * Runs HTTP POST requests on the IntentService worker thread and hands each reply back to the app
 * as a local broadcast. onHandleIntent matches the intent's action against the ACTION_SEND_HTTP*
 * strings, reads that action's extras and URL-encodes them into a parameter string that starts
 * with "&". It passes that string to SendHttpRequest with the paired RECEIVE_HTTP* action and a
 * read and a connect timeout. SendHttpRequest first lets getDadosRedirect swap in a stored URL,
 * host and server id, then prepends the host and appends default fields. It posts the body and
 * broadcasts the reply text under the extra "HttpResult", or an empty string when the request
 * fails. On Android O and later, an intent whose "background" extra is "RUN_BACKGROUND" first puts
 * the service in the foreground with a silent notification.
 */
package br.com.tallevel.somaseg;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

/**
 * Each startService call with one of the send actions below is queued and handled in turn. Nothing
 * is returned to the caller directly, so a caller learns the outcome only by listening for the
 * matching receive action.
 */
public class HttpService extends IntentService {

    /**
     * The name given to the superclass is used for the worker thread that runs onHandleIntent. A
     * public no-argument constructor is needed because the platform creates the service instance
     * itself.
     */
    public HttpService() {
        super("HttpService");
    }

    /**
     * Runs off the main thread, so the blocking network call in SendHttpRequest is allowed here,
     * and one intent finishes before the next starts. An action that matches none of the branches,
     * including a null action, fails every equals check. It sends nothing and broadcasts nothing,
     * so a receiver waiting on a reply would never hear back.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent skips all work, the foreground step included.
        if (intent != null) {
            final String action = intent.getAction();
            // Read before the version check so the foreground step can use it. It is null when the
            // sender set no such extra.
            String runBackground = intent.getStringExtra("background");

            // NotificationChannel exists only from API 26, so older devices skip the foreground
            // step and go straight to the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The null check must stay ahead of equals because runBackground is the receiver
                // of that call. Any value other than exactly "RUN_BACKGROUND" leaves the service
                // in the background.
                if (runBackground != null) {
                    if (runBackground.equals("RUN_BACKGROUND")) {

                        // This channel id must be the same string passed to the builder below, or
                        // the notification targets a channel that was never created. Creating the
                        // channel on every background intent adds no duplicates, because a channel
                        // is keyed by its id.
                        NotificationChannel notificationChannel = new NotificationChannel("br.com.tallevel.somaseg.BACKGROUND", "Atualizar informações em segundo plano", NotificationManager.IMPORTANCE_DEFAULT);
                        // VISIBILITY_PRIVATE hides the title and text on a secure lock screen and
                        // shows only that a notification exists.
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        // A null sound URI makes notifications on this channel post without a
                        // sound.
                        notificationChannel.setSound(null, null);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "br.com.tallevel.somaseg.BACKGROUND");
                        // The small icon is resolved at runtime, so this works whether or not a
                        // drawable named ic_notification is packaged.
                        builder.setSmallIcon(getNotificationIcon(getApplicationContext()));
                        builder.setContentTitle("Portal do cliente");
                        builder.setContentText("Atualizando informações");
                        // Auto-cancel removes the notification when the user taps it.
                        builder.setAutoCancel(true);

                        Notification notification = builder.build();

                        // Promotes the service to the foreground before the request starts. The id
                        // must be non-zero, and reusing 100 means repeated background intents
                        // update one notification instead of stacking new ones.
                        startForeground(100, notification);

                    }
                }

            }

            // These locals are shared by every branch below. Each branch assigns every value it
            // puts into urlParameters, so these starting values are never the ones sent.
            double latitude = 0;
            double longitude = 0;
            String idConta = "";
            String idEmpresa = "";
            String username = "";
            String password = "";
            String Url = "";
            String Host = "";
            String urlParameters = "";
            String acao = "";
            String token = "";
            String tempo = "";
            String senha = "";
            String packageName = "";
            // Exactly one branch runs per intent. Every branch builds urlParameters beginning with
            // "&" because SendHttpRequest later prepends "&host=..." directly in front of it;
            // without the leading "&" the host value would fuse with the first key.
            if (ACTION_SEND_HTTP.equals(action)) {
                // Url and Host are read the same way in every branch. Url opens the connection,
                // while Host is only sent as a field in the body.
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                // getDoubleExtra falls back to 0 when the extra is absent, so a missing position
                // is sent as 0.0 rather than left out.
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                token = intent.getStringExtra("token");
                // Coordinates are appended unencoded because Double.toString yields only letters,
                // digits, '-' and '.', none of which need escaping; for example, -23.55 goes out
                // as "-23.55". Every string goes through encode, so a missing extra is sent as the
                // text "null" instead of being dropped.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&latitude=" + latitude + "&longitude=" + longitude + "&token=" + encode(token);

                // The last two arguments are the read timeout and then the connect timeout, in
                // milliseconds. This pair, 10 s to wait for data and 15 s to connect, is the one
                // most actions use.
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP, 10000, 15000);

            } else if (ACTION_SEND_HTTP_HISTORICO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                // A missing contador extra becomes 0. The int is concatenated as its decimal text,
                // which needs no encoding.
                int contador = intent.getIntExtra("contador", 0);
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&contador=" + contador;

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_HISTORICO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_CAMERA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                // With DbUsername "u", DbPassword "p", idEmpresa "1" and idConta "2", this yields
                // "&dbUsername=u&dbPassword=p&idEmpresa=1&idConta=2". SendHttpRequest then wraps
                // it with the host and default fields.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_CAMERA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_OS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                String data = intent.getStringExtra("data");
                String descricao = intent.getStringExtra("descricao");
                // data and descricao are free text, so encoding matters most here. A space becomes
                // "+", "ç" becomes "%C3%A7", and an '&' or '=' inside the text is escaped, so it
                // cannot split or fake a field.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&data=" + encode(data) + "&descricao=" + encode(descricao);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_OS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_SAC.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                String reclamacao = intent.getStringExtra("reclamacao");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&reclamacao=" + encode(reclamacao);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_SAC, 10000, 15000);

            } else if (ACTION_SEND_HTTP_PLANO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_PLANO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ARMADO_DESARMADO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                String noParticao = intent.getStringExtra("noParticao");
                String liberaArmeDesarme = intent.getStringExtra("liberaArmeDesarme");
                token = intent.getStringExtra("token");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&noParticao=" + encode(noParticao) + "&token=" + encode(token);

                // liberaArmeDesarme is optional. Unlike the other fields, it is appended only when
                // the extra is present, so the server gets no such key at all instead of the text
                // "null".
                if (liberaArmeDesarme != null) {
                    urlParameters += "&liberaArmeDesarme=" + encode(liberaArmeDesarme);
                }

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ARMADO_DESARMADO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_COMERCIAL.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                String solicitacao = intent.getStringExtra("solicitacao");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&solicitacao=" + encode(solicitacao);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_COMERCIAL, 10000, 15000);

            } else if (ACTION_SEND_HTTP_TOKEN.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                String telefone = intent.getStringExtra("telefone");
                String aplicativoPortal = intent.getStringExtra("aplicativoPortal");
                // This request carries no idEmpresa or idConta, and it sends aplicativoPortal
                // itself, so SendHttpRequest does not add its Vicom default. Even with the extra
                // missing, the key is still present with the value "null", and that too suppresses
                // the default.
                urlParameters = "&telefone=" + encode(telefone) + "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&aplicativoPortal=" + encode(aplicativoPortal);

                // Both timeouts are 60 s here, well above the usual 10 s read and 15 s connect.
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_TOKEN, 60000, 60000);

            } else if (ACTION_SEND_HTTP_CODE.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                String code = intent.getStringExtra("code");
                token = intent.getStringExtra("token");
                // token and the typed code both pass through encode, so a '+' or '&' in either
                // reaches the server intact instead of being read as a space or a separator.
                urlParameters = "&token=" + encode(token) + "&code=" + encode(code) + "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_CODE, 10000, 15000);

            } else if (ACTION_SEND_HTTP_PRORROGACAO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                tempo = intent.getStringExtra("tempo");
                String idMsg = intent.getStringExtra("idMsg");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                // tempo, idMsg, token and senha are read with getStringExtra. A value put into the
                // intent as a number under one of these keys reads back as null and is sent as
                // "null".
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&tempo=" + encode(tempo) + "&idMsg=" + encode(idMsg) + "&token=" + encode(token) + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_PRORROGACAO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_BOLETO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                token = intent.getStringExtra("token");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&acao=" + encode(acao) + "&token=" + encode(token);

                // The longest waits in this service: 120 s for both connect and read.
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_BOLETO, 120000, 120000);

            } else if (ACTION_SEND_HTTP_AUTOMACAO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                String comando = intent.getStringExtra("comando");
                String parametro = intent.getStringExtra("parametro");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                String zonasBypass = intent.getStringExtra("zonasBypass");
                String idZonasSelecionadas = intent.getStringExtra("idZonasSelecionadas");

                // zonasBypass is always sent, as "null" when absent, whereas idZonasSelecionadas
                // below is appended only when present.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&acao=" + encode(acao) +
                        "&comando=" + encode(comando) + "&parametro=" + encode(parametro) + "&token=" + encode(token) + "&senha=" + encode(senha) + "&zonasBypass=" + encode(zonasBypass);

                if (idZonasSelecionadas != null) {
                    urlParameters += "&idZonasSelecionadas=" + encode(idZonasSelecionadas);
                }

                // 75 s for both timeouts, longer than the usual pair.
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_AUTOMACAO, 75000, 75000);

            } else if (ACTION_SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                String comando = intent.getStringExtra("comando");
                String parametro = intent.getStringExtra("parametro");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                String zonasBypass = intent.getStringExtra("zonasBypass");
                // The idMsg extra is kept in idMensagem. Unlike in the DISPARO branch, it is
                // optional here and is appended only when non-null.
                String idMensagem = intent.getStringExtra("idMsg");

                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&acao=" + encode(acao) +
                        "&comando=" + encode(comando) + "&parametro=" + encode(parametro) + "&token=" + encode(token) + "&senha=" + encode(senha) + "&zonasBypass=" + encode(zonasBypass);

                if (idMensagem != null) {
                    urlParameters += "&idMsg=" + encode(idMensagem);
                }

                // 25 s for both timeouts.
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO, 25000, 25000);

            } else if (ACTION_SEND_HTTP_DISPARO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                String idMsg = intent.getStringExtra("idMsg");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&acao=" + encode(acao) + "&idMsg=" + encode(idMsg) + "&token=" + encode(token) + "&senha=" + encode(senha);
                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_DISPARO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ARMAR_DESARMAR.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                String valor = intent.getStringExtra("valor");
                String noParticao = intent.getStringExtra("noParticao");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                // valor and noParticao must be put as String extras. An int stored under either
                // key reads back as null here and is sent as "null".
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&valor=" + encode(valor) + "&noParticao=" + encode(noParticao) + "&token=" + encode(token) + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ARMAR_DESARMAR, 10000, 15000);

            } else if (ACTION_SEND_HTTP_INSPECAO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                String idMsg = intent.getStringExtra("idMsg");
                // The idMsg extra is sent under the key idProvidencia. Senders use the name idMsg,
                // while the server receives idProvidencia.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&acao=" + encode(acao) + "&idProvidencia=" + encode(idMsg);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_INSPECAO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_REGISTRATION.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                token = intent.getStringExtra("token");
                String registrationId = intent.getStringExtra("registrationId");
                // No idConta here. The registrationId extra is encoded and sent like the other
                // strings.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&token=" + encode(token) + "&registrationId=" + encode(registrationId);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_REGISTRATION, 10000, 15000);

            } else if (ACTION_SEND_HTTP_BYPASS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_BYPASS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_PGM.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                // The body has the same fields as the BYPASS branch; only the receive action
                // differs, and with it the listener that gets the reply.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_PGM, 10000, 15000);

            } else if (ACTION_SEND_HTTP_EMERGENCIA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                acao = intent.getStringExtra("acao");
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                // Coordinates come last here and, as in the first branch, are plain numbers that
                // default to 0.0 when absent.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&acao=" + encode(acao) + "&latitude=" + latitude + "&longitude=" + longitude;

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_EMERGENCIA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ENTRADA_SEGURA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                acao = intent.getStringExtra("acao");
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&senha=" + encode(senha) + "&acao=" + encode(acao) +
                        "&latitude=" + latitude + "&longitude=" + longitude;

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ENTRADA_SEGURA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ENTRADA_NAOSEGURA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                acao = intent.getStringExtra("acao");
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                // The body is identical to the ENTRADA_SEGURA branch; the two differ only in which
                // receive action carries the reply.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&senha=" + encode(senha) + "&acao=" + encode(acao) +
                        "&latitude=" + latitude + "&longitude=" + longitude;

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ENTRADA_NAOSEGURA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ENTRADA_ASSISTIDA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                // Sends no senha, unlike the other two entry branches.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ENTRADA_ASSISTIDA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_GET_ACCOUNTS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                token = intent.getStringExtra("token");
                String aplicativoPortal = intent.getStringExtra("aplicativoPortal");
                String registrationId = intent.getStringExtra("registrationId");
                // aplicativoPortal is sent explicitly, and its key in the string keeps
                // SendHttpRequest from appending its own Vicom value.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&token=" + encode(token) + "&aplicativoPortal=" + encode(aplicativoPortal) + "&registrationId=" + encode(registrationId);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_GET_ACCOUNTS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ACEITAR_ALARME.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                String idMensagem = intent.getStringExtra("idMsg");
                // The same fields as the IGNORAR_ALARME branch below; only the receive action
                // differs.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&idMsg=" + encode(idMensagem) + "&token=" + encode(token);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ACEITAR_ALARME, 10000, 15000);

            } else if (ACTION_SEND_HTTP_AJUSTAR_NOTIFICACAO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                String ativaDesativa = intent.getStringExtra("ativaDesativa");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&token=" + encode(token) + "&ativaDesativa=" + encode(ativaDesativa);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_AJUSTAR_NOTIFICACAO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_IGNORAR_ALARME.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                String idMensagem = intent.getStringExtra("idMsg");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&idMsg=" + encode(idMensagem) + "&token=" + encode(token);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_IGNORAR_ALARME, 10000, 15000);

            } else if (ACTION_SEND_HTTP_GERAR_OS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                token = intent.getStringExtra("token");
                String idMensagem = intent.getStringExtra("idMsg");
                String motivo = intent.getStringExtra("motivo");
                // Adds motivo on top of the fields the two alarm branches send.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&idMsg=" + encode(idMensagem) + "&token=" + encode(token) + "&motivo=" + encode(motivo);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_GERAR_OS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_CONSULTAR_VERSAO_APP.equals(action)) {
                Url = intent.getStringExtra("Url");
                packageName = intent.getStringExtra("packageName");
                String sistemaOperacional = intent.getStringExtra("sistemaOperacional");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                String noParticao = intent.getStringExtra("noParticao");
                String liberaArmeDesarme = intent.getStringExtra("liberaArmeDesarme");
                token = intent.getStringExtra("token");
                // sistemaOperacional and packageName lead the string but still begin with "&",
                // keeping the shape SendHttpRequest expects. liberaArmeDesarme below is optional,
                // as in the ARMADO_DESARMADO branch.
                urlParameters = "&sistemaOperacional=" + encode(sistemaOperacional) + "&packageName=" + encode(packageName) + "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&noParticao=" + encode(noParticao) + "&token=" + encode(token);

                if (liberaArmeDesarme != null) {
                    urlParameters += "&liberaArmeDesarme=" + encode(liberaArmeDesarme);
                }

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_CONSULTAR_VERSAO_APP, 10000, 15000);

            } else if (ACTION_SEND_HTTP_VALIDAR_SENHA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");

                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&token=" + encode(token) + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_VALIDAR_SENHA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_TROCAR_SENHA.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                token = intent.getStringExtra("token");
                // tipoSenha is an int extra defaulting to 0 and is appended unencoded, while senha
                // is a String extra.
                int tipoSenha = intent.getIntExtra("tipoSenha", 0);
                senha = intent.getStringExtra("senha");

                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&token=" + encode(token) + "&tipoSenha=" + tipoSenha + "&senha=" + encode(senha);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_TROCAR_SENHA, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                String idMessagePanico = intent.getStringExtra("idMessagePanico");
                // Identifies the event by idMessagePanico and sends no idConta or token.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&latitude=" + latitude + "&longitude=" + longitude + "&idMessagePanico=" + encode(idMessagePanico);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO, 10000, 15000);

            } else if (ACTION_SEND_HTTP_USUARIOS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_USUARIOS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_ZONAS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                // The USUARIOS, ZONAS and FOTOS branches build identical bodies; only the Url
                // extra and the receive action can tell them apart.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_ZONAS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_FOTOS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_FOTOS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_PROVIDENCIAS.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idConta = intent.getStringExtra("idConta");
                int idProvidencia = intent.getIntExtra("idProvidencia", 0);
                // idProvidencia is read as an int, defaulting to 0. Compare the INSPECAO branch,
                // which sends a String idMsg under this same key.
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idConta=" + encode(idConta) + "&idProvidencia=" + idProvidencia;

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_PROVIDENCIAS, 10000, 15000);

            } else if (ACTION_SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO.equals(action)) {
                Url = intent.getStringExtra("Url");
                Host = intent.getStringExtra("Host");
                username = intent.getStringExtra("DbUsername");
                password = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                String idMsg = intent.getStringExtra("idMsg");
                urlParameters = "&dbUsername=" + encode(username) + "&dbPassword=" + encode(password) + "&idEmpresa=" + encode(idEmpresa) + "&idMsg=" + encode(idMsg);

                SendHttpRequest(Url, Host, urlParameters, RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO, 10000, 15000);

            }

        }

    }

    /**
     * Each send action is paired with a receive action. A caller starts the service with an
     * ACTION_SEND_HTTP* string and registers a LocalBroadcastManager receiver for the matching
     * RECEIVE_HTTP* string. These constants are private, so other classes must repeat the exact
     * text; one differing character means the intent matches no branch, or the reply reaches no
     * receiver.
     */
    private static final String ACTION_SEND_HTTP = "br.com.tallevel.vicom.portal.action.SEND_HTTP";
    private static final String RECEIVE_HTTP = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP";

    private static final String ACTION_SEND_HTTP_HISTORICO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_HISTORICO";
    private static final String RECEIVE_HTTP_HISTORICO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_HISTORICO";

    private static final String ACTION_SEND_HTTP_CAMERA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_CAMERA";
    private static final String RECEIVE_HTTP_CAMERA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA";

    private static final String ACTION_SEND_HTTP_OS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_OS";
    private static final String RECEIVE_HTTP_OS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_OS";

    private static final String ACTION_SEND_HTTP_SAC = "br.com.tallevel.vicom.portal.action.SEND_HTTP_SAC";
    private static final String RECEIVE_HTTP_SAC = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_SAC";

    private static final String ACTION_SEND_HTTP_PLANO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_PLANO";
    private static final String RECEIVE_HTTP_PLANO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PLANO";

    private static final String ACTION_SEND_HTTP_ARMADO_DESARMADO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMADO_DESARMADO";
    private static final String RECEIVE_HTTP_ARMADO_DESARMADO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMADO_DESARMADO";

    private static final String ACTION_SEND_HTTP_COMERCIAL = "br.com.tallevel.vicom.portal.action.SEND_HTTP_COMERCIAL";
    private static final String RECEIVE_HTTP_COMERCIAL = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_COMERCIAL";

    private static final String ACTION_SEND_HTTP_TOKEN = "br.com.tallevel.vicom.portal.action.SEND_HTTP_TOKEN";
    private static final String RECEIVE_HTTP_TOKEN = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TOKEN";

    private static final String ACTION_SEND_HTTP_CODE = "br.com.tallevel.vicom.portal.action.SEND_HTTP_CODE";
    private static final String RECEIVE_HTTP_CODE = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CODE";

    private static final String ACTION_SEND_HTTP_PRORROGACAO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_PRORROGACAO";
    private static final String RECEIVE_HTTP_PRORROGACAO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PRORROGACAO";

    private static final String ACTION_SEND_HTTP_BOLETO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_BOLETO";
    private static final String RECEIVE_HTTP_BOLETO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_BOLETO";

    private static final String ACTION_SEND_HTTP_AUTOMACAO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO";
    private static final String RECEIVE_HTTP_AUTOMACAO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AUTOMACAO";

    private static final String ACTION_SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO";
    private static final String RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO";

    private static final String ACTION_SEND_HTTP_DISPARO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO";
    private static final String RECEIVE_HTTP_DISPARO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_DISPARO";

    private static final String ACTION_SEND_HTTP_ARMAR_DESARMAR = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMAR_DESARMAR";
    private static final String RECEIVE_HTTP_ARMAR_DESARMAR = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMAR_DESARMAR";

    private static final String ACTION_SEND_HTTP_INSPECAO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_INSPECAO";
    private static final String RECEIVE_HTTP_INSPECAO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_INSPECAO";

    private static final String ACTION_SEND_HTTP_REGISTRATION = "br.com.tallevel.vicom.portal.action.SEND_HTTP_REGISTRATION";
    private static final String RECEIVE_HTTP_REGISTRATION = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_REGISTRATION";

    private static final String ACTION_SEND_HTTP_BYPASS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_BYPASS";
    private static final String RECEIVE_HTTP_BYPASS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_BYPASS";

    private static final String ACTION_SEND_HTTP_PGM = "br.com.tallevel.vicom.portal.action.SEND_HTTP_PGM";
    private static final String RECEIVE_HTTP_PGM = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PGM";

    private static final String ACTION_SEND_HTTP_EMERGENCIA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_EMERGENCIA";
    private static final String RECEIVE_HTTP_EMERGENCIA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_EMERGENCIA";

    private static final String ACTION_SEND_HTTP_ENTRADA_SEGURA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_SEGURA";
    private static final String RECEIVE_HTTP_ENTRADA_SEGURA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_SEGURA";

    private static final String ACTION_SEND_HTTP_ENTRADA_NAOSEGURA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_NAOSEGURA";
    private static final String RECEIVE_HTTP_ENTRADA_NAOSEGURA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_NAOSEGURA";

    private static final String ACTION_SEND_HTTP_ENTRADA_ASSISTIDA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_ASSISTIDA";
    private static final String RECEIVE_HTTP_ENTRADA_ASSISTIDA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA";

    private static final String ACTION_SEND_HTTP_GET_ACCOUNTS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ACCOUNTS";
    private static final String RECEIVE_HTTP_GET_ACCOUNTS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ACCOUNTS";

    private static final String ACTION_SEND_HTTP_ACEITAR_ALARME = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ACEITAR_ALARME";
    private static final String RECEIVE_HTTP_ACEITAR_ALARME = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ACEITAR_ALARME";

    private static final String ACTION_SEND_HTTP_AJUSTAR_NOTIFICACAO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_AJUSTAR_NOTIFICACAO";
    private static final String RECEIVE_HTTP_AJUSTAR_NOTIFICACAO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AJUSTAR_NOTIFICACAO";

    private static final String ACTION_SEND_HTTP_IGNORAR_ALARME = "br.com.tallevel.vicom.portal.action.SEND_HTTP_IGNORAR_ALARME";
    private static final String RECEIVE_HTTP_IGNORAR_ALARME = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_IGNORAR_ALARME";

    private static final String ACTION_SEND_HTTP_GERAR_OS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_GERAR_OS";
    private static final String RECEIVE_HTTP_GERAR_OS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GERAR_OS";

    private static final String ACTION_SEND_HTTP_CONSULTAR_VERSAO_APP = "br.com.tallevel.vicom.portal.action.SEND_HTTP_CONSULTAR_VERSAO_APP";
    private static final String RECEIVE_HTTP_CONSULTAR_VERSAO_APP = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CONSULTAR_VERSAO_APP";

    private static final String ACTION_SEND_HTTP_VALIDAR_SENHA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_VALIDAR_SENHA";
    private static final String RECEIVE_HTTP_VALIDAR_SENHA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_VALIDAR_SENHA";

    private static final String ACTION_SEND_HTTP_TROCAR_SENHA = "br.com.tallevel.vicom.portal.action.SEND_HTTP_TROCAR_SENHA";
    private static final String RECEIVE_HTTP_TROCAR_SENHA = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TROCAR_SENHA";

    private static final String ACTION_SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO";
    private static final String RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO";

    private static final String ACTION_SEND_HTTP_USUARIOS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_USUARIOS";
    private static final String RECEIVE_HTTP_USUARIOS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_USUARIOS";

    private static final String ACTION_SEND_HTTP_ZONAS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_ZONAS";
    private static final String RECEIVE_HTTP_ZONAS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ZONAS";

    private static final String ACTION_SEND_HTTP_FOTOS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_FOTOS";
    private static final String RECEIVE_HTTP_FOTOS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_FOTOS";

    private static final String ACTION_SEND_HTTP_PROVIDENCIAS = "br.com.tallevel.vicom.portal.action.SEND_HTTP_PROVIDENCIAS";
    private static final String RECEIVE_HTTP_PROVIDENCIAS = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PROVIDENCIAS";

    private static final String ACTION_SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO = "br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO";
    private static final String RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO";

    /**
     * Blocks until the reply is read or a timeout or error ends the request, then broadcasts on
     * the given action. The url, host and parameters may all be replaced by stored redirect data
     * before anything is sent. Example with no stored redirect, host "h" and the parameters
     * "&dbUsername=u&dbPassword=p&idEmpresa=1&idConta=2": the posted body is
     * "&host=h&dbUsername=u&dbPassword=p&idEmpresa=1&idConta=2&aplicativoPortal=Vicom&versaoMetodo=1".
     */
    private void SendHttpRequest(String url, String host, String urlParameters, String action, int readTimeout, int connectTimeout) {

        // in stays null until getInputStream succeeds, which is how the error path knows whether
        // there is a stream to close.
        InputStream in = null;
        HttpURLConnection conn;
        try {

            // urlParameters is never null when it comes from onHandleIntent, so getDadosRedirect
            // appends any stored server id to this string. The null map argument is only handed
            // back inside the result.
            HashMap dados = getDadosRedirect(url, host, urlParameters, null);

            if (dados != null) {
                // The returned values replace the arguments, so everything below, the host field
                // and the connection included, uses them.
                url = (String) dados.get("link");
                host = (String) dados.get("host");
                urlParameters = (String) dados.get("urlParameters");

            }

            // The host goes first and the branch fields follow; for example, host "h" and "&a=1"
            // give "&host=h&a=1". A null host is sent as "null" because of encode.
            urlParameters = "&host=" + encode(host) + urlParameters;


            // A substring test is enough because encode turns every '=' inside a value into %3D.
            // "aplicativoPortal=" can therefore only match a key that a branch wrote.
            if (!urlParameters.contains("aplicativoPortal=")) {
                urlParameters += "&aplicativoPortal=Vicom";
            }

            // No branch in this service writes versaoMetodo, so every request sent from here ends
            // with versaoMetodo=1.
            if (!urlParameters.contains("versaoMetodo=")) {
                urlParameters += "&versaoMetodo=1";
            }

            // A null or malformed url throws here and ends in the empty-result broadcast from the
            // catch block.
            URL urlRequest = new URL(url);
            conn = (HttpURLConnection) urlRequest.openConnection();

            // Both values are in milliseconds. When one runs out, a SocketTimeoutException is
            // thrown and handled like any other failure, with an empty result.
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream, or the body cannot be written.
            conn.setDoOutput(true);
            // Once encode has run, every character in the body is ASCII, so the writer's default
            // charset does not change the bytes. Closing the writer flushes the body.
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(urlParameters);
            out.close();

            // Starts the query
            conn.connect();

            in = conn.getInputStream();

            // getInputStream throws for HTTP status codes of 400 and above. An error reply from
            // the server therefore reaches the catch block and is broadcast as an empty result,
            // not as the error page.
            String result = readIt(in);
            // The reply goes out under the caller's receive action and stays within this app's
            // process. An empty HttpResult is the only failure signal this method gives.
            Intent i = new Intent(action);
            i.putExtra("HttpResult", result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        } catch (Throwable ex) {
            // Exceptions end in an empty result broadcast; errors propagate after closing the stream
            try {
                // in is non-null here only after a failure inside readIt, since it is assigned
                // from getInputStream. Closing it first releases the stream whether the exception
                // is then rethrown or handled.
                if (in != null) {
                    in.close();
                }
                // Rethrowing routes ordinary exceptions into the inner catch. A failure from close
                // itself also lands there, in place of the original exception.
                throw ex;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                Intent i = new Intent(action);
                i.putExtra("HttpResult", "");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }
            // Returning here keeps the success-path close below from running after a failure.
            return;
        }

        // On success the stream is closed after the broadcast. If close fails, a second broadcast
        // with an empty HttpResult follows the real one, so a receiver sees both.
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                Intent i = new Intent(action);
                i.putExtra("HttpResult", "");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }
        }

    }

    // Reads an InputStream and converts it to a String.
    private String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        // readLine drops line endings, and the lines are joined with nothing between them, so
        // "a\nb" comes back as "ab". An IOException part-way through is logged and thrown on, so
        // a cut-off reply ends in the empty result, not in the text read so far.
        InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
        // An empty response body leaves this empty and returns "", which a receiver cannot tell
        // apart from the failure broadcast.
        StringBuilder linha = new StringBuilder();
        String temp;
        BufferedReader reader = new BufferedReader(inputStreamReader);

        try {
            temp = reader.readLine();

            while (temp != null) {
                linha.append(temp);
                temp = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return linha.toString();
    }

    /**
     * Wraps URLEncoder with UTF-8 and is package-visible, so other classes in the package can
     * build parameters the same way. String.valueOf turns null into the text "null", so a missing
     * value is encoded rather than skipped. Spaces become "+" and non-ASCII text becomes UTF-8
     * escapes; for example, "São" becomes "S%C3%A3o". Every Java platform must support UTF-8, so
     * the IllegalStateException path is not expected to run.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks the drawable up by name at runtime. getIdentifier returns 0 when no resource of that
     * name and type exists, and then the launcher icon from mipmap is used instead.
     */
    private int getNotificationIcon(Context context) {
        int icon = context.getResources().getIdentifier(
                "ic_notification", "drawable",
                context.getPackageName());
        if (icon != 0) {
            return icon;
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * Returns a new map under the keys link, host, urlParameters and parameters. The arguments
     * stay unchanged unless stored preferences name a redirect. Each stored setting is applied on
     * its own, so any one of the three can be set without the others.
     */
    private HashMap getDadosRedirect(String link, String host, String urlParameters, HashMap parameters) {

        String urlRedirecionamento = "";
        String hostRedirecionamento = "";
        String idServidorEmpresa = "";

        HashMap hashMap = new HashMap();
        hashMap.put("link", link);
        hashMap.put("host", host);
        hashMap.put("urlParameters", urlParameters);
        hashMap.put("parameters", parameters);

        try {

            // Preferences are read fresh on every request, so a redirect saved elsewhere in the
            // app takes effect on the next call without restarting the service. A failure while
            // reading is only logged and leaves all three settings empty, which means no redirect.
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());

            if (appPreferences.contains("urlRedirecionamento")) {
                // The contains check plus the "" default means an absent key and an empty stored
                // value both count as unset.
                urlRedirecionamento = appPreferences.getString("urlRedirecionamento", "");
            }

            if (appPreferences.contains("hostRedirecionamento")) {
                hostRedirecionamento = appPreferences.getString("hostRedirecionamento", "");
            }

            if (appPreferences.contains("idServidorEmpresa")) {
                idServidorEmpresa = appPreferences.getString("idServidorEmpresa", "");
            }

        } catch (Exception Ex) {
            System.out.println("Falha ao obter a url de redirecionamento: " + Ex.getMessage());
        }

        if (!urlRedirecionamento.equals("")) {
            urlRedirecionamento = "https://" + link.replace(Constants.URL_SOMASEG, urlRedirecionamento);
            hashMap.put("link", urlRedirecionamento);
        }

        if (!hostRedirecionamento.equals("")) {
            // The stored host replaces the caller's host, and SendHttpRequest then sends it in the
            // host field.
            hashMap.put("host", hostRedirecionamento);
        }

        // The server id goes into the string when there is one; the parameters map is used only
        // when urlParameters is null. SendHttpRequest always passes a built string, so the id
        // lands after the branch fields and before the host field and defaults are added around
        // them.
        if (!idServidorEmpresa.equals("")) {
            if (urlParameters != null) {
                // Only the value is encoded. The key is a fixed ASCII name that needs no escaping.
                hashMap.put("urlParameters", urlParameters + ("&idServidorEmpresa=" + encode(idServidorEmpresa)));
            } else {
                parameters.put("idServidorEmpresa", idServidorEmpresa);
                hashMap.put("parameters", parameters);
            }
        }

        return hashMap;

    }

}
