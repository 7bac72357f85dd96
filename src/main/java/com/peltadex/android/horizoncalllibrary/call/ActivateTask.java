/*
 * Sends an activation request built from the registration code and phone number, then turns the
 * JSON reply into stored settings. buildRequestBody produces the request, and parseArray passes
 * each reply object to parseObject. parseObject then either calls provision with server values,
 * provisions locally with defaults when shrinkWrapped is set, or shows the server's message.
 * provision writes node addresses, credentials and defaults to SettingsStore and starts document
 * submission or push registration. onResult then saves the country and area code or shows an error
 * dialog.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateTask extends AbstractRestTask {
	private final String logTag = ActivateTask.class.getName();
	/**
	 * Static, so every instance shares the last server message; parseObject overwrites it, and
	 * onResult shows it for any failure code other than -2.
	 */
	protected static String lastMessage = StringResources.activationMessage;
	protected static final String activatePage = Session.getContext().getResources().getString(StringResourceIds.activate_page);
	protected static final boolean registerWithDocumentNumber = Session.getContext().getResources().getBoolean(PreferenceResources.Preference_Register_With_Document_Number);
	protected String registrationCode;
	protected String phoneSuffix;
	protected String countryCode;
	
	public ActivateTask(Activity activity, String registrationCode, String countryCode, String phoneSuffix) {
		super(activity, activatePage, "", true);
		this.registrationCode = registrationCode;
		this.countryCode = countryCode;
		this.phoneSuffix = phoneSuffix;
	}

	/**
	 * Runs PinVerifyTask on a one-thread executor and blocks on future.get until it finishes;
	 * calling shutdown right after submit still lets the queued task run. Only the exact reply
	 * "Valid" returns true. An execution error or an interrupt leaves response as "" and so yields
	 * false, and the interrupt flag is restored for the caller.
	 */
	private boolean isPinValid(String code, long phoneNumber) {
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		PinVerifyTask verifyTask = new PinVerifyTask(this, phoneNumber, code);
		
		Future<String> future = service.submit(verifyTask);
		service.shutdown();
		
		String response = "";
		try {
			response = future.get();
		} catch (ExecutionException e) {
			Session.logError(logTag, "Exception executing DbAdmin request. ", e);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();			
		}

		if (response.equals("Valid")) {
			return true;
		} else {
			return false;
		}
	}
	
	private static Random random =  new Random();
	
	/**
	 * Hands the request to DocumentSubmitTask on its own executor and returns without waiting for
	 * or checking its result, so every call returns true.
	 */
	private boolean submitDocumentId(String documentId) {
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		DocumentSubmitTask submitTask = new DocumentSubmitTask(this, documentId);
		service.submit(submitTask);
		service.shutdown();
		return true;
	}
	
	/**
	 * Builds "A" followed by nine random decimal digits; for example, draws 0,4,2,9,1,7,3,8,5 give
	 * "A042917385".
	 */
	private String generateTerminalId() {
		StringBuilder builder = new StringBuilder(9);
		for (int i = 0; i < 9; i++)
	        builder.append((char) ('0' + random.nextInt(10)));
			
		return "A" + builder.toString();
	}
	
	/**
	 * Returns 200 once all settings are written, or -2 when a NumberFormatException or other
	 * IllegalArgumentException escapes; settings written before the exception stay written.
	 */
	protected int provision(long nodeId, int deviceId, long userExt, long userPIN, int creditBalance, String terminalId, long billingId, long terminalPIN1, long terminalPIN2, long terminalPIN3, int basePort, String gpsLatitude, String gpsLongitude, boolean globalPhoneCredit, long phoneNumber) {
		int status;
		
		try {
			
			CallRouter.primaryHost = HostResolver.nodeAddress(nodeId);
			CallRouter.failoverHost = HostResolver.failoverAddress(nodeId);


			SettingsStore.setLong(Setting.NodeID, nodeId);
			SettingsStore.setInt(Setting.DeviceID, deviceId);
			SettingsStore.setLong(Setting.UserExt, userExt);
			SettingsStore.setLong(Setting.UserPIN, userPIN);
			SettingsStore.setString(Setting.TerminalID, terminalId);
			SettingsStore.setLong(Setting.BillingID, billingId);
			SettingsStore.setLong(Setting.TerminalPin1, terminalPIN1);
			SettingsStore.setLong(Setting.TerminalPin2, terminalPIN2);
			SettingsStore.setLong(Setting.TerminalPin3, terminalPIN3);
			SettingsStore.getBooleanByKey(Setting.IsV2);
			SettingsStore.setBooleanByKey(Setting.IsV2, true);
			
			SettingsStore.setLong(Setting.UserCID, 0L);
			SettingsStore.setString(Setting.UserDIDList, "");
			SettingsStore.setBooleanByKey(Setting.CaptureSMS, true);
			SettingsStore.setBooleanByKey(Setting.SendTypingAndSeen, true);
			SettingsStore.setBooleanByKey(Setting.SendTypingAndSeenSet, true);
			SettingsStore.setInt(Setting.RejoinPause, 2);
			SettingsStore.setInt(Setting.SendReceivedDelta, 60000);
			SettingsStore.setBooleanByKey(Setting.UsesGlobalPhoneCredit, globalPhoneCredit);
			SettingsStore.setLong(Setting.PhoneNumber, phoneNumber);
			
			/** Set the server addresses **/
			SettingsStore.setString(Setting.ServerIP, CallRouter.primaryHost);
			SettingsStore.setString(Setting.ServerIPFailover, CallRouter.failoverHost);

			/** Set the node base port **/
			if (basePort > 0) {
				try {
					SettingsStore.setInt(Setting.BasePort, basePort);
				} catch (NumberFormatException nfe) {
					Session.logError(logTag, "Base Port was not an integer", nfe);
					SettingsStore.setInt(Setting.BasePort, 3000);
				}
			} else {
				// Zero or negative ports fall back to 3010, the same port that the shrinkWrapped
				// path in parseObject passes directly.
				SettingsStore.setInt(Setting.BasePort, 3010);
			}
				
			/** Set the GPS location **/
				
			if (gpsLatitude != null) {
				// A null coordinate leaves the stored value untouched, while text that is not a
				// float, such as "n/a", stores 0.0.
				try {
					float lat = Float.parseFloat(gpsLatitude);
					SettingsStore.setFloat(Setting.GPSLatitude, lat);
				} catch (NumberFormatException nfe) {
					SettingsStore.setFloat(Setting.GPSLatitude, 0.0f);
				}
			}
				
			if (gpsLongitude != null) {
				try {
					float lng = Float.parseFloat(gpsLongitude);
					SettingsStore.setFloat(Setting.GPSLongitude, lng);
				} catch (NumberFormatException nfe) {
					SettingsStore.setFloat(Setting.GPSLongitude, 0.0f);
				}
			}
			
			// Both branches register for push with type Activation: the else branch does it here,
			// and DocumentSubmitTask does it after its request on a background thread.
			if (registerWithDocumentNumber) {
				String documentId = SettingsStore.getString(Setting.DocumentNumber);
				submitDocumentId(documentId);
			} else {
				PushRegistrationTask.setRegistrationType(ClientEvent.Activation);
				MainActivity.registerForPush();
			}
			
			/** Mark configuration complete **/
			if (shrinkWrapped == false) {
				// Under shrinkWrapped, configuration is marked by parseObject instead, and only
				// after the PIN check passes.
				markConfigured();
			}
			
			status = 200;
		} catch (NumberFormatException nfe) {
			Session.logDebug(logTag, "Invalid parameter format. Auto-provision failed.");
			status = -2;
		} catch (IllegalArgumentException iae) {
			status = -2;
		}

		return status;
	}

	@Override
	protected int parseArray(JSONArray responses) throws JSONException {
		// Each reply object is parsed, but their individual codes are discarded, and 200 is
		// returned even if one of them failed.
		for (int i=0; i<responses.length(); i++) {
			parseObject(responses.getJSONObject(i));
		}

		return 200;
	}

	@Override
	protected int parseObject(JSONObject response) throws JSONException {
		int responseCode;
		String resultCode = "";
		// Under shrinkWrapped, Result is never read, so resultCode stays "" and the success branch
		// cannot be taken; control goes to the local-provisioning branch.
		if (shrinkWrapped == false) {
			resultCode = (String) response.get("Result");
			try {
				// A missing Message is only logged, which leaves the previous lastMessage in
				// place.
				lastMessage = (String) response.get("Message");
			} catch (Exception e) {
				Session.logError(logTag, "Null message", e);
			}
		}
		long phoneNumber = 0L;
		if (resultCode.equalsIgnoreCase("Success")) {
			long userExt = response.getLong("Cli");
			long pin = response.getLong("Pin");
			int creditBalance = response.getInt("CreditBalance");
			String terminalId = response.getString("TerminalId");
			long billingId = response.getLong("BillingId");
			long pin1 = response.getLong("SecKey1");
			long pin2 = response.getLong("SecKey2");
			long pin3 = response.getLong("SecKey3");
			int nodeId = response.getInt("NodeId");
			int deviceId = response.getInt("DeviceId");
			
			String latitude = response.getString("CordX");
			String longitude = response.getString("CordY");
			boolean globalPhoneCredit = response.getBoolean("GPC");
			int basePort = response.getInt("NodeBasePort");
			
			phoneNumber = response.getLong("PhoneNumber");

			// The status that provision returns is ignored; this path returns 200 below.
			this.provision(nodeId, deviceId, userExt, pin, creditBalance, terminalId, billingId, pin1, pin2, pin3, basePort, latitude, longitude, globalPhoneCredit, phoneNumber);
		} else if (shrinkWrapped) {
			// Provision with the stored phone number and a generated terminal id
			try {
				// If reading PhoneNumber as a string raises ClassCastException, it is read again
				// as a long; text that won't parse gives 0.
				phoneNumber = Long.valueOf(SettingsStore.getString(Setting.PhoneNumber));
			} catch (NumberFormatException nfe) {
				Session.logDebug(logTag, "Invalid long for JSON param");
				phoneNumber = 0L;
			} catch (ClassCastException cce) {	
				try {
					phoneNumber = SettingsStore.getLong(Setting.PhoneNumber);
				} catch (NumberFormatException nfe) {
					Session.logDebug(logTag, "Invalid long for JSON param (getLong)");
					phoneNumber = 0L;
				}
			}
			// Local provisioning uses node 1, port 3010 and zero coordinates, and passes the
			// stored phone number as both extension and phone number.
			this.provision(1, 0, phoneNumber, 0L, 0, this.generateTerminalId(), 0L, 0L, 0L, 0L, 3010, "0.0", "0.0", false, phoneNumber);
		} else {
			// A null message returns -2 so the generic failure text is shown. Otherwise the
			// server's message is shown and -1 is returned.
			if (lastMessage == null) {
				return -2;
			}
			showMessage(lastMessage);
			return -1;
		}
		
		if (shrinkWrapped == false) {
			responseCode = 200;
		} else {
			// This call blocks on the PIN check. A "Valid" reply marks the device configured and
			// returns 200; any other reply returns -2, which shows the generic error.
			if (this.isPinValid(this.registrationCode, phoneNumber)) {
				markConfigured();
				responseCode = 200;
			} else {
				responseCode = -2;
			}
		}
		
		return responseCode;
	}
	
	protected void onConfigured() {
		
	}
	
	protected void markConfigured() {
		SettingsStore.setBooleanByKey(Setting.AlreadyConfigured, true);
		onConfigured();
	}
	
	@Override
	protected void onResult(Integer status) {
		super.onResult(status);

		if (status == 200) {
			if (StringUtils.isNotEmpty(countryCode) && StringUtils.isNotEmpty(phoneSuffix)) {
				// The country code is stored only when both parts are non-empty. For code 1, the
				// first three digits of the suffix become the area code; for example, "1" and
				// "5550100123" store 1 and 555.
				int ccode = Integer.parseInt(countryCode);
				SettingsStore.setInt(Setting.CountryCode, ccode);
				
				// Country code 1: the area code is the first three digits of the number
				if (ccode == 1) {
					int areaCode = Integer.parseInt(phoneSuffix.substring(0, 3));
					SettingsStore.setInt(Setting.AreaCode, areaCode);
				}
			}
			
			if (shrinkWrapped == false) {
				// The follow-up contact and group tasks start only for activations without
				// shrinkWrapped, and they use MainActivity.instance rather than this task's
				// activity.
				new ContactChecker(MainActivity.instance, false, false).executeTask((Object[]) new String[0]);
				new GroupMembershipTask(MainActivity.instance, false).executeTask((Object[]) new String[0]);
			}
		} else if (status == -2) {
			// The dialog is skipped when the activity is null or finishing.
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK dialog = new AlertDialogOK(activity, "", unknownErrorText);
				dialog.show();
			}
		} else {
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK dialog = new AlertDialogOK(activity, "", lastMessage);
				dialog.show();
			}
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException {

		JSONObject params = new JSONObject();

		int downloadToken = SettingsStore.getInt(Setting.DownloadToken);

		String deviceInfo = NodeMessage.getDeviceInfo();

		// The number sent joins the country code and the suffix; for example, "44" and
		// "7700900123" give 447700900123. Input that won't parse, including a null part
		// concatenated as "null", is sent as "0".
		String phoneDigits = countryCode + phoneSuffix;
		long phoneNumber = 0;
		try {
			phoneNumber = Long.valueOf(phoneDigits);
		} catch (NumberFormatException nfe) {
			Session.logDebug(logTag, "Invalid long for JSON param");
		}

		params.put("RegistrationCode", String.valueOf(registrationCode));
		params.put("PhoneNumber", String.valueOf(phoneNumber));

		params.put("DownloadToken", downloadToken);

		params.put("TerminalType", 0);

		params.put("DeviceInfo", deviceInfo);

		params.put("BrandName", Session.brandName);

		JSONArray values = new JSONArray();
		values.put(params);

		return values;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Integer) result);
	}
}
