/*
 * Two-step login. SolicitarToken sends the typed phone number to HttpService. An OK answer on
 * RECEIVE_HTTP_TOKEN stores the returned token and reveals the code field. ValidarCodigo then
 * sends that token with the typed code, and an OK answer on RECEIVE_HTTP_CODE marks the user as
 * logged in and restarts the app at the home screen. One HttpReceiver serves both answers and
 * picks its branch and error text by action. A request goes out only when its field is filled and
 * isOnline reports a connection.
 */
package br.com.tallevel.somaseg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Login screen: the phone number asks the central for a token and an SMS code; the code typed
 * back validates the token and opens the home screen.
 */
public class TokenActivity extends BaseActivity {

    private EditText campoTelefone;
    private EditText campoCodigo;
    /**
     * Made visible when the token answer is OK, so the code can then be typed.
     */
    private View layoutCodigo;
    /**
     * Registered in onCreate and unregistered in onDestroy, so answers that arrive after the
     * screen is destroyed are not delivered here.
     */
    public HttpReceiver mHttpReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        campoTelefone = findViewById(R.id.telefone);
        campoCodigo = findViewById(R.id.code);
        layoutCodigo = findViewById(R.id.layout_code);

        // One receiver is registered with two filters. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        if (mHttpReceiver == null) {
            mHttpReceiver = new HttpReceiver();
            IntentFilter filter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TOKEN");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filter);
            IntentFilter filterCode = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CODE");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, filterCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHttpReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
            mHttpReceiver = null;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_token;
    }

    /**
     * The View parameter is unused. The phone number is taken from the field each time this is
     * called.
     */
    public void SolicitarToken(View view) {
        String telefone = campoTelefone.getText().toString();
        // An empty number sets the field error and sends nothing.
        if (TextUtils.isEmpty(telefone)) {
            campoTelefone.setError("Este campo é obrigatório");
            campoTelefone.requestFocus();
        } else if (isOnline()) {
            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_TOKEN");
            mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_TOKEN);
            mServiceIntent.putExtra("Host", Constants.HOST);
            mServiceIntent.putExtra("DbUsername", Constants.DBUSERNAME);
            mServiceIntent.putExtra("DbPassword", Constants.DBPASSWORD);
            mServiceIntent.putExtra("telefone", telefone);
            mServiceIntent.putExtra("aplicativoPortal", Constants.APP_NAME);
            // The answer does not come back as a return value. It arrives later through
            // HttpReceiver on RECEIVE_HTTP_TOKEN.
            getApplicationContext().startService(mServiceIntent);
        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }
    }

    public void ValidarCodigo(View view) {
        String codigo = campoCodigo.getText().toString();
        if (TextUtils.isEmpty(codigo)) {
            campoCodigo.setError("Este campo é obrigatório");
            campoCodigo.requestFocus();
        } else if (isOnline()) {
            Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
            mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_CODE");
            mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_CODE);
            mServiceIntent.putExtra("Host", Constants.HOST);
            mServiceIntent.putExtra("DbUsername", Constants.DBUSERNAME);
            mServiceIntent.putExtra("DbPassword", Constants.DBPASSWORD);
            // Sends the token stored by an earlier OK token answer. If that step never succeeded,
            // "" is sent and the central's answer decides the result.
            mServiceIntent.putExtra("token", appPreferences.getString("token", ""));
            mServiceIntent.putExtra("code", codigo);
            getApplicationContext().startService(mServiceIntent);
        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }
    }

    private class HttpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than RECEIVE_HTTP_TOKEN is treated as the code answer. With the two
            // filters registered, that means RECEIVE_HTTP_CODE.
            boolean respostaToken = "br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TOKEN".equals(intent.getAction());
            String mensagemErro = respostaToken ? "Não foi possível enviar o código, confira o telefone informado" : "Código inválido, por favor tente novamente";
            String httpResult = intent.getStringExtra("HttpResult");

            // A null or empty result shows the error text of the step that sent the request.
            if (TextUtils.isEmpty(httpResult)) {
                ShowToastMessage(mensagemErro);
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(httpResult);
                String message = jsonResult.getString("message");

                // The token test must come before the plain "OK" test, otherwise a successful
                // token answer would be handled as a valid code.
                if (message.equals("OK") && respostaToken) {
                    appPreferences.put("token", jsonResult.getString("token"));
                    layoutCodigo.setVisibility(View.VISIBLE);
                    campoCodigo.requestFocus();
                } else if (message.equals("OK")) {
                    // The code is read from the field when the answer arrives, not when the
                    // request was sent.
                    appPreferences.put("code", campoCodigo.getText().toString());
                    // logado is stored before the home screen starts. NEW_TASK with CLEAR_TASK
                    // removes this screen and everything under it from the task.
                    appPreferences.put("logado", 1);
                    Intent it = new Intent(getApplicationContext(), MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                } else if (message.equals("REDIRECT")) {
                    // A REDIRECT only saves the new server data. The user must send again, as the
                    // toast asks.
                    Utils.salvarDadosServidor(getApplicationContext(), jsonResult);
                    ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                } else if (message.equals("MIGRANDO")) {
                    String motivo = "No momento seu acesso está indisponível";
                    // motivo is optional; without it, the fixed text above is shown.
                    if (jsonResult.has("motivo")) {
                        motivo = jsonResult.getString("motivo");
                    }
                    ShowToastMessage(motivo);
                } else {
                    ShowToastMessage(mensagemErro);
                }
            } catch (Exception e) {
                // JSON errors, or a missing "message" or "token" field, end here with the step's
                // error text.
                ShowToastMessage(mensagemErro);
                System.out.println(e.getMessage());
            }
        }
    }
}
