/*
 * Screen where the user types a commercial request and sends it in the background through
 * HttpService. EnviarLead validates the text, locks the buttons with showProgress and starts the
 * service through CriaServiceHttp. The reply comes back as a local broadcast to HttpReceiver,
 * which unlocks the buttons and acts on the "message" field of the JSON reply. The same receiver
 * also listens for a second action that triggers VerificaArmadoDesarmado. The receiver is
 * registered in onCreate and unregistered in onDestroy, so broadcasts sent after onDestroy are not
 * handled here.
 */
package br.com.tallevel.somaseg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public class ComercialActivity extends DrawerActivity
{
    private View mButtonEnviar;
    private View mButtonCancelar;
    private View leadProgress;
    /**
     * The null check in onCreate uses this field to avoid a second registration, and onDestroy
     * sets it back to null after a successful unregister.
     */
    public HttpReceiver mHttpReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These lookups run after super.onCreate. showProgress dereferences all three fields, so
        // it must not be called before this point.
        mButtonEnviar = findViewById(R.id.enviarButton);
        mButtonCancelar = findViewById(R.id.cancelarButton);
        leadProgress = findViewById(R.id.lead_progress);

        VerificaArmadoDesarmado();

        if (mHttpReceiver == null)
        {
            mHttpReceiver = new HttpReceiver();
            IntentFilter iFilter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_COMERCIAL");
            // One receiver instance is registered under two filters, and onReceive tells them
            // apart by action. The single unregisterReceiver call in onDestroy removes both
            // registrations.
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, iFilter);
            iFilter = new IntentFilter("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, iFilter);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        VerificaTrataPushMessage();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mHttpReceiver != null)
        {
            try
            {
                // If unregistering throws IllegalStateException, the exception is only logged and
                // mHttpReceiver keeps its reference.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
                mHttpReceiver = null;
            }
            catch (IllegalStateException ignored)
            {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    /**
     * Puts the request text, idEmpresa and idConta into the intent's extras and starts
     * HttpService. Nothing is returned here; the outcome arrives later as a RECEIVE_HTTP_COMERCIAL
     * broadcast.
     */
    private void CriaServiceHttp(String solicitacao) {
        Intent mServiceIntent = new Intent(getApplicationContext(), HttpService.class);
        mServiceIntent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_COMERCIAL");

        mServiceIntent.putExtra("Url", Constants.URL_SOMASEG_COMERCIAL);
        mServiceIntent.putExtra("Host", "10.0.0.151");
        mServiceIntent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
        mServiceIntent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");

        mServiceIntent.putExtra("idEmpresa", idEmpresa);
        mServiceIntent.putExtra("idConta", idConta);
        mServiceIntent.putExtra("solicitacao", solicitacao);
        getApplicationContext().startService(mServiceIntent);
    }

    /**
     * With show true, both buttons are disabled, so a second tap cannot start another request
     * while one is pending. Each RECEIVE_HTTP_COMERCIAL broadcast calls this with false before it
     * looks at the result.
     */
    private void showProgress(final boolean show) {
        mButtonEnviar.setClickable(!show);
        mButtonEnviar.setEnabled(!show);
        mButtonCancelar.setClickable(!show);
        mButtonCancelar.setEnabled(!show);
        leadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void EnviarLead(View view)
    {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard using the tapped view's window token before the field is
        // validated.
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder, 0);

        View focusView = null;
        boolean cancel = false;

        EditText mSolTextView = findViewById(R.id.solicitacao);
        String solicitacaoStr = mSolTextView.getText().toString();

        // The request text is mandatory.
        if (TextUtils.isEmpty(solicitacaoStr))
        {
            mSolTextView.setError("Este campo é obrigatório");
            focusView = mSolTextView;
            cancel = true;
        }

        // focusView is set whenever cancel is true, because both are assigned together in the
        // single check above.
        if (cancel)
        {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        }
        else if (isOnline())
        {
            showProgress(true);
            // On the offline branch below, showProgress is never called, so the buttons stay
            // enabled and the user can tap again.
            CriaServiceHttp(mSolTextView.getText().toString());
        }
        else
        {
            ShowToastMessage("Sem internet disponível no momento");
        }
    }

    public void CancelarLead(View view)
    {
        finish();
    }

    private class HttpReceiver extends BroadcastReceiver {

        public HttpReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_COMERCIAL".equals(action))
            {
                showProgress(false);
                String httpResult = intent.getStringExtra("HttpResult");
                // A null or empty result is treated as a failed send and gets the generic error
                // toast.
                if (!TextUtils.isEmpty(httpResult))
                {
                    try
                    {
                        JSONObject json = new JSONObject(httpResult);
                        // If the reply has no "message" key, getString throws a JSONException. The
                        // catch block then shows the generic error.
                        String message = json.getString("message");
                        if (message.equals("OK"))
                        {
                            ShowToastMessage("Solicitação enviada com sucesso");
                            // Only "OK" closes the screen. Every other outcome leaves the typed
                            // text in place so the user can retry.
                            finish();
                        }
                        else if (message.equals("REDIRECT"))
                        {
                            // The reply's server data is stored through Utils.salvarDadosServidor,
                            // and the user is asked to send again. The request is not resent
                            // automatically.
                            Utils.salvarDadosServidor(getApplicationContext(), json);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        }
                        else if (message.equals("MIGRANDO"))
                        {
                            String mensagem = "No momento seu acesso está indisponível";
                            // A "motivo" field in the reply replaces the default unavailability
                            // text.
                            if (json.has("motivo")){
                                mensagem = json.getString("motivo");
                            }
                            ShowToastMessage(mensagem);
                            System.out.println(mensagem);
                        }
                        else
                        {
                            ShowToastMessage("Erro ao enviar solicitação, por favor tente novamente");
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        ShowToastMessage("Erro ao enviar solicitação, por favor tente novamente");
                        System.out.println(ex.getMessage());
                    }
                }
                else
                {
                    ShowToastMessage("Erro ao enviar solicitação, por favor tente novamente");
                }
            }
            else if ("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO".equals(action))
            {
                VerificaArmadoDesarmado();
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // The parent DrawerActivity calls this to get the layout that holds the views looked up in
        // onCreate.
        return R.layout.activity_comercial;
    }
}
