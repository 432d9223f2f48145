/*
 * Shows an incoming alarm push and lets the user accept it, ignore it, open a service order (OS)
 * for it, or look up a panic contact's location. onCreate picks the title, the details and the
 * accept button's behaviour from tipoAlarme, and sets geraOs and motivoOs for the fault types. It
 * then registers one HttpReceiver for four reply actions. Aceitar and Ignorar route to a Cria*
 * method, which starts HttpService with an action naming the request; the receiver reads the JSON
 * "message" of each reply and then navigates, toasts or stores server data. onResume moves the
 * user away when the alarm is already accepted or no alarm is stored.
 */
package br.com.tallevel.somaseg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Inherited fields such as tipoAlarme, nomeConta, idMsg, token and appPreferences are read here
 * but filled elsewhere; this class only consumes them.
 */
public class AceiteAlarmeActivity extends BaseAlarmeActivity {
	private View buttonAceitar;
	private View buttonIgnorar;
	private TextView nomeAlarme;
	private TextView detalhesAlarme;
	public HttpReceiver mHttpReceiver;
	private ProgressDialog progressDialog;
	/**
	 * True only for BATERIABAIXA, AC and FALHACOMUNICACAO. It switches Aceitar to the OS request
	 * and Ignorar to a server-side ignore instead of a local one.
	 */
	private boolean geraOs = false;
	/**
	 * Coordinates are kept as text and parsed with getDouble, so the empty default counts as 0,
	 * which Localizacao treats as having no position.
	 */
	private String latitudeCliente = "";
	private String longitudeCliente = "";
	/**
	 * Starts as the account line; the partition or the estimated address is appended, and the
	 * location reply rebuilds it from scratch.
	 */
	private String infoConta = "";
	/**
	 * Stays null unless geraOs is set; it is sent to the server as the "motivo" extra.
	 */
	private String motivoOs;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_aceite_alarme;
	}

	/**
	 * Ignores every option value passed in; nothing on this screen reacts to it.
	 */
	@Override
	protected void AcaoModal(int opcao){
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonAceitar = findViewById(R.id.button_aceitar);
		buttonIgnorar = findViewById(R.id.button_ignorar);
		nomeAlarme = findViewById(R.id.nome_alarme);
		detalhesAlarme = findViewById(R.id.detalhes_alarme);
		// One dialog is shared by all four requests. CriaServiceHttpDados changes its message and
		// nothing sets it back.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Enviando informação");
		progressDialog.setCanceledOnTouchOutside(false);

		infoConta = "Conta: " + nomeConta + "\n";

		// Each tipoAlarme value selects the title and details. Only the three fault branches
		// change geraOs, and only the panic branch changes the button's click handling.
		if(tipoAlarme.equals("NARM")){
			nomeAlarme.setText("Alarme não ativado");
			// The partition is appended only when it is neither "-1" nor empty. For example,
			// noParticao "2" with nomeParticao "Frente" gives "Conta: X\nPartição: 2 Frente".
			if (!noParticao.equals("-1") && !noParticao.isEmpty()) {
				infoConta += "Partição: " + noParticao + " " + nomeParticao;
			}
			detalhesAlarme.setText(infoConta);
		} else if(tipoAlarme.equals("DESARMADOFORAHORA")){
			nomeAlarme.setText("Desarmado fora de hora");
			detalhesAlarme.setText(infoConta);
		} else if(tipoAlarme.equals("ARMADOFORAHORA")){
			nomeAlarme.setText("Armado fora de hora");
			detalhesAlarme.setText(infoConta);
		} else if(tipoAlarme.equals("VIOLACAO")){
			nomeAlarme.setText("Violação");
			detalhesAlarme.setText(infoConta);
		} else if(tipoAlarme.equals("BATERIABAIXA")){
			nomeAlarme.setText("Bateria baixa");
			detalhesAlarme.setText(infoConta);

			//habilita gerar OS
			((Button)buttonAceitar).setText("Abrir OS");
			// Setting this here decides the path Aceitar and Ignorar take later, so the flag and
			// motivoOs must be set together.
			geraOs = true;
			motivoOs = "BATERIA BAIXA";

		} else if(tipoAlarme.equals("AC")){
			nomeAlarme.setText("Falha de energia elétrica");
			detalhesAlarme.setText(infoConta);

			//habilita gerar OS
			((Button)buttonAceitar).setText("Abrir OS");
			geraOs = true;
			motivoOs = "FALHA ENERGIA ELÉTRICA";
		} else if(tipoAlarme.equals("FALHACOMUNICACAO")){
			nomeAlarme.setText("Sem comunicação com a central");
			detalhesAlarme.setText(infoConta);

			//habilita gerar OS
			((Button)buttonAceitar).setText("Abrir OS");
			geraOs = true;
			motivoOs = "FALHA COMUNICAÇÃO";
		} else if(tipoAlarme.equals("PANICOFORABASE")){
			// setOnClickListener replaces whatever click handling the button had, so in this mode
			// the button fetches the latest location instead of calling Aceitar. geraOs stays
			// false, so Ignorar only clears local alarm data.
			geraOs = false;
			getDadosPushPanico();
			((Button)buttonAceitar).setText("Localização");
			((Button)buttonAceitar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//obtém a última informação (via servidor) para o alarme de pânico
					CriaServiceHttpDados();
				}
			});
		} else {
			// An unrecognised type still sends a plain accept through CriaServiceHttp when the
			// user presses accept.
			nomeAlarme.setText("Alarme não identificado");
			detalhesAlarme.setText("Nenhum detalhe informado.");
		}

		// The null check keeps registration to once per instance. One receiver serves all four
		// actions, and the single unregister in onDestroy removes it from every filter.
		if (mHttpReceiver == null) {
			mHttpReceiver = new HttpReceiver();

			//aceitar alarme
			IntentFilter intentFilter = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ACEITAR_ALARME");
			LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, intentFilter);

			//ignorar alarme
			IntentFilter intentFilterFalha = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_IGNORAR_ALARME");
			LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, intentFilterFalha);

			//gerar OS
			IntentFilter intentFilterOS = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GERAR_OS");
			LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, intentFilterOS);

			//última localizacao pânico
			IntentFilter intentFilterUltimaLocalizacao = new IntentFilter("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO");
			LocalBroadcastManager.getInstance(this).registerReceiver(mHttpReceiver, intentFilterUltimaLocalizacao);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once accepted, NARM goes to TratamentoActivity and the three disparo types go to
		// DisparoActivity; any other type stays on this screen. The flags clear the task, so back
		// navigation cannot return here.
		if (alarmeAceito == 1) {
			if(tipoAlarme.equals("NARM")){
				Intent intent = new Intent(getApplicationContext(), TratamentoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if(tipoAlarme.equals("VIOLACAO")
					|| tipoAlarme.equals("DESARMADOFORAHORA")
					|| tipoAlarme.equals("ARMADOFORAHORA")){
				Intent intent = new Intent(getApplicationContext(), DisparoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else {
			// When not accepted, a missing "alarme" preference or a stored 0 both mean no active
			// alarm, and the user is sent to MainActivity.
			int alarmeAtivado = 0;
			if (appPreferences.contains("alarme")) {
				alarmeAtivado = appPreferences.getInt("alarme", 0);
			}
			if (alarmeAtivado == 0) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHttpReceiver != null) {
			// An IllegalStateException from the unregister is only logged, and mHttpReceiver then
			// keeps its reference.
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mHttpReceiver);
				mHttpReceiver = null;
			} catch (IllegalStateException e) {
				System.out.println("Não foi possível unregistrar httpreceiver");
			}
		}
	}

	/**
	 * The dialog is shown before the request is built. The reply handler for the chosen action
	 * hides it.
	 */
	public void Aceitar(View view){
		progressDialog.show();
		if (!geraOs){
			CriaServiceHttp();
		} else {
			CriaServiceHttpOS();
		}
	}

	public void Ignorar(View view){
		// For the OS types the ignore must reach the server, and the result arrives through
		// HttpReceiver. Otherwise the alarm is cleared locally and the user goes straight to
		// MainActivity.
		if (geraOs) {
			//Enviar ao servidor o pedido de ignorar o alarme
			progressDialog.show();
			CriaServiceHttpIgnorar();
		} else {
			ApagarInfoAlarme();
			//voltar para a tela principal
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens a geo URI built from the current coordinate strings. For example, latitude "-23.5" and
	 * longitude "-46.6" give "geo:-23.5,-46.6?q=-23.5,-46.6" followed by the encoded label.
	 */
	public void Localizacao(){
		//verifica se a conta contem posicao
		if (getDouble(latitudeCliente) == 0 || getDouble(longitudeCliente) == 0){
			ShowToastMessage("O Cliente não possui latitude / longitude informada!");
			return;
		}

		Uri googleMapsIntentUri =
				Uri.parse("geo:"
						+ latitudeCliente + ","
						+ longitudeCliente + "?q="
						+ latitudeCliente + ","
						+ longitudeCliente + Uri.encode("(Localização estimada)"));

		Intent intent = new Intent(Intent.ACTION_VIEW, googleMapsIntentUri);
		// setPackage limits the intent to that maps app, so resolveActivity returns null when the
		// app is not installed, and the user is asked to install it.
		intent.setPackage("com.google.android.apps.maps");
		if (intent.resolveActivity(getPackageManager()) == null) {
			ShowToastMessage("Instale o aplicativo Google Maps");
		} else {
			startActivity(intent);
		}
	}
	
	/**
	 * Fills the panic screen from push data stored in preferences. The title is replaced only if a
	 * message was stored. The address is appended only when all five address keys exist, and the
	 * coordinates are taken only when both keys exist.
	 */
	public void getDadosPushPanico(){
		try {
			if (appPreferences.contains("push_mensagem")){
				nomeAlarme.setText(appPreferences.getString("push_mensagem", "Contato em pânico fora da base"));
			}
			if (appPreferences.contains("push_ruaEstimadaPanico") &&
					appPreferences.contains("push_numeroEstimadoPanico") &&
					appPreferences.contains("push_bairroEstimadoPanico") &&
					appPreferences.contains("push_cidadeEstimadaPanico") &&
					appPreferences.contains("push_estadoEstimadoPanico")){
				infoConta += "Endereço ESTIMADO: \n";
				infoConta += "\r\rRua: " + appPreferences.getString("push_ruaEstimadaPanico", "") + "\n";
				infoConta += "\r\rNúmero: " + appPreferences.getString("push_numeroEstimadoPanico", "") + "\n";
				infoConta += "\r\rBairro: " + appPreferences.getString("push_bairroEstimadoPanico", "") + "\n";
				infoConta += "\r\rCidade: " + appPreferences.getString("push_cidadeEstimadaPanico", "") + "\n";
				infoConta += "\r\rEstado: " + appPreferences.getString("push_estadoEstimadoPanico", "") + "\n";
			}
			// This runs even when no address was stored, so the details show at least the account
			// line set in onCreate.
			detalhesAlarme.setText(infoConta);

			//obtém as últimas coordenadas enviadas
			if (appPreferences.contains("push_latitudePanico") && appPreferences.contains("push_longitudePanico")){
				latitudeCliente = appPreferences.getString("push_latitudePanico", "");
				longitudeCliente = appPreferences.getString("push_longitudePanico", "");
			}
		} catch (Exception e){
			ShowToastMessage("Falha ao buscar dados da push");
			System.out.println("Falha ao buscar dados da push");
			System.out.println(e);
		}
	}

	/**
	 * Sends the accept request with the company, message, account and token identifiers.
	 * HttpReceiver handles the RECEIVE_HTTP_ACEITAR_ALARME broadcast. When offline, only a toast
	 * is shown.
	 */
	private void CriaServiceHttp(){
		if(isOnline()){
			Intent intent = new Intent(getApplicationContext(), HttpService.class);
			intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_ACEITAR_ALARME");
			intent.putExtra("Url", Constants.URL_ACEITAR_ALARME);
			intent.putExtra("Host", "10.0.0.151");
			intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
			intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
			intent.putExtra("idEmpresa", idEmpresaPush);
			intent.putExtra("idMsg", idMsg);
			intent.putExtra("idConta", idContaPush);
			intent.putExtra("token", token);
			getApplicationContext().startService(intent);
		} else {
			ShowToastMessage("Sem internet disponível no momento");
		}
	}

	/**
	 * Same request shape as the accept, with the OS URL and action plus motivoOs as "motivo".
	 * HttpReceiver handles RECEIVE_HTTP_GERAR_OS.
	 */
	private void CriaServiceHttpOS(){
		if(isOnline()){
			Intent intent = new Intent(getApplicationContext(), HttpService.class);
			intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_GERAR_OS");
			intent.putExtra("Url", Constants.URL_GERAR_OS);
			intent.putExtra("Host", "10.0.0.151");
			intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
			intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
			intent.putExtra("idEmpresa", idEmpresaPush);
			intent.putExtra("idMsg", idMsg);
			intent.putExtra("idConta", idContaPush);
			intent.putExtra("token", token);
			intent.putExtra("motivo", motivoOs);
			getApplicationContext().startService(intent);
		} else {
			ShowToastMessage("Sem internet disponível no momento");
		}
	}

	/**
	 * Same extras as the accept, sent to the ignore URL and action; the reply is handled under
	 * RECEIVE_HTTP_IGNORAR_ALARME.
	 */
	private void CriaServiceHttpIgnorar(){
		if(isOnline()){
			Intent intent = new Intent(getApplicationContext(), HttpService.class);
			intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_IGNORAR_ALARME");
			intent.putExtra("Url", Constants.URL_IGNORAR_ALARME);
			intent.putExtra("Host", "10.0.0.151");
			intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
			intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
			intent.putExtra("idEmpresa", idEmpresaPush);
			intent.putExtra("idMsg", idMsg);
			intent.putExtra("idConta", idContaPush);
			intent.putExtra("token", token);
			getApplicationContext().startService(intent);
		} else {
			ShowToastMessage("Sem internet disponível no momento");
		}
	}

	/**
	 * Sends only the company and message identifiers and does not consult isOnline. It changes the
	 * shared dialog text before showing it.
	 */
	private void CriaServiceHttpDados(){
		progressDialog.setMessage("Obtendo última localização do contato");
		progressDialog.show();
		Intent intent = new Intent(getApplicationContext(), HttpService.class);
		intent.setAction("br.com.tallevel.vicom.portal.action.SEND_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO");
		intent.putExtra("Url", Constants.URL_SOMASEG_GET_ULTIMA_LOCALIZACAO_PANICO);
		intent.putExtra("Host", "10.0.0.151");
		intent.putExtra("DbUsername", "vS0vQB0Ia/AYFw+XT68BMA==");
		intent.putExtra("DbPassword", "dEkPOXBji0QRP950QBNN3s==");
		intent.putExtra("idEmpresa", idEmpresaPush);
		intent.putExtra("idMsg", idMsg);
		getApplicationContext().startService(intent);
	}

	//Receiver para http
	private class HttpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();

			//Ação aceitar
			if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_ACEITAR_ALARME".equals(action)) {
				// The dialog is closed before parsing, so it goes away whatever the outcome.
				progressDialog.hide();
				progressDialog.dismiss();
				String ret = intent.getStringExtra("HttpResult");
				if (ret != null && !ret.isEmpty()) {
					try {
						JSONObject json = new JSONObject(ret);
						// getString throws when "message" is missing, and that lands in the catch
						// below along with malformed JSON.
						String message = json.getString("message");

						if (message.equals("OK")) {
							//permite tratamento
							appPreferences.put("alarmeAceito", 1);
							if(tipoAlarme.equals("NARM")){
								//mudar para tela de tratamento
								Intent it = new Intent(getApplicationContext(), TratamentoActivity.class);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(it);
								finish();
							} else if(tipoAlarme.equals("VIOLACAO")
									|| tipoAlarme.equals("DESARMADOFORAHORA")
									|| tipoAlarme.equals("ARMADOFORAHORA")){
								//Disparo activitiy
								Intent it = new Intent(getApplicationContext(), DisparoActivity.class);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(it);
								finish();
							}

						} else if (message.equals("IGNORAR")) {
							ShowToastMessage("Alarme já está em tratamento por outro usuário");
							ApagarInfoAlarme();
							//voltar para a tela principal
							Intent it = new Intent(getApplicationContext(), MainActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						} else if (message.equals("REDIRECT")) {
							// The server data in the reply is passed to Utils.salvarDadosServidor,
							// and the user is asked to retry. The screen stays open.
							Utils.salvarDadosServidor(getApplicationContext(), json);
							ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
						} else if (message.equals("MIGRANDO")) {
							// Shows the server's "motivo" when present, else a fixed
							// unavailability text. The screen stays open.
							String mensagemMotivo;
							if(json.has("motivo")){
								mensagemMotivo = json.getString("motivo");
							} else {
								mensagemMotivo = "No momento seu acesso está indisponível";
							}
							ShowToastMessage(mensagemMotivo);
							System.out.println(mensagemMotivo);
						} else {
							ShowToastMessage("Erro ao enviar informações");
						}

					} catch (final Exception e) {
						e.printStackTrace();
						ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
						System.out.println(e.getMessage());
					}
				} else {
					ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
				}

			//Ação ignorar
			} else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_IGNORAR_ALARME".equals(action)) {
				progressDialog.hide();
				progressDialog.dismiss();
				String ret = intent.getStringExtra("HttpResult");
				if (ret != null && !ret.isEmpty()) {
					try {
						JSONObject json = new JSONObject(ret);
						String message = json.getString("message");

						// A confirmed ignore clears the local alarm data and returns to
						// MainActivity, the same way the IGNORAR reply does.
						if (message.equals("OK")) {
							ShowToastMessage("Alarme ignorado com sucesso");
							ApagarInfoAlarme();
							//voltar para a tela principal
							Intent it = new Intent(getApplicationContext(), MainActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						} else if (message.equals("IGNORAR")) {
							ShowToastMessage("Alarme já está em tratamento por outro usuário");
							ApagarInfoAlarme();
							//voltar para a tela principal
							Intent it = new Intent(getApplicationContext(), MainActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						} else if (message.equals("REDIRECT")) {
							Utils.salvarDadosServidor(getApplicationContext(), json);
							ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
						} else if (message.equals("MIGRANDO")) {
							String mensagemMotivo;
							if(json.has("motivo")){
								mensagemMotivo = json.getString("motivo");
							} else {
								mensagemMotivo = "No momento seu acesso está indisponível";
							}
							ShowToastMessage(mensagemMotivo);
							System.out.println(mensagemMotivo);
						} else {
							ShowToastMessage("Erro ao enviar informações");
						}

					} catch (final Exception e) {
						e.printStackTrace();
						ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
						System.out.println(e.getMessage());
					}
				} else {
					ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
				}

			//Ação gerar OS
			} else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GERAR_OS".equals(action)) {
				progressDialog.hide();
				progressDialog.dismiss();
				String ret = intent.getStringExtra("HttpResult");
				if (ret != null && !ret.isEmpty()) {
					try {
						JSONObject json = new JSONObject(ret);
						String message = json.getString("message");

						// A confirmed OS request clears the alarm and returns to MainActivity; the
						// alarm is not marked as accepted.
						if (message.equals("OK")) {
							ShowToastMessage("Pedido de Ordem de Serviço encaminhado com sucesso.");
							ApagarInfoAlarme();
							//voltar para a tela principal
							Intent it = new Intent(getApplicationContext(), MainActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						} else if (message.equals("IGNORAR")) {
							ShowToastMessage("Alarme já está em tratamento por outro usuário");
							ApagarInfoAlarme();
							//voltar para a tela principal
							Intent it = new Intent(getApplicationContext(), MainActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						} else if (message.equals("REDIRECT")) {
							Utils.salvarDadosServidor(getApplicationContext(), json);
							ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
						} else if (message.equals("MIGRANDO")) {
							String mensagemMotivo;
							if(json.has("motivo")){
								mensagemMotivo = json.getString("motivo");
							} else {
								mensagemMotivo = "No momento seu acesso está indisponível";
							}
							ShowToastMessage(mensagemMotivo);
							System.out.println(mensagemMotivo);
						} else {
							ShowToastMessage("Erro ao enviar informações");
						}

					} catch (final Exception e) {
						e.printStackTrace();
						ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
						System.out.println(e.getMessage());
					}
				} else {
					ShowToastMessage("Erro ao recuperar informações, por favor tente novamente");
				}

			//Ação obtem dados do contato (última localização)
			} else if ("br.com.tallevel.vicom.portal.action.RECEIVE_HTTP_GET_ULTIMA_LOCALIZACAO_PANICO".equals(action)) {
				// The dialog is only hidden here, not dismissed. Whatever the outcome, including
				// errors, this branch ends by calling Localizacao with whatever coordinates it
				// holds.
				if(progressDialog.isShowing()){
					progressDialog.hide();
				}
				String ret = intent.getStringExtra("HttpResult");
				if (ret != null && !ret.isEmpty()) {
					try {
						JSONObject json = new JSONObject(ret);
						String message = json.getString("message");

						if (message.equals("OK")) {
							// A stored coordinate is replaced when it is zero or unparseable, or
							// when the server's value is non-zero. For example, stored "-23.5"
							// with server "0" keeps -23.5, while stored "" with server "0" becomes
							// "0", which Localizacao still rejects.
							if (getDouble(latitudeCliente) == 0 || getDouble(json.getString("latitude")) != 0){
								latitudeCliente = json.getString("latitude");
							}
							if (getDouble(longitudeCliente) == 0 || getDouble(json.getString("longitude")) != 0){
								longitudeCliente = json.getString("longitude");
							}
							// The address is rebuilt only when the server sent a non-zero
							// coordinate. Rebuilding restarts from the account line, so the
							// earlier address is replaced and not duplicated.
							if (getDouble(json.getString("latitude")) != 0 || getDouble(json.getString("longitude")) != 0) {
								//alterar os dados do endereço estimado
								infoConta = "Conta: " + nomeConta + "\n";
								infoConta += "Endereço ESTIMADO: \n";
								infoConta += "\r\rRua: " + json.getString("ruaEstimada") + "\n";
								infoConta += "\r\rNúmero: " + json.getString("numeroEstimado") + "\n";
								infoConta += "\r\rBairro: " + json.getString("bairroEstimado") + "\n";
								infoConta += "\r\rCidade: " + json.getString("cidadeEstimada") + "\n";
								infoConta += "\r\rEstado: " + json.getString("estadoEstimado") + "\n";
								detalhesAlarme.setText(infoConta);
							}
						} else if (message.equals("REDIRECT")) {
							Utils.salvarDadosServidor(getApplicationContext(), json);
							ShowToastMessage("Falha ao enviar requisição. Por favor, tente novamente!");
						} else if (message.equals("MIGRANDO")) {
							String mensagemMotivo;
							if(json.has("motivo")){
								mensagemMotivo = json.getString("motivo");
							} else {
								mensagemMotivo = "No momento seu acesso está indisponível";
							}
							ShowToastMessage(mensagemMotivo);
							System.out.println(mensagemMotivo);
						} else {
							// Any other message, IGNORAR included, ends up here without clearing
							// the alarm.
							ShowToastMessage("Não foi possível obter uma localização mais recente para este alarme");
						}

					} catch (final Exception e) {
						ShowToastMessage("Erro ao tentar obter uma localização mais recente para este alarme, por favor tente novamente");
						System.out.println(e.getMessage());
					}
				} else {
					ShowToastMessage("Erro ao tentar obter uma localização mais recente para este alarme, por favor tente novamente");
				}

				//abre a localização no mapa
				Localizacao();
			}
		}
	}

	/**
	 * Falls back to 0 for any parse failure, including null or empty text. "abc" gives 0, "-23.5"
	 * gives -23.5, and callers read 0 as "no coordinate".
	 */
	public double getDouble(String valor){
		try {
			return Double.parseDouble(valor);
		} catch (Exception ex){
			return 0;
		}
	}
}
