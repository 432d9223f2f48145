package br.com.tallevel.somaseg.zonasActivity;

import br.com.tallevel.somaseg.DrawerActivity;
import br.com.tallevel.somaseg.R;

/**
 * Zones screen opened from the home screen.
 */
public class ZonaNovaActivity extends DrawerActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tela;
    }
}
