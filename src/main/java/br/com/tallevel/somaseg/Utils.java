/*
 * Static helpers over the "Contas" JSON list kept in AppPreferences. getPosicaoArrayIdConta finds
 * an account's index. trocarConta copies that entry's fields, first partition and cameras into the
 * flat current-account keys that the screens read. salvarDadosServidor keeps the server fields of
 * a REDIRECT reply. Each helper opens its own AppPreferences and catches every exception,
 * reporting failure only through its return value or a log line.
 */
package br.com.tallevel.somaseg;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account list and central-server helpers shared by the screens and services.
 */
public final class Utils {

    // The account keys that BaseActivity.VerificaLoginSomaseg reads back.
    private static final String[] CHAVES_TEXTO = {"idEmpresa", "nomeEmpresa", "idConta", "nomeConta",
            "moduloAutomacao", "sistemaAberturaOS", "metodoTratamentoOS"};
    /**
     * These are read with getInt, so each must be a number or a numeric string in the account
     * JSON. Anything else throws, and trocarConta returns false.
     */
    private static final String[] CHAVES_NUMERO = {"temMakaw", "temPanico", "temCamera", "temOs",
            "temHistorico", "temBoleto", "temSac", "temPlano", "temAutomacao", "temPgm", "temComercial",
            "temEmergencia", "temPaneVeicular", "temEntradaSegura", "temEntradaAssistida", "temContrato",
            "temProvidencia", "temUsuario", "temZona", "temFoto", "pushAtiva"};
    /**
     * Server fields of a REDIRECT reply, all stored as strings.
     */
    private static final String[] CHAVES_SERVIDOR = {"urlRedirecionamento", "hostRedirecionamento", "idServidorEmpresa"};

    /**
     * The private constructor blocks instances; only the static methods are used.
     */
    private Utils() {
    }

    /**
     * Position of the account idConta in the stored "Contas" list, or -1 when it is not there.
     */
    public static int getPosicaoArrayIdConta(Context context, String idConta) {
        try {
            // The "[]" default means that with no stored list the loop does not run, and -1 is
            // returned.
            JSONArray contas = new JSONArray(new AppPreferences(context).getString("Contas", "[]"));
            for (int i = 0; i < contas.length(); i++) {
                // The first match wins, so a duplicated idConta yields its lowest index. An entry
                // before the match that has no idConta throws, and the method returns -1.
                if (contas.getJSONObject(i).getString("idConta").equals(idConta)) {
                    return i;
                }
            }
        } catch (Exception e) {
            System.out.println("Erro ao procurar a conta: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Makes Contas[posicao] the current account. Returns false when it could not be done.
     */
    public static boolean trocarConta(Context context, int posicao) {
        try {
            AppPreferences appPreferences = new AppPreferences(context);
            // The "" default makes new JSONArray throw. So with no stored list, or with posicao
            // out of range, the method returns false before writing anything.
            JSONObject conta = new JSONArray(appPreferences.getString("Contas", "")).getJSONObject(posicao);

            for (String chave : CHAVES_TEXTO) {
                // Keys missing from the entry are skipped, so the previous account's value for
                // each such key stays stored.
                if (conta.has(chave)) {
                    appPreferences.put(chave, conta.getString(chave));
                }
            }
            for (String chave : CHAVES_NUMERO) {
                if (conta.has(chave)) {
                    appPreferences.put(chave, conta.getInt(chave));
                }
            }

            // particoes and cameras are required, and a missing one throws. Keys already written
            // above stay written even though false is returned. For example, an entry without
            // "cameras" still updates idConta, nomeConta and the partition keys.
            JSONArray particoes = conta.getJSONArray("particoes");
            appPreferences.put("ParticoesContaAtual", particoes.toString());
            // Only index 0 is used. For example, particoes [{noParticao:"1", nomeParticao:"Casa",
            // armadoDesarmado:0}] makes partition "1" current and stores ArmadoDesarmado 0.
            if (particoes.length() > 0) {
                JSONObject particao = particoes.getJSONObject(0);
                appPreferences.put("noParticaoAtual", particao.getString("noParticao"));
                appPreferences.put("nomeParticaoAtual", particao.getString("nomeParticao"));
                appPreferences.put("ArmadoDesarmado", particao.getInt("armadoDesarmado"));
            } else {
                // "" is "no partition"; the previous account's partition and state do not stay.
                appPreferences.put("noParticaoAtual", "");
                appPreferences.put("nomeParticaoAtual", "");
                // The key is removed rather than set to 0, so DrawerActivity shows "--" instead of
                // "Desarmado".
                appPreferences.remove("ArmadoDesarmado");
            }
            appPreferences.put("CamerasContaAtual", conta.getJSONArray("cameras").toString());
            return true;
        } catch (Exception e) {
            System.out.println("Erro ao trocar de conta: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stores the server data of a REDIRECT reply, which every following request then uses.
     */
    public static void salvarDadosServidor(Context context, JSONObject json) {
        try {
            AppPreferences appPreferences = new AppPreferences(context);
            for (String chave : CHAVES_SERVIDOR) {
                if (json.has(chave)) {
                    // Keys absent from the reply keep their stored values. getString turns a
                    // numeric idServidorEmpresa into its text.
                    appPreferences.put(chave, json.getString(chave));
                }
            }
        } catch (Exception e) {
            System.out.println("Erro ao salvar os dados do servidor: " + e.getMessage());
        }
    }
}
