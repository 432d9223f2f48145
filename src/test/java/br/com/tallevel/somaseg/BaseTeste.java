package br.com.tallevel.somaseg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import central.Central;

import com.google.firebase.messaging.RemoteMessage;
import com.karumi.dexter.Dexter;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the stand-in central: Robolectric plays the host's part
 * (started services are run, the main looper delivers broadcasts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTeste {

    protected static final String TELEFONE = "11987654321";
    protected static final String CODIGO = "2468";

    protected Application app;
    protected AppPreferences preferencias;
    protected Central central;
    protected final Map<Class<?>, ServiceController<? extends Service>> servicos = new HashMap<>();
    protected final List<ActivityController<? extends Activity>> telas = new ArrayList<>();

    @Before
    public void iniciarCentral() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferencias = new AppPreferences(app);
        central = Central.iniciar(0);
        preferencias.put("urlRedirecionamento", central.endereco());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void pararCentral() {
        fecharTodas();
        for (ServiceController<? extends Service> servico : servicos.values()) {
            servico.destroy();
        }
        central.parar();
        // Both libraries keep one static instance; a fresh test gets fresh ones.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /**
     * Delivers what the main looper holds and runs every service started meanwhile; a finished
     * screen is destroyed, as the system does.
     */
    protected void executarServicos() {
        Intent intent;
        do {
            shadowOf(getMainLooper()).idle();
            fecharTerminadas();
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                executarServico(intent);
            }
        } while (intent != null);
    }

    private void fecharTerminadas() {
        for (ActivityController<? extends Activity> tela : new ArrayList<>(telas)) {
            if (tela.get().isFinishing()) {
                tela.destroy();
                telas.remove(tela);
            }
        }
    }

    /** An IntentService handles the intent at once; another service is created once, then started. */
    private void executarServico(Intent intent) {
        try {
            Class<? extends Service> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(classe)) {
                Robolectric.buildIntentService(classe.asSubclass(IntentService.class), intent).create().handleIntent();
                return;
            }
            if (!servicos.containsKey(classe)) {
                servicos.put(classe, Robolectric.buildService(classe, intent).create());
            }
            servicos.get(classe).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen; an intent that clears the task first destroys the screens open. */
    protected <T extends Activity> T iniciar(Class<T> classe, Intent intent) {
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            fecharTodas();
        }
        ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
        telas.add(tela);
        fecharTerminadas();
        return tela.get();
    }

    /** Closes every screen, as when the app leaves the phone's memory. */
    protected void fecharTodas() {
        for (ActivityController<? extends Activity> tela : telas) {
            tela.destroy();
        }
        telas.clear();
    }

    /** Starts the activity that the app started last, which must be of this class. */
    protected <T extends Activity> T abrir(Class<T> classe) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return iniciar(classe, intent);
    }

    /** Logs in with the data file's phone and code, then opens home as the app does. */
    protected MainActivity entrar() {
        iniciar(MainActivity.class, null);
        TokenActivity token = abrir(TokenActivity.class);
        digitar(token, R.id.telefone, TELEFONE);
        clicar(token, R.id.button_token);
        digitar(token, R.id.code, CODIGO);
        clicar(token, R.id.button_code);
        MainActivity home = abrir(MainActivity.class);
        executarServicos();
        return home;
    }

    /** Home opened anew after the current account ("idConta") was changed in the preferences. */
    protected MainActivity homeDaConta(String idConta) {
        fecharTodas();
        preferencias.put("idConta", idConta);
        MainActivity home = iniciar(MainActivity.class, null);
        executarServicos();
        return home;
    }

    protected void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    protected void clicar(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        executarServicos();
    }

    /** A push as the push host delivers it. */
    protected void push(String... pares) {
        Map<String, String> dados = new HashMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            dados.put(pares[i], pares[i + 1]);
        }
        Robolectric.buildService(NotificacaoService.class).create().get().onMessageReceived(new RemoteMessage(dados));
        shadowOf(getMainLooper()).idle();
    }
}
