/*
 * Stand-in for the alarm central that every URL in Constants points at: the real one commands
 * alarm panels and is not rebuilt. It serves HTTPS on 127.0.0.1 with the certificate the build
 * makes (system property central.keystore), reads the app's form posts to /mobile/..., prints one
 * line per request and answers JSON computed from the request and from contas.json beside it.
 * The app reaches it through its own redirect setting: "urlRedirecionamento" = endereco().
 */
package central;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Central {

    // Kept by the central, never sent to the app.
    private static final String[] CHAVES_PRIVADAS = {"senha", "senhaCoacao", "zonas", "desarmado", "hostServidor"};

    private final HttpsServer servidor;
    private final JSONObject dados;
    private final Map<String, String> telefonePorToken = new HashMap<>();
    private final Set<String> tokensValidados = new HashSet<>();
    private final Map<String, JSONObject> panicos = new HashMap<>();
    private final Set<String> alarmesAceitos = new HashSet<>();
    private int proximoPanico = 1;

    /** Every request as "path body", in arrival order. */
    public final List<String> requisicoes = new ArrayList<>();

    private Central(HttpsServer servidor, JSONObject dados) {
        this.servidor = servidor;
        this.dados = dados;
    }

    /** Starts the central on 127.0.0.1 at porta (0: a free port). */
    public static Central iniciar(int porta) throws Exception {
        char[] senha = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("central.keystore"))) {
            keyStore.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String texto;
        try (Scanner scanner = new Scanner(Central.class.getResourceAsStream("contas.json"), "UTF-8")) {
            texto = scanner.useDelimiter("\\A").next();
        }

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Central central = new Central(servidor, new JSONObject(texto));
        servidor.createContext("/", central::atender);
        servidor.start();
        return central;
    }

    /** Host and port, as the app's "urlRedirecionamento" setting takes them. */
    public String endereco() {
        return "127.0.0.1:" + servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange troca) throws java.io.IOException {
        String corpo;
        try (InputStream in = troca.getRequestBody()) {
            corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> campos = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }

        String resposta;
        try {
            resposta = responder(caminho, campos, corpo);
        } catch (Exception e) {
            resposta = erro();
        }

        Map<String, String> visiveis = new HashMap<>(campos);
        visiveis.remove("dbUsername");
        visiveis.remove("dbPassword");
        System.out.println("central: " + caminho + " " + visiveis + " -> " + (resposta == null ? "404" : resposta));

        byte[] bytes = resposta == null ? new byte[0] : resposta.getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(resposta == null ? 404 : 200, resposta == null ? -1 : bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String responder(String caminho, Map<String, String> campos, String corpo) throws Exception {
        requisicoes.add(caminho + " " + corpo);
        JSONObject resposta = new JSONObject().put("message", "OK");
        JSONObject conta = conta(campos.get("idConta"));

        // An account served by another server is sent there first (this stand-in plays that server
        // too): the app stores the redirect data and its next request carries idServidorEmpresa.
        if (conta != null && conta.has("idServidorEmpresa")
                && !conta.getString("idServidorEmpresa").equals(campos.get("idServidorEmpresa"))) {
            return resposta.put("message", "REDIRECT").put("urlRedirecionamento", endereco())
                    .put("hostRedirecionamento", conta.getString("hostServidor"))
                    .put("idServidorEmpresa", conta.getString("idServidorEmpresa")).toString();
        }

        switch (caminho) {
            case "/mobile/getToken": {
                JSONObject telefone = telefone(campos.get("telefone"));
                if (telefone == null) {
                    return erro();
                }
                String token = UUID.randomUUID().toString();
                telefonePorToken.put(token, telefone.getString("telefone"));
                System.out.println("central: SMS para " + telefone.getString("telefone") + ": código " + telefone.getString("codigo"));
                return resposta.put("token", token).toString();
            }
            case "/mobile/validaCode": {
                JSONObject telefone = telefone(telefonePorToken.get(campos.get("token")));
                if (telefone == null || !telefone.getString("codigo").equals(campos.get("code"))) {
                    return erro();
                }
                tokensValidados.add(campos.get("token"));
                return resposta.toString();
            }
            case "/mobile/getAccounts": {
                if (!tokensValidados.contains(campos.get("token"))) {
                    return erro();
                }
                JSONArray contas = new JSONArray();
                JSONArray ids = telefone(telefonePorToken.get(campos.get("token"))).getJSONArray("contas");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject publica = new JSONObject(conta(ids.getString(i)).toString());
                    for (String chave : CHAVES_PRIVADAS) {
                        publica.remove(chave);
                    }
                    contas.put(publica);
                }
                return resposta.put("contas", contas).toString();
            }
            case "/mobile/armadoDesarmado": {
                JSONObject particao = particao(conta, campos.get("noParticao"));
                return particao == null ? erro() : resposta.put("armadoDesarmado", particao.getString("armadoDesarmado")).toString();
            }
            case "/mobile/habilitaDesabilitaNotificacao": {
                if (conta == null) {
                    return resposta.put("message", "ERRO").put("situacao", campos.get("ativaDesativa")).toString();
                }
                conta.put("pushAtiva", Integer.parseInt(campos.get("ativaDesativa")));
                return resposta.toString();
            }
            case "/mobile/entradaAssistida":
                return conta == null ? erro() : resposta.toString();
            case "/mobile/emergencia":
                return resposta.put("acao", campos.get("acao")).put("semLocalizacao", semLocalizacao(campos)).toString();
            case "/mobile/cameraMulti": {
                if (conta == null) {
                    return erro();
                }
                JSONArray cameras = conta.getJSONArray("cameras");
                return resposta.put("countCameras", cameras.length()).put("cameras", cameras).toString();
            }
            case "/mobile/comercial":
                return isVazio(campos.get("solicitacao")) ? erro() : resposta.toString();
            case "/mobile/geraAlarmePanic": {
                String idPanico = "P" + proximoPanico++;
                panicos.put(idPanico, new JSONObject().put("latitude", campos.get("latitude"))
                        .put("longitude", campos.get("longitude")).put("atualizacoes", 0));
                return resposta.put("idMessage", idPanico).put("semLocalizacao", semLocalizacao(campos)).toString();
            }
            case "/mobile/atualizaLocalizacaoPanico": {
                JSONObject panico = panicos.get(campos.get("idMessagePanico"));
                if (panico == null) {
                    return resposta.put("message", "CONCLUIDO").toString();
                }
                panico.put("latitude", campos.get("latitude")).put("longitude", campos.get("longitude"));
                // The operator closes the panic once it has had one update.
                int atualizacoes = panico.getInt("atualizacoes") + 1;
                panico.put("atualizacoes", atualizacoes);
                return resposta.put("message", atualizacoes == 1 ? "OK" : "CONCLUIDO").toString();
            }
            case "/mobile/aceitarAlarme":
                return alarmesAceitos.add(campos.get("idMsg")) ? resposta.toString() : resposta.put("message", "IGNORAR").toString();
            case "/mobile/ignorarTratamento":
                return alarmesAceitos.contains(campos.get("idMsg")) ? resposta.put("message", "IGNORAR").toString() : resposta.toString();
            case "/mobile/gerarOs":
                return isVazio(campos.get("motivo")) ? erro() : resposta.toString();
            case "/mobile/getUltimaLocalizacaoPanico":
                return ultimaLocalizacao(resposta, panicos.get(campos.get("idMsg"))).toString();
            case "/mobile/disparo":
                return disparo(resposta, conta, campos.get("acao"), campos.get("senha"));
            default:
                return null;
        }
    }

    private String disparo(JSONObject resposta, JSONObject conta, String acao, String senha) throws Exception {
        if (conta == null || acao == null) {
            return erro();
        }
        switch (acao) {
            case "GETZONAS":
                return resposta.put("acao", acao).put("zonas", conta.getString("zonas")).toString();
            case "GETDESARMADO":
                return resposta.put("acao", acao).put("desarmado", conta.getString("desarmado")).toString();
            case "OK":
                if (conta.getString("senha").equals(senha)) {
                    return resposta.put("acao", acao).toString();
                }
                return resposta.put("message", conta.getString("senhaCoacao").equals(senha) ? "COACAO_PASSWORD" : "WRONG_PASSWORD").toString();
            case "INSPETOR":
                return resposta.put("acao", acao).toString();
            default:
                return erro();
        }
    }

    /** The panic's last position and the nearest known address to it. */
    private JSONObject ultimaLocalizacao(JSONObject resposta, JSONObject panico) throws Exception {
        double latitude = panico == null ? 0 : Double.parseDouble(panico.getString("latitude"));
        double longitude = panico == null ? 0 : Double.parseDouble(panico.getString("longitude"));
        JSONObject endereco = null;
        if (latitude != 0 || longitude != 0) {
            JSONArray enderecos = dados.getJSONArray("enderecos");
            double menor = Double.MAX_VALUE;
            for (int i = 0; i < enderecos.length(); i++) {
                JSONObject candidato = enderecos.getJSONObject(i);
                double dLat = candidato.getDouble("latitude") - latitude;
                double dLon = candidato.getDouble("longitude") - longitude;
                if (dLat * dLat + dLon * dLon < menor) {
                    menor = dLat * dLat + dLon * dLon;
                    endereco = candidato;
                }
            }
        }
        return resposta.put("latitude", panico == null ? "0" : panico.getString("latitude"))
                .put("longitude", panico == null ? "0" : panico.getString("longitude"))
                .put("ruaEstimada", endereco == null ? "" : endereco.getString("rua"))
                .put("numeroEstimado", endereco == null ? "" : endereco.getString("numero"))
                .put("bairroEstimado", endereco == null ? "" : endereco.getString("bairro"))
                .put("cidadeEstimada", endereco == null ? "" : endereco.getString("cidade"))
                .put("estadoEstimado", endereco == null ? "" : endereco.getString("estado"));
    }

    private JSONObject telefone(String numero) throws Exception {
        return procurar(dados.getJSONArray("telefones"), "telefone", numero);
    }

    private JSONObject conta(String idConta) throws Exception {
        return procurar(dados.getJSONArray("contas"), "idConta", idConta);
    }

    private JSONObject particao(JSONObject conta, String noParticao) throws Exception {
        return conta == null ? null : procurar(conta.getJSONArray("particoes"), "noParticao", noParticao);
    }

    private static JSONObject procurar(JSONArray lista, String chave, String valor) throws Exception {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString(chave).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    private static String semLocalizacao(Map<String, String> campos) {
        return Double.parseDouble(campos.get("latitude")) == 0 && Double.parseDouble(campos.get("longitude")) == 0 ? "1" : "0";
    }

    private static boolean isVazio(String valor) {
        return valor == null || valor.isEmpty() || valor.equals("null");
    }

    private static String erro() {
        return "{\"message\":\"ERRO\"}";
    }
}
