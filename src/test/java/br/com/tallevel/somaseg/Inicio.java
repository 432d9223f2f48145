package br.com.tallevel.somaseg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README), not a test: it asserts nothing. Robolectric plays the phone: the
 * stand-in central runs, the app's redirect setting points at it, the launcher activity starts and
 * the screen it leads to is printed. With -Dtelefone=... -Dcodigo=... it logs in and prints home.
 */
public class Inicio extends BaseTeste {

    @Test
    public void iniciar() throws Exception {
        Activity tela = seguir(iniciar(MainActivity.class, null));
        String telefone = System.getProperty("telefone");
        if (telefone != null && tela instanceof TokenActivity) {
            imprimir(tela);
            digitar(tela, R.id.telefone, telefone);
            clicar(tela, R.id.button_token);
            digitar(tela, R.id.code, System.getProperty("codigo", ""));
            clicar(tela, R.id.button_code);
            tela = seguir(tela);
            executarServicos();
        }
        imprimir(tela);
    }

    private Activity seguir(Activity atual) throws Exception {
        Intent proxima = shadowOf(app).getNextStartedActivity();
        if (proxima == null) {
            return atual;
        }
        Class<? extends Activity> classe = Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class);
        return iniciar(classe, proxima);
    }

    private void imprimir(Activity tela) {
        System.out.println("=== " + tela.getClass().getSimpleName() + ": " + tela.getTitle());
        imprimir(tela.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            String hint = texto.getHint() == null ? "" : " [" + texto.getHint() + "]";
            System.out.println("  " + texto.getText() + hint + (view.isEnabled() ? "" : " (desabilitado)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
