/*
 * Base of the alarm screens. onCreate copies the alarm that the push service stored under "push_"
 * keys into fields, and subclasses read the account, message and partition from those fields.
 * ModalSenha shows a password dialog. Its OK button stores the typed text in password and calls
 * the subclass's AcaoModal with the option the dialog was built with, so one dialog serves several
 * actions. FinalizarTratamento ends the handling: it clears the stored alarm and restarts the home
 * screen as a new task.
 */
package br.com.tallevel.somaseg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Base of the alarm screens. It loads the pushed alarm stored by the push service and asks for the
 * account password when a handling step needs it.
 */
public abstract class BaseAlarmeActivity extends BaseActivity {

    /**
     * These three ids are null when no alarm push stored them. The partition fields below default
     * to "" instead.
     */
    protected String idEmpresaPush;
    protected String idContaPush;
    protected String idMsg;
    protected String noParticao;
    protected String nomeParticao;
    /**
     * Stays 0 until the alarm is accepted. NotificacaoService puts 0 back with each new alarm
     * push.
     */
    protected int alarmeAceito;
    /**
     * Set only by the dialog's OK button, and holds the last typed text until the next
     * confirmation.
     */
    protected String password;
    /**
     * Count of rejected passwords, raised only by IncrementaSenhaErrada. It starts at 0 for each
     * new screen instance, and nothing here resets it.
     */
    protected int senhaErrada;

    /**
     * Called with the option given to ModalSenha once the password was typed and confirmed.
     */
    protected abstract void AcaoModal(int opcao);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tipoAlarme = appPreferences.getString("tipoAlarme", "");
        idEmpresaPush = appPreferences.getString("push_idEmpresa", null);
        idContaPush = appPreferences.getString("push_idConta", null);
        idMsg = appPreferences.getString("push_idMsg", null);
        noParticao = appPreferences.getString("push_noParticao", "");
        nomeParticao = appPreferences.getString("push_nomeParticao", "");
        alarmeAceito = appPreferences.getInt("alarmeAceito", 0);
    }

    protected void ModalSenha(final int opcao) {
        final EditText campoSenha = new EditText(this);
        campoSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Informe a senha");
        alertDialogBuilder.setView(campoSenha);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when OK is pressed. AcaoModal then runs with the option
                // captured when the dialog was built.
                password = campoSenha.getText().toString();
                AcaoModal(opcao);
            }
        });
        // A null listener means Cancel only closes the dialog, and AcaoModal is not called.
        alertDialogBuilder.setNegativeButton("Cancelar", null);
        alertDialogBuilder.create().show();
    }

    protected void IncrementaSenhaErrada() {
        senhaErrada++;
    }

    protected void FinalizarTratamento() {
        // The stored alarm is cleared before leaving. CLEAR_TASK together with NEW_TASK then
        // replaces the whole back stack with the home screen, so the alarm screens are gone.
        ApagarInfoAlarme();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
