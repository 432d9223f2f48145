/*
 * Lists the cameras of the current account and opens the chosen one in CameraVideoActivity.
 * onCreate registers one local receiver for two actions, sets up the list with a footer, and then
 * asks HttpService for the camera list. The service's reply broadcast reaches HttpReceiver, which
 * parses the JSON and fills two parallel lists: names for display and links for playback. The
 * click handler reads both lists by the same position, and the arm/disarm broadcast only re-runs
 * VerificaArmadoDesarmado.
 */
package br.com.tallevel.somaseg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraActivity extends DrawerActivity {

    /**
     * Null means no receiver is registered; onDestroy sets it back to null after unregistering.
     */
    public HttpReceiver mHttpReceiver;
    private ListView listCameras;
    /**
     * Display names; entry i matches entry i of itensListaValor, except for the placeholder row
     * added when there are no cameras.
     */
    private ArrayList<String> itensLista;
    /**
     * Camera links handed to CameraVideoActivity; stays empty when the account has no cameras.
     */
    private ArrayList<String> itensListaValor;
    private ArrayAdapter mAdapter;
    /**
     * Shown while the request is pending and removed once a reply with message OK is handled; on
     * any other reply it stays.
     */
    private View footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VerificaArmadoDesarmado();
        // Guard against registering a second receiver if one already exists.
        if (mHttpReceiver == null) {
            mHttpReceiver = new HttpReceiver();
            IntentFilter mIntentFilter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA");
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, mIntentFilter);
            IntentFilter mIntentFilterArmadoDesarmado = new IntentFilter("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO");
            // The same receiver instance is registered under two filters, so the single
            // unregisterReceiver call in onDestroy removes it for both actions.
            LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, mIntentFilterArmadoDesarmado);
        }
        listCameras = findViewById(R.id.list_cameras);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView =  inflater.inflate(R.layout.list_footer, null,
                false);
        // Added before setAdapter, which ListView requires on older platform versions.
        listCameras.addFooterView(footerView);
        itensLista = new ArrayList<>();
        itensListaValor = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(this,R.layout.camera_list_item,itensLista);
        listCameras.setAdapter(mAdapter);
        listCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // With no cameras, itensLista holds a placeholder row while itensListaValor is
                // empty, so tapping the placeholder does nothing.
                if (itensListaValor.size() > 0) {
                    String urlCamera = itensListaValor.get(position);
                    String nomeCamera = itensLista.get(position);
                    Intent intent = new Intent(getApplicationContext(), CameraVideoActivity.class);
                    intent.putExtra("urlCamera", urlCamera);
                    intent.putExtra("nomeCamera", nomeCamera);
                    startActivity(intent);
                }
            }
        });
        // Sent only after the list and adapter exist, so the reply always has somewhere to go.
        CriaServiceHttp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHttpReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
                mHttpReceiver = null;
            } catch (IllegalStateException e) {
                System.out.println("Não foi possível unregistrar httpreceiver");
            }
        }
    }

    private void CriaServiceHttp() {
        // When offline no request is made and the footer stays visible.
        if (isOnline()) {
            Intent i = new Intent(getApplicationContext(), HttpService.class);
            i.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_CAMERA");
            i.putExtra("Url", Constants.URL_SOMASEG_CAMERA);
            i.putExtra("Host", "10.0.0.151");
            i.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
            i.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
            i.putExtra("idEmpresa", idEmpresa);
            i.putExtra("idConta", idConta);
            getApplicationContext().startService(i);
        } else {
            ShowToastMessage("Sem internet disponível no momento");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_camera;
    }

    private class HttpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA".equals(action)) {
                String jsonStr = intent.getStringExtra("HttpResult");
                if (!"".equals(jsonStr)) {
                    try {
                        JSONObject jObj = new JSONObject(jsonStr);
                        String mensagem = jObj.getString("message");
                        if (mensagem.equals("OK")) {

                            // The loop is driven by countCameras, not by the array length. For
                            // example, countCameras 3 with a two-entry array throws at i = 2, and
                            // the catch shows the error toast.
                            int qtdCameras = jObj.getInt("countCameras");

                            if (qtdCameras > 0) {

                                JSONArray jArr = jObj.getJSONArray("cameras");

                                String nomeCameras[] = new String[qtdCameras];
                                String urlCameras[] = new String[qtdCameras];

                                for(int i=0; i < qtdCameras; i++){
                                    JSONObject c = jArr.getJSONObject(i);
                                    nomeCameras[i] = c.getString("nome");
                                    urlCameras[i] = c.getString("link");
                                }

                                // Both arrays are filled completely before either list changes, so
                                // a parse failure part-way through adds nothing to the lists.
                                listCameras.removeFooterView(footerView);
                                Collections.addAll(itensLista, nomeCameras);
                                Collections.addAll(itensListaValor, urlCameras);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // The placeholder gets no matching link; the click guard relies on
                                // that.
                                listCameras.removeFooterView(footerView);
                                String nenhumaCamera[] = new String[1];
                                nenhumaCamera[0] = "Não há cameras para esta conta";
                                Collections.addAll(itensLista, nenhumaCamera);

                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (mensagem.equals("REDIRECT")) {
                            // The reply's server data is stored through Utils, and the user is
                            // asked to retry because no new request is sent here.
                            Utils.salvarDadosServidor(getApplicationContext(), jObj);
                            ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
                        } else if (mensagem.equals("MIGRANDO")) {
                            String motivo_mensagem = "No momento seu acesso está indisponível";
                            // The reason is optional; without it the generic unavailability
                            // message is shown.
                            if (jObj.has("motivo"))
                                motivo_mensagem = jObj.getString("motivo");
                            ShowToastMessage(motivo_mensagem);
                            System.out.println(motivo_mensagem);
                        } else {
                            ShowToastMessage("Erro ao carregar as cameras");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShowToastMessage("Erro ao carregar as cameras");
                        System.out.println(e.getMessage());
                    }
                } else {
                    ShowToastMessage("Erro ao carregar as cameras");
                }
            } else if ("br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO".equals(action)) {
                // The arm/disarm notification only refreshes that state and leaves the camera list
                // untouched.
                VerificaArmadoDesarmado();
            }
        }
    }
}
