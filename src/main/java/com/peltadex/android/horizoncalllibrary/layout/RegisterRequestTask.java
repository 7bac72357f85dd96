/*
 * Sends a registration request and handles the server's reply: a response code and optional text,
 * separated by ";". A code containing SUCCESS marks registration in progress, stores the country
 * code (and an area code for code 1), shows the text in an OK dialog and reveals the enter-code
 * button. WRONGPARAMETERS, WRONGNUMBERFORMAT and NOSUCHPREFIX each show an error dialog. After
 * handling, the activity's progress dialog is dismissed if present.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.node.WebPageLoader;

import java.net.URI;

public class RegisterRequestTask extends WebPageLoader 
{
	final RegisterActivity registerActivity;
	
	String countryCode, phoneNumber;

	//constructor
	public RegisterRequestTask(RegisterActivity registerActivity, Activity callingActivity, URI url, String countryCode, String phoneNumber)
	{
		super(callingActivity, url);
		
		this.registerActivity = registerActivity;
		
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}

	private boolean startVerification(Activity context, String responseText)
	{
		registerActivity.alertDialog = new AlertDialogOK(context, RegisterActivity.textActivationSmsSent, responseText);
		registerActivity.alertDialog.show();

		return true;
	}


	//handle the server's response to the registration request
	@Override
	protected void onResult(String response)
	{
		// For example, "SUCCESS;Code sent" splits into "SUCCESS" and "Code sent"; an empty
		// response splits into one empty string, so the equals check catches it, not the length
		// test.
		String[] components = response.split(";");
	
		if (components.length == 0 || response.equals(""))
		{
			showDialog(serverError);
			if (registerActivity.progressDialog != null)
				registerActivity.progressDialog.dismiss();
			return;
		}
		
		//get the first part of the response split over ;
		String responseCode = components[0];
		//get the second part of the response split over ;
		String responseText = "";
		if (components.length > 1)
			responseText = components[1];

		// A case-sensitive substring match, unlike the equalsIgnoreCase checks for the error codes
		// below.
		if (responseCode.contains("SUCCESS"))
		{
			response.replace("SUCCESS", "");

			int phoneNumberInt;
			int areaCode;
			
			//set the register flag for defaults
			SettingsStore.setBoolean(Setting.RegisterInProgress, true);
			
			try
			{
				phoneNumberInt = Integer.parseInt(countryCode);
				
				SettingsStore.setInt(Setting.CountryCode, phoneNumberInt);
			
				// For country code 1, the first three digits become the area code, so "4155550100"
				// gives 415; a parse failure is swallowed, and the settings after it are not
				// stored.
				if (phoneNumberInt == 1)
				{
					areaCode = Integer.parseInt(phoneNumber.substring(0, 3));
					
					SettingsStore.setInt(Setting.AreaCode, areaCode);
				}
			}
			catch (NumberFormatException e) 
			{
			}
	        	
			startVerification(activity, responseText);
			
			// The button is changed through runOnUiThread, so the view update runs on the UI
			// thread whichever thread delivers onResult.
			registerActivity.runOnUiThread(new RegisterShowProgressRunnable(this));
		}
		else if (responseCode.equalsIgnoreCase("WRONGPARAMETERS"))
		{
			showDialog(responseText);
		}
		else if (responseCode.equalsIgnoreCase("WRONGNUMBERFORMAT"))
		{
			showDialog(responseText);
		}
		else if (responseCode.equalsIgnoreCase("NOSUCHPREFIX"))
		{
			showDialog("Invalid Country Code");
		}

    	// Unrecognised codes show no dialog but still reach this dismissal.
    	if (registerActivity.progressDialog != null)
    		registerActivity.progressDialog.dismiss();
	}
}
