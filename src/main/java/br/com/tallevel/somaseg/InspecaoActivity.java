package br.com.tallevel.somaseg;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Screen of the inspector's "environment ok" response. It shows the pushed text and ends the
 * response, so the app does not come back to this screen on the next start.
 */
public class InspecaoActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The text is read before ApagarInfoInspetor removes push_mensagem.
        ((TextView) findViewById(R.id.mensagem_inspecao)).setText(appPreferences.getString("push_mensagem", ""));
        ApagarInfoAlarme();
        ApagarInfoInspetor();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_inspecao;
    }
}
