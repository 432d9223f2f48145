package br.com.tallevel.somaseg;

/**
 * Feature screen opened from the home or alarm screens.
 */
public class ImagemActivity extends DrawerActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_tela;
    }
}
