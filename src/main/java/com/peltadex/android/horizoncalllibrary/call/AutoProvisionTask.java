/*
 * Runs an automatic provisioning request for a country code and phone number, then turns a
 * successful reply into stored settings. buildRequestBody supplies a one-object JSON array, and
 * the reply is read by parseArray and parseObject. On a Success entry, autoProvision writes node,
 * credential and network settings, applies them and finishes setup. onPostExecute hands the
 * integer code to onResult, which stores the country and area code and starts contact and group
 * checks. Codes used: 200 success, -1 server message shown, -2 unknown error.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoProvisionTask extends AbstractRestTask {
	/**
	 * Static, so every instance shares one value: it starts as the default error text and keeps
	 * the Message of the last reply that carried one until another overwrites it.
	 */
	protected static String errorMessage = StringResources.defaultErrorMessage;
	/**
	 * Resolved once, when the class is first loaded, so MainActivity.getInstance() must already
	 * return a live instance by then.
	 */
	protected static final String migrationTitle = MainActivity.getInstance().getResources().getString(StringResourceIds.migration_page);
	private final String logTag = AutoProvisionTask.class.getName();
	protected String countryCode;
	protected String phoneNumber;
	
	/**
	 * Both strings are kept as given: buildRequestBody parses phoneNumber to a long, and onResult
	 * parses both only after a 200 result.
	 */
	public AutoProvisionTask(Activity activity, String countryCode, String phoneNumber){
		super(activity, migrationTitle, "", true);
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}
	
	/**
	 * Returns 200 only when every step through finishSetup runs without a NumberFormatException or
	 * other IllegalArgumentException; otherwise the initial -2 stays.
	 */
	protected int autoProvision(long nodeId, 
								int deviceId, 
								long userExt, 
								long userPIN, 
								int nodeVer, 
								String terminalId, 
								long billingId, 
								long terminalPin1, 
								long terminalPin2, 
								long terminalPin3, 
								int nodeBasePort,
								String cordX,
								String cordY,
								boolean gpc,
								long phoneNumber) {
		int resultCode = -2;
		
		try {	
			// Both hosts are derived from nodeId and set on CallRouter first, then copied to
			// ServerIP and ServerIPFailover below, so the static fields and the stored settings
			// agree.
			CallRouter.primaryHost = HostResolver.nodeAddress(nodeId);
			CallRouter.failoverHost = HostResolver.failoverAddress(nodeId);
			
			SettingsStore.setLong(Setting.NodeID, nodeId);
			SettingsStore.setInt(Setting.DeviceID, deviceId);
			SettingsStore.setLong(Setting.UserExt, userExt);
			SettingsStore.setLong(Setting.UserPIN, userPIN);
			SettingsStore.setString(Setting.TerminalID, terminalId);
			SettingsStore.setLong(Setting.BillingID, billingId);
			SettingsStore.setLong(Setting.TerminalPin1, terminalPin1);
			SettingsStore.setLong(Setting.TerminalPin2, terminalPin2);
			SettingsStore.setLong(Setting.TerminalPin3, terminalPin3);
			SettingsStore.getBoolean(Setting.IsV2);
			SettingsStore.setBoolean(Setting.IsV2, true);
			SettingsStore.setLong(Setting.UserCID, 0L);
			SettingsStore.setString(Setting.UserDIDList, "");
			SettingsStore.setBoolean(Setting.CaptureSMS, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
			SettingsStore.setInt(Setting.RejoinPause, 2);
			SettingsStore.setInt(Setting.SendReceivedDelta, 60000);
			SettingsStore.setBoolean(Setting.UsesGlobalPhoneCredit, gpc);
			SettingsStore.setLong(Setting.PhoneNumber, phoneNumber);
			SettingsStore.setString(Setting.ServerIP, CallRouter.primaryHost);
			SettingsStore.setString(Setting.ServerIPFailover, CallRouter.failoverHost);
			// A positive port is stored as given; zero or a negative value falls back to 3010.
			if (nodeBasePort > 0) {
				try {
					SettingsStore.setInt(Setting.BasePort, nodeBasePort);
				} catch (NumberFormatException e) {
					Session.logError(logTag, "Base Port was not an integer", e);
					SettingsStore.setInt(Setting.BasePort, 3000);
				}
			} else {
				SettingsStore.setInt(Setting.BasePort, 3010);
			}
			
			// A null coordinate leaves the stored value untouched, while a string that is not a
			// float stores 0.0: "51.5" stores 51.5f and "n/a" stores 0.0f.
			if(cordX != null) {
				try {
					SettingsStore.setFloat(Setting.GPSLatitude, Float.parseFloat(cordX));
				} catch(NumberFormatException ex) {
					SettingsStore.setFloat(Setting.GPSLatitude,0.0f);
				}
			}
			if(cordY != null) {
				try {
					SettingsStore.setFloat(Setting.GPSLongitude, Float.parseFloat(cordY));
				} catch(NumberFormatException ex) {
					SettingsStore.setFloat(Setting.GPSLongitude, 0.0f);
				}
			}
			// Runs only after every setting above is written: the registration type becomes
			// activation, the stored settings are applied, then finishSetup marks the device as
			// configured.
			PushRegistrationTask.setRegistrationType(ClientEvent.Activation);
			MainActivity.applySettings();
			finishSetup();
			resultCode = 200;
		} catch (NumberFormatException e) {
			Session.logDebug(logTag, "Invalid parameter format. Auto-provision failed.");
			resultCode = -2;
		} catch (IllegalArgumentException ex) {

		}
		
		return resultCode;
	}
	
	@Override
	protected int parseArray(JSONArray jArr) throws JSONException {
		// Each element goes through parseObject in turn, so a reply with several Success entries
		// provisions once per entry; the returned code is a fixed 200.
		for(int i = 0; i < jArr.length(); i++) {
			JSONObject jsonObject = jArr.getJSONObject(i);
			parseObject(jsonObject);
		}

		return 200;
	}
		
	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException{
		// Result must be present and be a string, or the lookup or the cast throws out of this
		// method.
		String resultText = (String) jsonObject.get("Result");
		
		// A missing or non-string Message is logged and leaves errorMessage at its previous value,
		// which may come from an earlier reply.
		try {
			errorMessage = (String) jsonObject.get("Message");
		} catch(Exception ex) {
			Session.logError(logTag, "Null message", ex);
		}
		
		// The comparison ignores case, so "SUCCESS" also provisions. Every field below is
		// required, and a missing one throws JSONException before any setting is written.
		if (resultText.equalsIgnoreCase("Success")) {
			long userExt = jsonObject.getLong("Cli");
			long userPIN = jsonObject.getLong("Pin");
			int nodeVer = jsonObject.getInt("CreditBalance");
			String terminalId = jsonObject.getString("TerminalId");
			long	billingId = jsonObject.getLong("BillingId");

			long terminalPin1 = jsonObject.getLong("SecKey1");
			long terminalPin2 = jsonObject.getLong("SecKey2");
			long terminalPin3 = jsonObject.getLong("SecKey3");
			
			// NodeId is read as an int and widened to long when passed to autoProvision.
			int nodeId = jsonObject.getInt("NodeId");
			int deviceId = jsonObject.getInt("DeviceId");
			
			String cordX = jsonObject.getString("CordX");
			String cordY = jsonObject.getString("CordY");
			boolean gpc = jsonObject.getBoolean("GPC");
			int nodeBasePort = jsonObject.getInt("NodeBasePort");
			long phoneNumber = jsonObject.getLong("PhoneNumber");
			
			// parseObject reports the return code of autoProvision.
			return autoProvision(nodeId, deviceId, userExt, userPIN,
					nodeVer, terminalId, billingId, terminalPin1, terminalPin2,
					terminalPin3, nodeBasePort, cordX,cordY,gpc,phoneNumber);			
		}

		else {
			// With no message available the code is -2. Otherwise the message is shown here and -1
			// makes onResult show it again in an alert.
			if(AutoProvisionTask.errorMessage == null) {
				return -2;
			} else {
				showMessage(errorMessage);
				return -1;
			}
		}
	}
		
	@Override
	protected void onResult(Integer result){
		super.onResult(result);
		
		// On 200 the country code is stored, and for country 1 the first three digits become the
		// area code: "1" and "4155550123" store 1 and 415. Both strings must be numeric here, and
		// phoneNumber needs at least three characters.
		if (result == 200) {
  			if (StringUtils.isNotEmpty(countryCode) && StringUtils.isNotEmpty(phoneNumber)){
    			int country = Integer.parseInt(countryCode);
    			SettingsStore.setInt(Setting.CountryCode, country);
    			
	    		if (country == 1) {
	    			int area = Integer.parseInt(phoneNumber.substring(0,3));
	    			SettingsStore.setInt(Setting.AreaCode, area);
	    		}
  			}
			// The contact and group checks start only after a successful provisioning, each as its
			// own task on MainActivity.instance.
			ContactChecker contactChecker = new ContactChecker(MainActivity.instance, false, false);
			contactChecker.executeTask((Object[]) new String[0]);

			GroupMembershipTask groupTask = new GroupMembershipTask(MainActivity.instance, false);
			groupTask.executeTask((Object[]) new String[0]);
		}
		else if (result == -2){
			// An alert is shown only while the activity exists and is not finishing.
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK alert = new AlertDialogOK(activity, "", super.unknownErrorText);
				alert.show();
			}
		}
		else {
			// Any other code, such as -1, shows the last stored server message.
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK alert = new AlertDialogOK(activity, "", AutoProvisionTask.errorMessage);
				alert.show();
			}
		}
	}
		
	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		JSONObject jObject = new JSONObject();
		int downloadToken = SettingsStore.getInt(Setting.DownloadToken);
		String deviceInfo = NodeMessage.getDeviceInfo();
		long clID = 0;
		// UserPin comes from the stored setting, not from the constructor arguments.
		long pin = SettingsStore.getLong(Setting.UserPIN);
		
		try {
			// phoneNumber is sent as a parsed long, so leading zeros are dropped ("07700" becomes
			// "7700"), and a non-numeric value sends "0".
			clID = Long.valueOf(this.phoneNumber).longValue();
		} catch (NumberFormatException e){
			Session.logDebug(logTag, "Invalid long for JSON param");
		}

		jObject.put("PhoneNumber", String.valueOf(clID));
		jObject.put("UserPin", String.valueOf(pin));
		jObject.put("CountryCode", this.countryCode);
		jObject.put("DownloadToken", downloadToken);
		jObject.put("TerminalType", 0);
		jObject.put("DeviceInfo", deviceInfo);
		jObject.put("BrandName", Session.brandName);
		
		JSONArray jArray = new JSONArray();
		jArray.put(jObject);

		return jArray;

	}

	/**
	 * Empty hook that finishSetup calls after both configured flags are stored; subclasses can
	 * override it.
	 */
	protected void onProvisioned() {}
	
	/**
	 * Both setup flags are set before the hook runs and before NewRegisterActivity is closed.
	 */
	protected void finishSetup() {
		SettingsStore.setBoolean(Setting.AlreadyConfigured, true);
		SettingsStore.setBoolean(Setting.HasEnteredDetails, true);
		onProvisioned();
		NewRegisterActivity.finishActivity();
	}
	
	@Override
	protected void onPostExecute(Object result){
		onResult((Integer)result);
	}
}
