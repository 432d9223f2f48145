/*
 * Holds the program's fixed strings and one int: endpoint URLs made by appending "/mobile/..."
 * paths to one base, paired SEND_/RECEIVE_ action names under a common dotted prefix, a channel id
 * and name, a log tag, a package name and an app name. Nothing here runs, and callers read the
 * fields directly. Each field is a compile-time constant, so its value is copied into every class
 * that uses it when that class is compiled. A changed value therefore only reaches classes
 * recompiled against the new one.
 */
package br.com.tallevel.somaseg;

/**
 * final blocks subclassing, but no constructor is declared, so Java supplies a public no-argument
 * one and the class can still be instantiated; since every member is static, such an instance
 * carries nothing.
 */
public final class Constants {

    public static final String DBUSERNAME="vS0vQB0Ia/AYFw+XT68BMA==";
    public static final String DBPASSWORD="dEkPOXBji0QRP950QBNN3s==";
    /**
     * HOST is a bare host with no scheme, port or path, and none of the URL constants in this
     * class is built from it.
     */
    public static final String HOST="10.0.0.151";

    /**
     * Every URL_ constant below is built on this base except URL_IMAGENS_INSPECAO. The base has no
     * trailing slash, so each suffix starts with "/". For example, URL_SOMASEG_LOGIN resolves to
     * this base followed by "/mobile/login". Editing this one value moves all dependent endpoints
     * together.
     */
    public static final String URL_SOMASEG="https://mobile.alarm-monitoring.example";
    /**
     * This URL has its own host and path-less form and is not joined to URL_SOMASEG, so changing
     * the base above leaves it untouched.
     */
    public static final String URL_IMAGENS_INSPECAO="https://www.alarm-monitoring.example";
    /**
     * Joining two constants with + is itself a constant expression, so each of these URLs is fixed
     * at compile time and inlined like a plain literal, not assembled when the class loads.
     */
    public static final String URL_SOMASEG_LOGIN=URL_SOMASEG+"/mobile/login";
    public static final String URL_SOMASEG_TOKEN=URL_SOMASEG+"/mobile/getToken";
    public static final String URL_SOMASEG_REGISTRATION=URL_SOMASEG+"/mobile/registration";
    public static final String URL_SOMASEG_ARMADO_DESARMADO=URL_SOMASEG+"/mobile/armadoDesarmado";
    public static final String URL_SOMASEG_HISTORICO=URL_SOMASEG+"/mobile/historico";
    public static final String URL_SOMASEG_OS=URL_SOMASEG+"/mobile/os";
    public static final String URL_SOMASEG_PROVIDENCIAS=URL_SOMASEG+"/mobile/getProvidenciasAlarme";
    public static final String URL_SOMASEG_USUARIOS=URL_SOMASEG+"/mobile/getUsuariosSContaSomaseg";
    public static final String URL_SOMASEG_FOTOS=URL_SOMASEG+"/mobile/getFotosSContaSomaseg";
    public static final String URL_SOMASEG_ZONAS=URL_SOMASEG+"/mobile/getZonasSContaSomaseg";
    public static final String URL_SOMASEG_CAMERA=URL_SOMASEG+"/mobile/cameraMulti";
    public static final String URL_SOMASEG_DISPARO=URL_SOMASEG+"/mobile/disparo";
    public static final String URL_SOMASEG_PLANO=URL_SOMASEG+"/mobile/plano";
    public static final String URL_SOMASEG_BYPASS=URL_SOMASEG+"/mobile/bypass";
    public static final String URL_SOMASEG_ARMAR_DESARMAR=URL_SOMASEG+"/mobile/armarDesarmar";
    public static final String URL_SOMASEG_BOLETO=URL_SOMASEG+"/mobile/boleto";
    public static final String URL_SOMASEG_PGM=URL_SOMASEG+"/mobile/pgm";
    public static final String URL_SOMASEG_AUTOMACAO=URL_SOMASEG+"/mobile/automacao";
    /**
     * Not every endpoint name carries the URL_SOMASEG_ prefix: URL_CONSULTAR_VERSAO_APP,
     * URL_TROCAR_SENHA, URL_VALIDAR_SENHA and URL_GET_ACCOUNTS still share the same base. To find
     * every endpoint, look for fields built from URL_SOMASEG rather than for the name prefix.
     */
    public static final String URL_CONSULTAR_VERSAO_APP=URL_SOMASEG+"/mobile/consultaVersaoApp";
    public static final String URL_TROCAR_SENHA=URL_SOMASEG+"/mobile/trocarSenhaMobile";
    public static final String URL_VALIDAR_SENHA=URL_SOMASEG+"/mobile/validaSenhaMobile";
    public static final String URL_SOMASEG_PRORROGACAO=URL_SOMASEG+"/mobile/prorrogacao";
    public static final String URL_SOMASEG_ENTRADA_ASSISTIDA=URL_SOMASEG+"/mobile/entradaAssistida";
    public static final String URL_SOMASEG_SAC=URL_SOMASEG+"/mobile/sac";
    public static final String URL_GET_ACCOUNTS=URL_SOMASEG+"/mobile/getAccounts";

    public static final String URL_SOMASEG_COMERCIAL=URL_SOMASEG+"/mobile/comercial";
    public static final String URL_IGNORAR_ALARME=URL_SOMASEG+"/mobile/ignorarTratamento";
    public static final String URL_ACEITAR_ALARME=URL_SOMASEG+"/mobile/aceitarAlarme";
    public static final String URL_AJUSTAR_NOTIFICACAO=URL_SOMASEG+"/mobile/habilitaDesabilitaNotificacao";

    public static final String URL_ATUALIZA_LOCALIZACAO_PANICO=URL_SOMASEG+"/mobile/atualizaLocalizacaoPanico";
    public static final String URL_SOMASEG_GET_ULTIMA_LOCALIZACAO_PANICO=URL_SOMASEG+"/mobile/getUltimaLocalizacaoPanico";
    public static final String URL_GERAR_OS=URL_SOMASEG+"/mobile/gerarOs";
    public static final String URL_SOMASEG_EMERGENCIA=URL_SOMASEG+"/mobile/emergencia";
    public static final String URL_SOMASEG_CODE=URL_SOMASEG+"/mobile/validaCode";
    public static final String URL_SOMASEG_ENTRADA_SEGURA=URL_SOMASEG+"/mobile/entradaSegura";
    public static final String URL_SOMASEG_INSPECAO=URL_SOMASEG+"/mobile/inspecao";

    public static final String URL_SOMASEG_GERA_ALARME=URL_SOMASEG+"/mobile/geraAlarmePanic";
    

    /**
     * Each ACTION_ value is a dotted name under one shared prefix. Most come as SEND_/RECEIVE_
     * pairs whose value repeats the field name after "action.". If these are matched by string
     * comparison, two fields holding equal text cannot be told apart, so a new action needs text
     * not already used in this list.
     */
    public static final String ACTION_RECEIVE_HTTP="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP";
    public static final String ACTION_SEND_HTTP_TOKEN="br.com.tallevel.vicom.portal.action.SEND_HTTP_TOKEN";
    public static final String ACTION_RECEIVE_HTTP_TOKEN="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TOKEN";
    public static final String ACTION_RECEIVE_HTTP_TROCAR_SENHA="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_TROCAR_SENHA";
    public static final String ACTION_SEND_HTTP_TROCAR_SENHA="br.com.tallevel.vicom.portal.action.SEND_HTTP_TROCAR_SENHA";
    public static final String ACTION_RECEIVE_HTTP_GET_ACCOUNTS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ACCOUNTS";
    public static final String ACTION_SEND_HTTP_GET_ACCOUNTS="br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ACCOUNTS";
    public static final String ACTION_RECEIVE_HTTP_INSPECAO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_INSPECAO";
    public static final String ACTION_SEND_HTTP_INSPECAO="br.com.tallevel.vicom.portal.action.SEND_HTTP_INSPECAO";
    /**
     * ACTION_READ_ARMADO_DESARMADO and ACTION_RECEIVE_PUSH have no SEND_ partner. Their values
     * keep the "ACTION_" word after the prefix, so the value cannot be rebuilt from the field name
     * by the rule the other fields follow.
     */
    public static final String ACTION_READ_ARMADO_DESARMADO="br.com.tallevel.vicom.portal.action.ACTION_READ_ARMADO_DESARMADO";
    public static final String ACTION_RECEIVE_PUSH="br.com.tallevel.vicom.portal.action.ACTION_RECEIVE_PUSH";
    /**
     * The value of ACTION_RECEIVE_GPS_POSITION ends in RECEIVE_GPS_HTTP, not in the field's own
     * name. Refer to the field rather than spelling a string from its name.
     */
    public static final String ACTION_GET_GPS_POSITION="br.com.tallevel.vicom.portal.action.GET_GPS_POSITION";
    public static final String ACTION_RECEIVE_GPS_POSITION="br.com.tallevel.vicom.portal.action.RECEIVE_GPS_HTTP";
    public static final String ACTION_RECEIVE_HTTP_PROVIDENCIAS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PROVIDENCIAS";
    public static final String ACTION_SEND_HTTP_PROVIDENCIAS="br.com.tallevel.vicom.portal.action.SEND_HTTP_PROVIDENCIAS";
    /**
     * ACTION_SEND_HTTP and ACTION_RECEIVE_HTTP form the generic pair with no endpoint suffix.
     * Every other pair adds a suffix naming one operation.
     */
    public static final String ACTION_SEND_HTTP="br.com.tallevel.vicom.portal.action.SEND_HTTP";

    public static final String ACTION_RECEIVE_HTTP_LOGIN="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_LOGIN";
    public static final String ACTION_SEND_HTTP_LOGIN="br.com.tallevel.vicom.portal.action.SEND_HTTP_LOGIN";

    public static final String ACTION_RECEIVE_HTTP_REGISTRATION="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_REGISTRATION";
    public static final String ACTION_SEND_HTTP_REGISTRATION="br.com.tallevel.vicom.portal.action.SEND_HTTP_REGISTRATION";

    public static final String ACTION_RECEIVE_HTTP_ARMADO_DESARMADO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMADO_DESARMADO";
    public static final String ACTION_SEND_HTTP_ARMADO_DESARMADO="br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMADO_DESARMADO";

    public static final String ACTION_RECEIVE_HTTP_HISTORICO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_HISTORICO";
    public static final String ACTION_SEND_HTTP_HISTORICO="br.com.tallevel.vicom.portal.action.SEND_HTTP_HISTORICO";

    public static final String ACTION_RECEIVE_HTTP_OS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_OS";
    public static final String ACTION_SEND_HTTP_OS="br.com.tallevel.vicom.portal.action.SEND_HTTP_OS";

    public static final String ACTION_RECEIVE_HTTP_FOTOS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_FOTOS";
    public static final String ACTION_SEND_HTTP_FOTOS="br.com.tallevel.vicom.portal.action.SEND_HTTP_FOTOS";

    public static final String ACTION_RECEIVE_HTTP_USUARIOS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_USUARIOS";
    public static final String ACTION_SEND_HTTP_USUARIOS="br.com.tallevel.vicom.portal.action.SEND_HTTP_USUARIOS";

    public static final String ACTION_RECEIVE_HTTP_ZONAS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ZONAS";
    public static final String ACTION_SEND_HTTP_ZONAS="br.com.tallevel.vicom.portal.action.SEND_HTTP_ZONAS";

    public static final String ACTION_RECEIVE_HTTP_CAMERA="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA";
    public static final String ACTION_SEND_HTTP_CAMERA="br.com.tallevel.vicom.portal.action.SEND_HTTP_CAMERA";

    public static final String ACTION_RECEIVE_HTTP_CAMERA_DISPARO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CAMERA";
    public static final String ACTION_RECEIVE_HTTP_DISPARO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_DISPARO";
    public static final String ACTION_SEND_HTTP_DISPARO="br.com.tallevel.vicom.portal.action.SEND_HTTP_DISPARO";

    public static final String ACTION_RECEIVE_HTTP_VALIDAR_SENHA="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_VALIDAR_SENHA";
    public static final String ACTION_SEND_HTTP_VALIDAR_SENHA="br.com.tallevel.vicom.portal.action.SEND_HTTP_VALIDAR_SENHA";

    public static final String ACTION_RECEIVE_HTTP_PLANO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PLANO";
    public static final String ACTION_SEND_HTTP_PLANO="br.com.tallevel.vicom.portal.action.SEND_HTTP_PLANO";

    public static final String ACTION_RECEIVE_HTTP_BYPASS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_BYPASS";
    public static final String ACTION_SEND_HTTP_BYPASS="br.com.tallevel.vicom.portal.action.SEND_HTTP_BYPASS";

    public static final String ACTION_RECEIVE_HTTP_ARMAR_DESARMAR="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ARMAR_DESARMAR";
    public static final String ACTION_SEND_HTTP_ARMAR_DESARMAR="br.com.tallevel.vicom.portal.action.SEND_HTTP_ARMAR_DESARMAR";

    public static final String ACTION_RECEIVE_HTTP_BOLETO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_BOLETO";
    public static final String ACTION_SEND_HTTP_BOLETO="br.com.tallevel.vicom.portal.action.SEND_HTTP_BOLETO";

    public static final String ACTION_RECEIVE_HTTP_PGM="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PGM";
    public static final String ACTION_SEND_HTTP_PGM="br.com.tallevel.vicom.portal.action.SEND_HTTP_PGM";

    public static final String ACTION_RECEIVE_HTTP_AUTOMACAO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AUTOMACAO";
    public static final String ACTION_SEND_HTTP_AUTOMACAO="br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO";

    public static final String ACTION_RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AUTOMACAO_ARMADO_DESARMADO";
    public static final String ACTION_SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO="br.com.tallevel.vicom.portal.action.SEND_HTTP_AUTOMACAO_ARMADO_DESARMADO";

    public static final String ACTION_RECEIVE_HTTP_CONSULTAR_VERSAO_APP="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CONSULTAR_VERSAO_APP";
    public static final String ACTION_SEND_HTTP_CONSULTAR_VERSAO_APP="br.com.tallevel.vicom.portal.action.SEND_HTTP_CONSULTAR_VERSAO_APP";

    public static final String ACTION_RECEIVE_HTTP_PRORROGACAO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_PRORROGACAO";
    public static final String ACTION_SEND_HTTP_PRORROGACAO="br.com.tallevel.vicom.portal.action.SEND_HTTP_PRORROGACAO";

    /**
     * ACTION_RECEIVE_TEMPO_ENTRADA_SEGURA stands alone, with no SEND_ partner and no HTTP in its
     * value, unlike the surrounding endpoint pairs.
     */
    public static final String ACTION_RECEIVE_TEMPO_ENTRADA_SEGURA="br.com.tallevel.vicom.portal.action.RECEIVE_TEMPO_ENTRADA_SEGURA";

    public static final String ACTION_RECEIVE_HTTP_ENTRADA_ASSISTIDA="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_ASSISTIDA";
    public static final String ACTION_SEND_HTTP_ENTRADA_ASSISTIDA="br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_ASSISTIDA";

    public static final String ACTION_RECEIVE_HTTP_SAC="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_SAC";
    public static final String ACTION_SEND_HTTP_SAC="br.com.tallevel.vicom.portal.action.SEND_HTTP_SAC";

    public static final String ACTION_RECEIVE_HTTP_COMERCIAL="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_COMERCIAL";
    public static final String ACTION_SEND_HTTP_COMERCIAL="br.com.tallevel.vicom.portal.action.SEND_HTTP_COMERCIAL";


    public static final String ACTION_RECEIVE_HTTP_EMERGENCIA="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_EMERGENCIA";
    public static final String ACTION_SEND_HTTP_EMERGENCIA="br.com.tallevel.vicom.portal.action.SEND_HTTP_EMERGENCIA";

    public static final String ACTION_RECEIVE_HTTP_IGNORAR_ALARME="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_IGNORAR_ALARME";
    public static final String ACTION_SEND_HTTP_IGNORAR_ALARME="br.com.tallevel.vicom.portal.action.SEND_HTTP_IGNORAR_ALARME";

    public static final String ACTION_RECEIVE_HTTP_ACEITAR_ALARME="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ACEITAR_ALARME";
    public static final String ACTION_SEND_HTTP_ACEITAR_ALARME="br.com.tallevel.vicom.portal.action.SEND_HTTP_ACEITAR_ALARME";

    public static final String ACTION_RECEIVE_HTTP_AJUSTAR_NOTIFICACAO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_AJUSTAR_NOTIFICACAO";
    public static final String ACTION_SEND_HTTP_AJUSTAR_NOTIFICACAO="br.com.tallevel.vicom.portal.action.SEND_HTTP_AJUSTAR_NOTIFICACAO";

    /**
     * From here the pairs list SEND_ before RECEIVE_. Declaration order has no effect, since every
     * field is an independent constant.
     */
    public static final String ACTION_SEND_HTTP_GERAR_OS="br.com.tallevel.vicom.portal.action.SEND_HTTP_GERAR_OS";
    public static final String ACTION_RECEIVE_HTTP_GERAR_OS="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GERAR_OS";

    public static final String ACTION_SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO="br.com.tallevel.vicom.portal.action.SEND_HTTP_ATUALIZA_LOCALIZACAO_PANICO";
    public static final String ACTION_RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ATUALIZA_LOCALIZACAO_PANICO";

    public static final String ACTION_SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO="br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO";
    public static final String ACTION_RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO ="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO";
    
    public static final String ACTION_SEND_HTTP_CODE="br.com.tallevel.vicom.portal.action.SEND_HTTP_CODE";
    public static final String ACTION_RECEIVE_HTTP_CODE ="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_CODE";

    public static final String ACTION_SEND_HTTP_ENTRADA_SEGURA="br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_SEGURA";
    public static final String ACTION_RECEIVE_HTTP_ENTRADA_SEGURA ="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_SEGURA";

    /**
     * No URL constant in this class carries the ENTRADA_NAOSEGURA name, while most other pairs
     * line up by name with a URL_ field.
     */
    public static final String ACTION_SEND_HTTP_ENTRADA_NAOSEGURA="br.com.tallevel.vicom.portal.action.SEND_HTTP_ENTRADA_NAOSEGURA";
    public static final String ACTION_RECEIVE_HTTP_ENTRADA_NAOSEGURA ="br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ENTRADA_NAOSEGURA";

    

    
    /**
     * ANDROID_CHANNEL_ID is prefixed with this class's own Java package, not with PACKAGE_NAME, so
     * changing PACKAGE_NAME leaves the channel id as it is.
     */
    public static final String ANDROID_CHANNEL_ID = "br.com.tallevel.somaseg.BACKGROUND";
    public static final String ANDROID_CHANNEL_NAME = "Atualizar informações em segundo plano";
    public static final String TAG_DEBUG="androidMeuAlarme";


    /**
     * PACKAGE_NAME is the same dotted text that, followed by ".action.", opens every ACTION_
     * value. Those values are written out as literals rather than built from this field, so
     * editing it does not move them.
     */
    public static final String PACKAGE_NAME = "br.com.tallevel.vicom.portal";

    public static final String APP_NAME = "Vicom";

    /**
     * GPS_PERMISSION is the only int in the class. As a compile-time constant it is inlined like
     * the strings, so code compared against it keeps the old number until recompiled.
     */
    public static final int GPS_PERMISSION = 101;

}
