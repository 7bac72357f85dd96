/*
 * Loads a provisioning response from the given URI and, when the response carries account data,
 * writes that data into SettingsStore and moves the app on to its main screen. onResult sorts the
 * reply by its leading keyword: error keywords show a dialog, and anything else goes to
 * parseResponse. parseResponse splits the first non-empty line on ';' and hands the fields to
 * applyProvisioning, which parses, routes and stores them and returns 200 or 502. On 200, onResult
 * starts the contact check, closes the provisioning screen, and then either opens registration or
 * finishes it.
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
import com.peltadex.android.horizoncalllibrary.node.WebPageLoader;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;

public class ProvisioningTask extends WebPageLoader
{

	private final ProvisioningActivity provisioner;
	final ProvisioningActivity parentActivity;

	public ProvisioningTask(ProvisioningActivity activity, Activity context, URI uri, ProvisioningActivity provisioner)
	{
		super(context, uri);
		parentActivity = activity;
		this.provisioner = provisioner;
	}

	/**
	 * Returns 200 only when every required numeric field parses and all settings are written; a
	 * NumberFormatException or any other IllegalArgumentException leaves 502. The parameter order
	 * differs from the field order in the response, and parseResponse does the mapping.
	 */
	protected int applyProvisioning(String nodeId, String userExt,
			String userPin, String terminalId, String billingId,
			String terminalPin1, String terminalPin2, String terminalPin3,
			String basePortString, String GPSLatitude, String GPSLongitude,
			String usesGlobalPhoneCreditRaw)
	{
		int retval = 502;
		try
		{
			long nodeIdNumeric = Long.parseLong(nodeId);

			// All remaining required fields are parsed before the router hosts are set and before
			// the first SettingsStore write, so a bad value stops before either changes.
			long userExtNumeric = Long.parseLong(userExt);
			long userPinNumeric = Long.parseLong(userPin);

			long billingIdNumeric = Long.parseLong(billingId);
			long terminalPin1Numeric = Long.parseLong(terminalPin1);
			long terminalPin2Numeric = Long.parseLong(terminalPin2);
			long terminalPin3Numeric = Long.parseLong(terminalPin3);
			// Byte.valueOf accepts only -128 to 127, so a value such as 300 fails here with a
			// NumberFormatException before anything is stored.
			byte usesGlobalPhoneCreditNumberic = Byte
					.valueOf(usesGlobalPhoneCreditRaw);
			String nodeAddress = HostResolver.nodeAddress(nodeIdNumeric);
			String failOver = HostResolver.failoverAddress(nodeIdNumeric);
			// The router hosts are static and shared, so they switch to the new node as soon as
			// parsing succeeds.
			CallRouter.primaryHost = nodeAddress;
			CallRouter.failoverHost = failOver;

			SettingsStore.setLong(Setting.NodeID, nodeIdNumeric);
			SettingsStore.setLong(Setting.UserExt, userExtNumeric);
			SettingsStore.setLong(Setting.UserPIN, userPinNumeric);
			SettingsStore.setString(Setting.TerminalID, terminalId);
			SettingsStore.setLong(Setting.BillingID, billingIdNumeric);
			SettingsStore.setLong(Setting.TerminalPin1, terminalPin1Numeric);
			SettingsStore.setLong(Setting.TerminalPin2, terminalPin2Numeric);
			SettingsStore.setLong(Setting.TerminalPin3, terminalPin3Numeric);

			// IsV2 is read before it is forced to true, so the database cleanup further down
			// depends on the state from before this run.
			boolean wasAlreadyV2 = SettingsStore.getBoolean(Setting.IsV2);
			SettingsStore.setBoolean(Setting.IsV2, true);

			// The settings below are reset to fixed defaults on every provisioning, whatever was
			// stored before.
			SettingsStore.setLong(Setting.UserCID, 0L);
			SettingsStore.setString(Setting.UserDIDList, "");
			SettingsStore.setBoolean(Setting.CaptureSMS, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
			SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
			SettingsStore.setInt(Setting.RejoinPause, 2);
			// 1000 * 60 stores 60000.
			SettingsStore.setInt(Setting.SendReceivedDelta, (1000 * 60));
			SettingsStore.setBoolean(Setting.GatherStatistics, true);
			SettingsStore.setBoolean(Setting.AllowFailover, true);
			SettingsStore.setBoolean(Setting.InvitesAllowed, true);
			SettingsStore.setBoolean(Setting.MemberGetMemberEnabled, false);

			SettingsStore.setInt(Setting.MinimumCreditBalance, -1);

			// Clear all old credit info
			SettingsStore.setString(Setting.MainCreditExpiryDate, "");
			SettingsStore.setString(Setting.GiftCreditBalance, "");
			SettingsStore.setString(Setting.GiftCreditExpiryDate, "");

			// Get and set if we use global phone credit
			boolean usesGlobalPhoneCredit = (usesGlobalPhoneCreditNumberic != 0);
			// Any non-zero value counts as true: "1" or "-1" gives true, and "0" gives false.
			SettingsStore.setBoolean(Setting.UsesGlobalPhoneCredit,
					usesGlobalPhoneCredit);

			// Stores the address that was just assigned to CallRouter.primaryHost.
			SettingsStore.setString(Setting.ServerIP,
					CallRouter.primaryHost);

			// Set the Base Port
			if (basePortString != null)
			{
				// A non-integer port is logged and falls back to 3000, and a missing port falls
				// back to 3010, so BasePort is written on every path. Example: "abc" stores 3000.
				try
				{
					int basePort = Integer.parseInt(basePortString);
					SettingsStore.setInt(Setting.BasePort, basePort);
				}
				catch (NumberFormatException e)
				{
					Session.logError(ProvisioningActivity.logTag,
							"Base Port was not an integer", e);
					SettingsStore.setInt(Setting.BasePort, 3000);
				}
			}
			else
			{
				// No base port was passed at all
				SettingsStore.setInt(Setting.BasePort, 3010);
			}

			// Capture the GPS Latitude
			if (GPSLatitude != null)
			{
				// A null latitude leaves the stored value untouched, while an unparseable one
				// stores 0.0. Longitude below follows the same rule.
				try
				{
					float gpsLatitude = Float.parseFloat(GPSLatitude);
					SettingsStore.setFloat(Setting.GPSLatitude, gpsLatitude);
				}
				catch (NumberFormatException e)
				{
					SettingsStore.setFloat(Setting.GPSLatitude, 0.0F);
				}
			}

			// Capture the GPS Longitude
			if (GPSLongitude != null)
			{
				try
				{
					float gpsLongitude = Float.parseFloat(GPSLongitude);
					SettingsStore.setFloat(Setting.GPSLongitude, gpsLongitude);
				}
				catch (NumberFormatException e)
				{
					SettingsStore.setFloat(Setting.GPSLongitude, 0.0F);
				}
			}

			// Clean the database unless the client was already v2
			if (!wasAlreadyV2)
				DatabaseHelper.cleanDatabase();

			// Marks the next push registration as an activation.
			PushRegistrationTask.setRegistrationType(ClientEvent.Activation);

			// openMain and markConfigured run before retval becomes 200. If either throws an
			// IllegalArgumentException, the method returns 502 even though the settings above are
			// already stored.
			MainActivity.openMain();
			markConfigured();
			retval = 200;
		}
		catch (NumberFormatException ne)
		{
			// This handler comes first because NumberFormatException is a subclass of
			// IllegalArgumentException; both handlers return 502.
			Session.logDebug(ProvisioningActivity.logTag,
					"Invalid parameter format. Auto-provision failed.");
			retval = 502;
		}
		catch (IllegalArgumentException e)
		{
			Session.logError(ProvisioningActivity.logTag,
					"Invalid argument. Auto-provision failed.", e);
		}
		return retval;
	}

	@Override
	protected void onPrepare()
	{
		super.onPrepare();
		ProvisioningActivity.requestInProgress = false;
	}

	@Override
	protected void onResult(String result)
	{
		Session.logDebug(ProvisioningActivity.logTag,
				"Server Returned with response");
		int returnCode = 0;
		// Cleared as soon as any reply arrives, whatever the outcome.
		ProvisioningActivity.requestInProgress = false;

		// Prefixes are tested in this order with startsWith, and each error branch leaves
		// returnCode at 0.
		if (result.startsWith("WRONGPARAMETERS"))
		{
			showError(wrongPin);
		}
		else if (result.startsWith("WRONGTOKEN"))
		{
			showError(invalidToken);
		}
		else if (result.startsWith("TRYAGAIN"))
		{
			// A TRYAGAIN reply goes to the parent activity's own error dialog, together with the
			// static token.
			parentActivity.showErrorDialog(ProvisioningActivity.token);
		}
		else if (result.startsWith("TOKENEXPIRED"))
		{
			showError(tokenExpired);
		}
		else if (result.startsWith("NEGATIVE"))
		{
			// The reason follows the first ';'
			String[] resultsEntries = result.split(";");
			// Example: "NEGATIVE;Card declined" shows "Card declined". "NEGATIVE" or "NEGATIVE;"
			// splits into a single entry, so the reason stays empty.
			String reason = "";
			if(resultsEntries.length > 1) {
				reason = resultsEntries[1];
			}
			showError(reason);
		}
		else
		{
			// Only replies that match none of the keywords are parsed as provisioning data.
			returnCode = parseResponse(result);
		}

		// The progress dialog is dismissed on every outcome, before the pause and any follow-up
		// step.
		if (parentActivity.progressDialog != null)
			parentActivity.progressDialog.dismiss();

		try
		{
			// An interrupted pause restores the thread's interrupt flag and lets onResult carry
			// on.
			Thread.sleep(500);
		}
		catch (Exception e)
		{
			Thread.currentThread().interrupt();
		}

		if (returnCode == 200)
		{
			// The ContactChecker is started on the parent activity's UI thread.
			parentActivity.runOnUiThread(new LaunchMainRunnable(this));

			// Close the provisioning activity
			provisioner.finish();
				
			try
			{
				Thread.sleep(500);
			}
			catch (Exception e)
			{
				Thread.currentThread().interrupt();
			}
			
			// Migrating users go to RegisterActivity and return with request code 10001; every
			// other mode ends registration directly.
			if (provisioner.getActivationType() == AccountMode.UserExtAndPin_MigrateUser)
			{
				/**
				 * Go to the registration activity and wait for a return from
				 * that activity.
				 */
				Intent intent = new Intent(provisioner, RegisterActivity.class);
				parentActivity.startActivityForResult(intent,
						10001);
			}
			else
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception e)
				{
					Thread.currentThread().interrupt();
				}

				RegisterActivity.finishRegistration();

				try
				{
					Thread.sleep(500);
				}
				catch (Exception e)
				{
					Thread.currentThread().interrupt();
				}
			}

			ProvisioningActivity.requestInProgress = false;
		}
		else
		{
			showError(serverError);
		}

	}

	/**
	 * Reads only the first non-empty line, so an empty response returns 502 without touching any
	 * setting. The fields, in order, are userExt, userPin, nodeId, terminalId, billingId, three
	 * terminal PINs, basePort, usesGlobalPhoneCredit, GPS latitude, GPS longitude, a reserved
	 * field and an optional phone number.
	 */
	protected int parseResponse(String response)
	{

		BufferedReader reader = new BufferedReader(new StringReader(response));
		String strLine;
		int retval = 502;
		try
		{
			while ((strLine = reader.readLine()) != null)
			{
				if (strLine.length() > 0)
				{
					// A line with fewer than 13 fields throws ArrayIndexOutOfBoundsException,
					// which the generic handler below catches, giving 502.
					String[] entries = strLine.split(";");
					String userExt = entries[0];
					String userPin = entries[1];
					String nodeId = entries[2];
					String terminalId = entries[3];
					String billingId = entries[4];
					String terminalPin1 = entries[5];
					String terminalPin2 = entries[6];
					String terminalPin3 = entries[7];
					String basePort = entries[8];
					String usesGlobalPhoneCredit = entries[9];
					String GPSLatitude = entries[10];
					String GPSLongitude = entries[11];
					String reserved = entries[12];

					// Save the user's phone number if passed
					if (entries.length > 13)
					{
						try
						{
							// The optional phone number is stored before applyProvisioning runs,
							// so it is kept even if provisioning then fails; a non-numeric value
							// is only logged.
							long phoneNumber = Long.valueOf(entries[13]).longValue();
							SettingsStore.setLong(Setting.PhoneNumber, phoneNumber);
						}
						catch (NumberFormatException e)
						{
							Session.logError(ProvisioningActivity.logTag,
									"Invalid phoneNumber", e);
						}
					}

					// Reset before each provisioning attempt, whatever its result.
					SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
					
					// The fields are passed in applyProvisioning's order, which puts nodeId first.
					retval = applyProvisioning(nodeId, userExt, userPin,
							terminalId, billingId, terminalPin1, terminalPin2,
							terminalPin3, basePort, GPSLatitude, GPSLongitude,
							usesGlobalPhoneCredit);
					break;
				}
			}
		}
		catch (IOException e)
		{
			Session.logError(ProvisioningActivity.logTag, "IOException", e);
			retval = 502;
		}
		catch (Exception e)
		{
			Session.logError(ProvisioningActivity.logTag, "Exception", e);
			retval = 502;
		}

		return retval;
	}

	/**
	 * Records the configured flag, ends registration, closes the provisioning screen and starts a
	 * group membership task for the main activity.
	 */
	protected void markConfigured()
	{
		SettingsStore.setBoolean(Setting.AlreadyConfigured, true);
		RegisterActivity.finishRegistration();
		ProvisioningActivity.closeActivity();
		GroupMembershipTask myTask = new GroupMembershipTask(MainActivity.instance, false);
		myTask.executeTask((Object[]) new String[0]);
	}

	protected void showError(String errorMessage)
	{
		showDialog(errorMessage);
	}

}
