/*
 * Sends a form-encoded POST to a portal server for each handled intent and passes the response
 * body back to the app through a local broadcast. onHandleIntent reads the extras and timeouts for
 * the intent's action into a map. getDadosRedirect then swaps in any stored redirect URL, host or
 * company server id, and the host and default fields are added to the body. The joined response
 * lines go out under the matching RECEIVE action in the "HttpResult" extra, and a failure
 * broadcasts the same action with an empty string. On Android 8 and later it can first promote
 * itself to a foreground service; LoadInfo is an AsyncTask that posts an already built map the
 * same way.
 */
package br.com.tallevel.somaseg;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

/**
 * IntentService runs onHandleIntent for queued intents one at a time on a single worker thread. A
 * slow request holds back the ones queued after it; an automation command alone can wait up to 45
 * s to connect and 40 s per read.
 */
public class HttpServiceAsync extends IntentService {

    /**
     * IntentService uses the name given to super to name its worker thread.
     */
    public HttpServiceAsync() {
        super("HttpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is skipped entirely: no foreground notification, no request and no
        // broadcast.
        if (intent != null) {

            final String action = intent.getAction();

            String idMsg = "";

            String idEmpresa;

            String acao;

            String comando;

            String parametro;

            String token;

            String senha;

            String zonasBypass;

            String idContaMobile;

            String registrationId;

            String packageName;

            String dbUsername;

            String dbPassword;

            String link;

            String host;

            String versaoSO;

            String retorno;

            String idMessagePanico;

            String liberaArmeDesarme;

            String noParticao;

            Double latitude, longitude;

            HashMap hashLoadInfo = new HashMap();

            // Only the exact value "RUN_BACKGROUND" requests foreground mode; any other value or a
            // missing extra leaves the service as a plain background service.
            String background = intent.getStringExtra("background");

            // Inicio Foreground service
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Foreground promotion is done only on API 26 (Android 8.0) and above, where
                // notification channels exist; older versions skip the whole block whatever the
                // extra says.
                if(background != null) {
                    if (background.equals("RUN_BACKGROUND")) {
                        final String CHANNEL_ID = "br.com.tallevel.somaseg.BACKGROUND";

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel is created on every qualifying request; creating one with an
                        // id that already exists adds no duplicate channel.
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Atualizar informações em segundo plano", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        // A null sound makes the channel silent, and private lockscreen visibility
                        // hides the notification's content on a secure lock screen.
                        notificationChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(notificationChannel);

                        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                        notification.setSmallIcon(getNotificationIcon(getApplicationContext()));
                        notification.setContentTitle("Portal do cliente");
                        notification.setContentText("Atualizando informações");
                        notification.setAutoCancel(true);

                        // startForeground needs a non-zero id; reusing 100 for every request keeps
                        // a single notification instead of stacking new ones.
                        startForeground(100, notification.build());
                    }

                }
            } // Fim Foreground service


            // Each action branch builds the body as "&name=value" pairs starting with an
            // ampersand, which the host prefix added later relies on. It also stores the timeouts
            // in milliseconds and the RECEIVE action the reply is broadcast under. This branch
            // uses a 10 s read and a 15 s connect timeout.
            if ("br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMADO_DESARMADO".equals(action)) {
                link = intent.getStringExtra("Url");
                host = intent.getStringExtra("Host");
                dbUsername = intent.getStringExtra("DbUsername");
                dbPassword = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idContaMobile = intent.getStringExtra("idConta");
                noParticao = intent.getStringExtra("noParticao");
                liberaArmeDesarme = intent.getStringExtra("liberaArmeDesarme");
                token = intent.getStringExtra("token");

                // Extras are URL-encoded as in HttpService, and a missing extra is sent as the
                // text "null". Only liberaArmeDesarme is left out when absent.
                String urlParameters = "&dbUsername=" + HttpService.encode(dbUsername) + "&dbPassword=" + HttpService.encode(dbPassword) + "&idEmpresa=" + HttpService.encode(idEmpresa) + "&idConta=" + HttpService.encode(idContaMobile) + "&noParticao=" + HttpService.encode(noParticao) + "&token=" + HttpService.encode(token);

                // liberaArmeDesarme is optional for the server, so it is omitted rather than sent
                // when the caller gave no value.
                if (liberaArmeDesarme != null) {
                    urlParameters += "&liberaArmeDesarme=" + HttpService.encode(liberaArmeDesarme);
                }

                hashLoadInfo = new HashMap();
                hashLoadInfo.put("link", link);
                hashLoadInfo.put("host", host);
                hashLoadInfo.put("readTimeout", 10000);
                hashLoadInfo.put("connectTimeout", 15000);
                hashLoadInfo.put("parameters", urlParameters);
                hashLoadInfo.put("actionResponse", "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMADO_DESARMADO");
            }

            // Automation commands get the longest timeouts in this file: 40000 ms read and 45000
            // ms connect. acao, comando, parametro, senha and zonasBypass are always sent, even
            // when absent.
            if ("br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO".equals(action)) {
                link = intent.getStringExtra("Url");
                host = intent.getStringExtra("Host");
                dbUsername = intent.getStringExtra("DbUsername");
                dbPassword = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idContaMobile = intent.getStringExtra("idConta");
                acao = intent.getStringExtra("acao");
                comando = intent.getStringExtra("comando");
                parametro = intent.getStringExtra("parametro");
                token = intent.getStringExtra("token");
                senha = intent.getStringExtra("senha");
                zonasBypass = intent.getStringExtra("zonasBypass");
                idMsg = intent.getStringExtra("idMsg");

                String urlParameters = "&dbUsername="+HttpService.encode(dbUsername) +
                                       "&dbPassword="+HttpService.encode(dbPassword) +
                                       "&idEmpresa="+HttpService.encode(idEmpresa) +
                                       "&idConta="+HttpService.encode(idContaMobile) +
                                       "&acao="+HttpService.encode(acao) +
                                       "&comando="+HttpService.encode(comando) +
                                       "&parametro="+HttpService.encode(parametro) +
                                       "&token="+HttpService.encode(token) +
                                       "&senha="+HttpService.encode(senha) +
                                       "&zonasBypass="+HttpService.encode(zonasBypass);

                // Unlike the other extras, idMsg is appended only when present.
                if(idMsg != null){
                    urlParameters += "&idMsg="+HttpService.encode(idMsg);
                }

                hashLoadInfo = new HashMap();
                hashLoadInfo.put("link", link);
                hashLoadInfo.put("host", host);
                hashLoadInfo.put("readTimeout", 40000);
                hashLoadInfo.put("connectTimeout", 45000);
                hashLoadInfo.put("parameters", urlParameters);
                hashLoadInfo.put("actionResponse", "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO");
            } else if ("br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ACCOUNTS".equals(action)) {
                link = intent.getStringExtra("Url");
                host = intent.getStringExtra("Host");
                dbUsername = intent.getStringExtra("DbUsername");
                dbPassword = intent.getStringExtra("DbPassword");
                token = intent.getStringExtra("token");
                registrationId = intent.getStringExtra("registrationId");

                String urlParameters = "&dbUsername=" + HttpService.encode(dbUsername) + "&dbPassword=" + HttpService.encode(dbPassword) + "&token=" + HttpService.encode(token) + "&registrationId=" + HttpService.encode(registrationId);

                hashLoadInfo = new HashMap();
                hashLoadInfo.put("link", link);
                hashLoadInfo.put("host", host);
                hashLoadInfo.put("readTimeout", 10000);
                hashLoadInfo.put("connectTimeout", 15000);
                hashLoadInfo.put("parameters", urlParameters);
                hashLoadInfo.put("actionResponse", "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ACCOUNTS");
            }
            else if ("br.com.tallevel.vicom.portal.action.SEND_HTTP_CONSULTAR_VERSAO_APP".equals(action)) {
                link = intent.getStringExtra("Url");
                packageName = intent.getStringExtra("packageName");
                versaoSO = intent.getStringExtra("sistemaOperacional");
                host = intent.getStringExtra("Host");
                dbUsername = intent.getStringExtra("DbUsername");
                dbPassword = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                idContaMobile = intent.getStringExtra("idConta");
                noParticao = intent.getStringExtra("noParticao");
                liberaArmeDesarme = intent.getStringExtra("liberaArmeDesarme");
                token = intent.getStringExtra("token");

                String urlParameters = "&sistemaOperacional=" + HttpService.encode(versaoSO) + "&packageName=" + HttpService.encode(packageName) + "&dbUsername=" + HttpService.encode(dbUsername) + "&dbPassword=" + HttpService.encode(dbPassword) + "&idEmpresa=" + HttpService.encode(idEmpresa) + "&idConta=" + HttpService.encode(idContaMobile) + "&noParticao=" + HttpService.encode(noParticao) + "&token=" + HttpService.encode(token);

                if (liberaArmeDesarme != null) {
                    urlParameters += "&liberaArmeDesarme=" + HttpService.encode(liberaArmeDesarme);
                }

                hashLoadInfo = new HashMap();
                hashLoadInfo.put("link", link);
                hashLoadInfo.put("host", host);
                hashLoadInfo.put("readTimeout", 10000);
                hashLoadInfo.put("connectTimeout", 15000);
                hashLoadInfo.put("parameters", urlParameters);
                hashLoadInfo.put("actionResponse", "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CONSULTAR_VERSAO_APP");
            } else if ("br.com.tallevel.vicom.portal.action.SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO".equals(action)) {
                link = intent.getStringExtra("Url");
                host = intent.getStringExtra("Host");
                dbUsername = intent.getStringExtra("DbUsername");
                dbPassword = intent.getStringExtra("DbPassword");
                idEmpresa = intent.getStringExtra("idEmpresa");
                // getDoubleExtra falls back to 0.0, so a missing coordinate is sent as "0.0"
                // rather than left out.
                latitude = intent.getDoubleExtra("latitude", 0.00);
                longitude = intent.getDoubleExtra("longitude", 0.00);
                idMessagePanico = intent.getStringExtra("idMessagePanico");

                // Coordinates go in through Double's string form without encoding, e.g. -23.55
                // gives "&latitude=-23.55".
                String urlParameters = "&dbUsername=" + HttpService.encode(dbUsername) + "&dbPassword=" + HttpService.encode(dbPassword) + "&idEmpresa=" + HttpService.encode(idEmpresa) + "&latitude=" + latitude + "&longitude=" + longitude + "&idMessagePanico=" + HttpService.encode(idMessagePanico);

                hashLoadInfo = new HashMap();
                hashLoadInfo.put("link", link);
                hashLoadInfo.put("host", host);
                hashLoadInfo.put("readTimeout", 10000);
                hashLoadInfo.put("connectTimeout", 15000);
                hashLoadInfo.put("parameters", urlParameters);
                hashLoadInfo.put("actionResponse", "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO");
            }

            InputStream is = null;

            try {

                // Passing null for the map argument makes getDadosRedirect add any company server
                // id to the parameter string. It always returns a map preloaded with the given
                // values, so the copies below always run and write back the originals when nothing
                // is stored.
                HashMap dadosRedirect = getDadosRedirect((String) hashLoadInfo.get("link"), (String) hashLoadInfo.get("host"), (String) hashLoadInfo.get("parameters"), null);

                if (dadosRedirect != null) {
                    hashLoadInfo.put("link", dadosRedirect.get("link"));
                    hashLoadInfo.put("host", dadosRedirect.get("host"));
                    hashLoadInfo.put("parameters", dadosRedirect.get("urlParameters"));
                }

                String urlParameters = (String) hashLoadInfo.get("parameters");
                // concat binds to the host before the prefix is added, so host "h1" and parameters
                // "&token=x" give "&host=h1&token=x". A null host throws here and reaches the
                // catch that broadcasts an empty result.
                urlParameters = "&host=" + ((String) hashLoadInfo.get("host")).concat(urlParameters);

                // Each default is added only when the text "name=" appears nowhere in the whole
                // body, so a value set earlier, including one appended by a redirect, wins over
                // the default.
                if (!urlParameters.contains("aplicativoPortal=")) {
                    urlParameters += "&aplicativoPortal=Vicom";
                }

                if (!urlParameters.contains("versaoMetodo=")) {
                    urlParameters += "&versaoMetodo=1";
                }

                hashLoadInfo.put("parameters", urlParameters);

                URL url = new URL((String) hashLoadInfo.get("link"));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The timeouts are stored as boxed Integers in the map, and the casts unbox them
                // into the millisecond values the connection takes.
                conn.setReadTimeout((Integer) hashLoadInfo.get("readTimeout") /* milliseconds */);
                conn.setConnectTimeout((Integer) hashLoadInfo.get("connectTimeout") /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // getOutputStream opens the connection, and closing the writer flushes the body
                // before the response is requested, so the later connect() call has no further
                // effect.
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print((String) hashLoadInfo.get("parameters"));
                out.close();

                // getInputStream throws an IOException for HTTP error statuses (400 and up), so
                // error replies land in the outer catch and are reported as an empty result.
                conn.connect();
                is = conn.getInputStream();

                // The body is decoded as UTF-8 whatever charset the server declares.
                InputStreamReader in = new InputStreamReader(is, "UTF-8");

                StringBuilder sb = new StringBuilder();

                BufferedReader bufferedreader = new BufferedReader(in);
                String line = null;

                try {
                    // readLine() drops line breaks, so a response over several lines arrives as
                    // one joined string. A read error is thrown on, so the catch below broadcasts
                    // the empty result instead of the text read so far.
                    while ((line = bufferedreader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                    throw e;
                }

                retorno = sb.toString();

                // Receivers registered with LocalBroadcastManager for this action read the body
                // from "HttpResult". A successful reply with an empty body looks the same to them
                // as a failure.
                Intent result = new Intent((String) hashLoadInfo.get("actionResponse"));
                result.putExtra("HttpResult", retorno);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                // The failure reply uses the same action and extra key as the success reply, so a
                // single receiver handles both outcomes.
                Intent result = new Intent((String) hashLoadInfo.get("actionResponse"));
                result.putExtra("HttpResult", "");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);

            } finally {
                // The broadcast has already been sent by this point, so a failure to close the
                // stream is only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * getIdentifier returns 0 when the package has no drawable named "ic_notification", and the
     * launcher mipmap is used instead. Looking the icon up by name lets this build whether or not
     * that drawable exists.
     */
    private int getNotificationIcon(Context context) {
        // Identificando o ícone padrão.
        int iconPadrao = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
        return iconPadrao != 0 ? iconPadrao : R.mipmap.ic_launcher;

    }

    /**
     * Returns a map with keys link, host, urlParameters and parameters preloaded from the
     * arguments. Each redirect value found in AppPreferences overrides one entry, and a stored
     * empty string counts as not set.
     */
    private HashMap getDadosRedirect(String link, String host, String urlParameters, HashMap parameters){

        HashMap hashDadosRedirect = new HashMap();
        hashDadosRedirect.put("link", link);
        hashDadosRedirect.put("host", host);
        hashDadosRedirect.put("urlParameters", urlParameters);
        hashDadosRedirect.put("parameters", parameters);
        String urlRedirecionamento = "", hostRedirecionamento = "", idServidorEmpresa = "";

        try {
            // If the preferences cannot be read, the catch below leaves all three values empty and
            // the arguments are returned unchanged.
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());

            /*Url de redirecionamento*/
            if(appPreferences.contains("urlRedirecionamento")){
                urlRedirecionamento = appPreferences.getString("urlRedirecionamento", "");
            }

            /*Host de redirecionamento*/
            if(appPreferences.contains("hostRedirecionamento")){
                hostRedirecionamento = appPreferences.getString("hostRedirecionamento", "");
            }

            /*Servidor de redirecionamento da empresa*/
            if(appPreferences.contains("idServidorEmpresa")){
                idServidorEmpresa = appPreferences.getString("idServidorEmpresa", "");
            }

        } catch (Exception e) {
            System.out.println("Falha ao obter a url de redirecionamento: " + e.getMessage());
        }

        if(!urlRedirecionamento.equals("")){
            link = link.replace(Constants.URL_SOMASEG, urlRedirecionamento);
            hashDadosRedirect.put("link", "https://"+link);
        }

        if(!hostRedirecionamento.equals("")){
            hashDadosRedirect.put("host", hostRedirecionamento);
        }

        // The company server id goes into the parameter string when one was given, otherwise into
        // the map; onHandleIntent always passes a string and a null map.
        if(!idServidorEmpresa.equals("")){

            if(urlParameters != null) {
                hashDadosRedirect.put("urlParameters", urlParameters.concat("&idServidorEmpresa=" + idServidorEmpresa));
            }else{
                parameters.put("idServidorEmpresa", idServidorEmpresa);
                hashDadosRedirect.put("parameters", parameters);
            }
        }

        return hashDadosRedirect;
    }

    /**
     * Takes a map with the same keys onHandleIntent builds (link, readTimeout, connectTimeout,
     * parameters, actionResponse) and uses only the first one passed. It posts the parameters
     * exactly as given, without the redirect lookup, host prefix or default fields, then
     * broadcasts like onHandleIntent.
     */
    private class LoadInfo extends AsyncTask<HashMap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hashCode identifies the task instance in the log, pairing this line with the
            // matching one in onPostExecute.
            System.out.println("PRE EXECUTE" + hashCode());
        }

        @Override
        protected Boolean doInBackground(HashMap... params) {
            InputStream is = null;
            // The inner finally closes the stream on both paths. Any exception, including one
            // thrown by close, falls to the outer catch, which broadcasts an empty result.
            try {
                try {
                    URL url = new URL((String) params[0].get("link"));

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout((Integer) params[0].get("readTimeout") /* milliseconds */);
                    conn.setConnectTimeout((Integer) params[0].get("connectTimeout") /* milliseconds */);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    PrintWriter out = new PrintWriter(conn.getOutputStream());
                    out.print((String) params[0].get("parameters"));
                    out.close();

                    conn.connect();
                    is = conn.getInputStream();
                    String result = readIt(is);

                    Intent response = new Intent((String) params[0].get("actionResponse"));
                    response.putExtra("HttpResult", result);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(response);

                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
                // doInBackground returns true on success and failure alike, so onPostExecute
                // cannot tell the outcomes apart; receivers rely on the broadcast text.
                return true;

            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                Intent response = new Intent((String) params[0].get("actionResponse"));
                response.putExtra("HttpResult", "");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(response);
                return true;
            }
        }

        /**
         * doInBackground has already returned when this runs, so cancel(true) does not interrupt
         * the request or undo its broadcast.
         */
        @Override
        protected void onPostExecute(Boolean s) {
            System.out.println("POS EXECUTE" + hashCode());
            this.cancel(true);
        }

        /**
         * Joins lines without separators. A read error is thrown on, so the caller broadcasts an
         * empty result instead of whatever was read so far.
         */
        private String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
            // As in onHandleIntent, the response is decoded as UTF-8 regardless of the server's
            // declared charset.
            InputStreamReader in = new InputStreamReader(stream, "UTF-8");
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedreader = new BufferedReader(in);
            String line = null;
            try {
                while ((line = bufferedreader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return sb.toString();
        }
    }
}
