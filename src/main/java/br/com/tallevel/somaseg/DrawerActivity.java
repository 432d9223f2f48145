package br.com.tallevel.somaseg;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the account screens. Its one options-menu item shows the partition's armed state
 * ("ArmadoDesarmado": 1 armed, 0 disarmed) and, when chosen, asks the central for it again.
 */
public abstract class DrawerActivity extends BaseActivity {

    protected MenuItem itemArmadoDesarmado;
    // The menu is built after onCreate, so the state asked for before then is kept here.
    private boolean armarDesarmarHabilitado = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        itemArmadoDesarmado = menu.add("--");
        itemArmadoDesarmado.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        VerificaArmadoDesarmado();
        HabilitaDesabilitaArmarDesarmar(armarDesarmarHabilitado);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == itemArmadoDesarmado) {
            ConsultaArmadoDesarmado();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void VerificaArmadoDesarmado() {
        int armadoDesarmado = appPreferences.contains("ArmadoDesarmado") ? appPreferences.getInt("ArmadoDesarmado", -1) : -1;
        if (itemArmadoDesarmado != null) {
            itemArmadoDesarmado.setTitle(armadoDesarmado == 1 ? "Armado" : armadoDesarmado == 0 ? "Desarmado" : "--");
        }
    }

    public void HabilitaDesabilitaArmarDesarmar(boolean habilitar) {
        armarDesarmarHabilitado = habilitar;
        if (itemArmadoDesarmado != null) {
            itemArmadoDesarmado.setEnabled(habilitar);
        }
    }

    public void VerificaPermissaoArmarDesarmar() {
        HabilitaDesabilitaArmarDesarmar(appPreferences.getBoolean("armadoDesarmadoLiberado", false));
    }

    protected void ConsultaArmadoDesarmado() {
        consultarArmadoDesarmado();
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
