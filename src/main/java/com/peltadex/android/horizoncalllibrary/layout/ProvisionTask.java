/*
 * Handles the server's reply to an activation request and turns a successful one into stored
 * account settings. onMessage sorts the reply: known error keywords show a message, and anything
 * else goes to parseResponse. parseResponse splits the first non-empty line into fields and hands
 * them to provision. provision parses the numbers, points CallRouter at the node's hosts, writes
 * credentials and fixed defaults to SettingsStore, and marks the device configured, returning 200
 * on success and 502 otherwise. On 200, onMessage starts a contact check, finishes the activity
 * and either opens registration or completes it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.AccountMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.GroupMembershipTask;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.ServerRequest;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;

public class ProvisionTask extends ServerRequest {
	/**
	 * Used for the progress dialog, the TRYAGAIN dialog, the UI thread and launching
	 * RegisterActivity.
	 */
	final ProvisioningActivity provisioningActivity;
	/**
	 * Finished after a successful provisioning and asked for the activation type that decides
	 * whether RegisterActivity is shown.
	 */
	private final ProvisioningActivity activity4;

	public ProvisionTask(ProvisioningActivity provisioningActivity, Activity activity, URI uri, ProvisioningActivity activity2) {
		super(activity, uri);
		this.provisioningActivity = provisioningActivity;
		this.activity4 = activity2;
	}
	
	/**
	 * Parameters come in the order node, extension, PIN, terminal, billing, three terminal PINs,
	 * base port, latitude, longitude, global credit, which differs from their order in the server
	 * line, so callers must match them by meaning, not position.
	 */
	protected int provision(String nodeparam, String extparam, String pinparam, String tmnparam,
			String biparam, String pin1param, String pin2param, String pin3param, String bpparam, String latparam, String longparam, String gcparam) {
		// Stays 502 when an IllegalArgumentException other than NumberFormatException is caught
		// below; the NumberFormatException catch sets 502 itself.
		int responseCode = 502;
		try {
			// All numeric fields are parsed before the CallRouter hosts are set. A malformed
			// number returns 502 before the hosts change and before any setting is written.
			long nodeID = Long.parseLong(nodeparam); 
			
			long userExt = Long.parseLong(extparam);
			long userPIN = Long.parseLong(pinparam);
			String terminalID = tmnparam;
			long billingID = Long.parseLong(biparam);
			long terminalPin1 = Long.parseLong(pin1param);
			long terminalPin2 = Long.parseLong(pin2param);
			long terminalPin3 = Long.parseLong(pin3param);
			// Byte.valueOf accepts only -128..127, so "200" throws here and aborts provisioning
			// like any other bad number.
			byte globalCredits = Byte.valueOf(gcparam);
			CallRouter.primaryHost = HostResolver.nodeAddress(nodeID);
			CallRouter.failoverHost = HostResolver.failoverAddress(nodeID);
			
			SettingsStore.setLong(Setting.NodeID, nodeID);
			SettingsStore.setLong(Setting.UserExt, userExt);
			SettingsStore.setLong(Setting.UserPIN, userPIN);
			SettingsStore.setString(Setting.TerminalID, terminalID);
			SettingsStore.setLong(Setting.BillingID, billingID);

			SettingsStore.setLong(Setting.TerminalPin1, terminalPin1);
			SettingsStore.setLong(Setting.TerminalPin2, terminalPin2);
			SettingsStore.setLong(Setting.TerminalPin3, terminalPin3);
			
			// Read before it is overwritten with true below, so it holds the state from before
			// this provisioning; the database is cleaned only when that earlier value was false.
			boolean isV2 = SettingsStore.getBoolean(Setting.IsV2);
			
			SettingsStore.setBoolean(Setting.IsV2, true);
			SettingsStore.setLong(Setting.UserCID, 0L);
			SettingsStore.setString(Setting.UserDIDList, "");
			SettingsStore.setBoolean(Setting.CaptureSMS, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
			SettingsStore.setInt(Setting.RejoinPause, 2);
			SettingsStore.setInt(Setting.SendReceivedDelta, 60 * 1000);
			SettingsStore.setBoolean(Setting.AllowFailover, true);
			SettingsStore.setBoolean(Setting.InvitesAllowed, true);
			SettingsStore.setBoolean(Setting.MemberGetMemberEnabled, false);
			SettingsStore.setInt(Setting.MinimumCreditBalance, -1);
			SettingsStore.setString(Setting.MainCreditExpiryDate, "");
			SettingsStore.setString(Setting.GiftCreditBalance, "");
			SettingsStore.setString(Setting.GiftCreditExpiryDate, "");
			
			// Any nonzero value, e.g. 1 or -1, enables global phone credit; only 0 disables it.
			boolean phoneCredits = globalCredits == 0 ? false : true;
			SettingsStore.setBoolean(Setting.UsesGlobalPhoneCredit, phoneCredits);
			
			
			SettingsStore.setString(Setting.ServerIP, CallRouter.primaryHost);
			SettingsStore.setString(Setting.ServerIPFailover, CallRouter.failoverHost);
			// A null port stores 3010, while a non-integer such as "abc" is logged and stores
			// 3000.
			if(bpparam != null){
				try{
					int base = Integer.parseInt(bpparam);
					SettingsStore.setInt(Setting.BasePort, base);
				}catch (NumberFormatException e) {
					Session.logError(ProvisioningActivity.logTag, "Base Port was not an integer", e);
					SettingsStore.setInt(Setting.BasePort, 3000);
				}
			}
			else{
				SettingsStore.setInt(Setting.BasePort,  3010);
			}
			// A null latitude or longitude leaves the stored value untouched, while an unparseable
			// one stores 0.
			if(latparam != null){
				try{
					float latitude = Float.parseFloat(latparam);
					SettingsStore.setFloat(Setting.GPSLatitude, latitude);

				}catch (NumberFormatException e) {
					SettingsStore.setFloat(Setting.GPSLatitude, 0f);
				}
			}

			if(longparam != null){
				try{
					float longitude = Float.parseFloat(longparam);
					SettingsStore.setFloat(Setting.GPSLongitude, longitude);
				}catch (NumberFormatException e) {
					SettingsStore.setFloat(Setting.GPSLongitude, 0f);				
				}
			}
			
			
			if(!isV2){
				DatabaseHelper.cleanDatabase();
			}

			PushRegistrationTask.setRegistrationType(ClientEvent.Activation);

			MainActivity.onProvisioningComplete();
			finishProvisioning();
			
			
			// Reached only when every step above returns normally; exceptions other than
			// IllegalArgumentException are not caught here and reach parseResponse, which returns
			// 502.
			responseCode = 200;
		} catch (NumberFormatException e) {
			Session.logDebug(ProvisioningActivity.logTag, "Invalid parameter format. Auto-provision failed.");

			responseCode = 502;
		} catch (IllegalArgumentException e) {
			Session.logError(ProvisioningActivity.logTag, "Invalid argument. Auto-provision failed.", e);
		}
		
		return responseCode;
	}

	/**
	 * Marks the device configured, closes the registration and provisioning screens, then starts a
	 * GroupMembershipTask on MainActivity.instance.
	 */
	protected void finishProvisioning() {
		SettingsStore.setBoolean(Setting.AlreadyConfigured, true);
		RegisterActivity.finishRegistration();
		ProvisioningActivity.closeActivity();
		new GroupMembershipTask(MainActivity.instance, false).executeTask((Object[]) new String[0]);
	}
	
	
	@Override
	protected void onMessage(String message) {
		// The response carries account PINs, so its body is not logged
		Session.logDebug(ProvisioningActivity.logTag, "Server Returned with response");

		int responseCode = 0;
		// Cleared first so a new activation can be started whatever the outcome.
		ProvisioningActivity.requestInProgress = false;
		// Error keywords are matched as prefixes and each sets the code to 0, so after the dialog
		// is dismissed showError(serverError) is also shown.
		if (message.startsWith("WRONGPARAMETERS")) {
			showError(wrongPinError);

			responseCode = 0;
		} else
			if (message.startsWith("WRONGTOKEN")) {
				showError(invalidTokenError);

				responseCode = 0;
			} else
				if (message.startsWith("TRYAGAIN")) {
					// Passes the saved token to showErrorDialog instead of showing a plain
					// message.
					provisioningActivity.showErrorDialog(ProvisioningActivity.token);

					responseCode = 0;
				} else
					if (message.startsWith("TOKENEXPIRED")) {
						showError(tokenExpiredError);

						responseCode = 0;
					} else
						if (message.startsWith("NEGATIVE")) {
							// "NEGATIVE;text" shows text, and a reply with no semicolon shows an
							// empty message.
							String[] parts = message.split(";");
							showError(parts.length > 1 ? parts[1] : "");
							
							responseCode = 0;
						} else {
							responseCode = parseResponse(message);
						}
		
		if (provisioningActivity.progressDialog != null) {
			provisioningActivity.progressDialog.dismiss();
		}
		try {
			// These pauses run on the thread that called onMessage; an interrupt cuts the pause
			// short and the catch restores the thread's interrupt flag.
			Thread.sleep(500);
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
		if (responseCode == 200) {
			// Posted so the contact check starts on provisioningActivity's UI thread.
			provisioningActivity.runOnUiThread(new ContactCheckRunnable(this));
			activity4.finish();
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				Thread.currentThread().interrupt();
			}
			// For UserExtAndPin_MigrateUser, RegisterActivity opens with request code 10001;
			// otherwise registration is finished directly.
			if (activity4.getActivationType() == AccountMode.UserExtAndPin_MigrateUser) {
		Intent reg_intent = new Intent(activity4, RegisterActivity.class);
				provisioningActivity.startActivityForResult(reg_intent, 10001);
			} else {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					Thread.currentThread().interrupt();
				}
				RegisterActivity.finishRegistration();
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					Thread.currentThread().interrupt();
				}
			}
			ProvisioningActivity.requestInProgress = false;
		} else {
			showError(serverError);
		}
	}

	/**
	 * Skips leading empty lines and uses only the first non-empty one, ignoring later lines; a
	 * reply with no non-empty line returns 502.
	 */
	protected int parseResponse(String msg) {
        int responseCode;
		BufferedReader reader = new BufferedReader(new StringReader(msg));
		try {
			String line;
			do
			{
				line = reader.readLine();
				if(line == null)
				{
					return 502;
				}
			} while (!(line.length() > 0));
			
			// First non-empty line holds the semicolon-separated account fields
			String[] split = line.split(";");
			// At least 13 fields are required; String.split drops trailing empty strings, so a
			// line ending in empty fields also comes up short and ends in 502 through the catch
			// below.
			String extparam = split[0];
			String pinparam = split[1];
			String nodeparam = split[2];
			String tmnparam = split[3];
			String biparam = split[4];
			String pin1param = split[5];
			String pin2param = split[6];
			String pin3param = split[7];
			String bpparam = split[8];
			String gcparam = split[9];
			String latparam = split[10];
			String longparam = split[11];
			String reserved = split[12];
			
			// An optional fourteenth field is stored as the phone number; a non-numeric value is
			// logged and provisioning continues.
			if(split.length > 13){
				try{
		        	long dbNumberpass = Long.valueOf(split[13]);
		        	
		        	SettingsStore.setLong(Setting.PhoneNumber, dbNumberpass);
		        	
				}catch (NumberFormatException e) {
					Session.logError(ProvisioningActivity.logTag, "Invalid phoneNumber", e);
				}
			}
			
			// Cleared before provision runs, so it stays false even when provisioning then fails.
			SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
			
			
            responseCode = provision(nodeparam, extparam, pinparam, tmnparam, biparam,
            		pin1param, pin2param,pin3param, bpparam, latparam, longparam, gcparam);
		} catch (IOException e) {
			Session.logError(ProvisioningActivity.logTag, "IOException", e);
            responseCode = 502;
		} catch (Exception e) {
			// Catches index errors from a short line and any exception escaping provision, turning
			// both into 502.
			Session.logError(ProvisioningActivity.logTag, "Exception", e);
            responseCode = 502;
		}
		return responseCode;
	}
	

	/**
	 * Routes every error text through the inherited showMessage.
	 */
	protected void showError(String message) {
		showMessage(message);
	}

}
