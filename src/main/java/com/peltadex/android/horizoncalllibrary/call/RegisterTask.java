/*
 * Sends a registration request for a phone number and reacts to the server's verdict.
 * buildRequestBody joins the phone number with the area code minus its leading zeros, stores the
 * result as the PhoneNumber setting and sends it in a one-object array. parseObject calls the
 * onRegistered hook on a Success reply, or whenever shrinkWrapped is set. onResult turns -2, -1
 * and other non-200 codes into an alert.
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
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AbstractRestTask {
	/**
	 * Read once, when the class is first loaded, so MainActivity.getInstance() must already return
	 * an instance by then.
	 */
	protected static final String registerTitle = 
			MainActivity.getInstance().getResources().getString(StringResourceIds.register_page);
	/**
	 * Shared by every instance; it holds the Text of the latest reply that had one.
	 */
	protected static String errorMessage = StringResources.defaultErrorMessage;
	protected String countryCode;
	protected String phoneNumber;
	protected String areaCode;
	private static boolean forgotPinRegistration = false;

	private final String logTag = RegisterTask.class.getName();

	public RegisterTask(Activity activity, String countryCode, String phoneNumber, String areaCode){
		super(activity, registerTitle, "", true);
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.areaCode = areaCode;
	}
	
	
	public static void setForgotPinRegistration(boolean isForgotPin) {
		forgotPinRegistration = isForgotPin;
	}

	@Override
	protected int parseArray(JSONArray jArr) throws JSONException {
		// The fixed 200 return does not depend on what each parseObject call returns.
		for (int i = 0; i < jArr.length(); i++) {
			new HashMap<String, String>();
			JSONObject jsonObject = jArr.getJSONObject(i);
			parseObject(jsonObject);
		}
		
		return 200;
	}
	
	
	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException{
		
		// With shrinkWrapped set, the response is not inspected at all.
		if (shrinkWrapped) {
			onRegistered();
		} else {
			String resultText = (String) jsonObject.get("Result");
					
			try {
				// A missing or non-string Text is logged and keeps the previous errorMessage.
				errorMessage = (String) jsonObject.get("Text");
			} catch(Exception ex) {
				Session.logError(logTag, "Null message", ex);
			}
			
			// The match ignores case. A failure that has a message shows it and still reaches the
			// final 200, while a null message returns -2.
			if (resultText.equalsIgnoreCase("Success")) {
				onRegistered();
			} else {
				if(RegisterTask.errorMessage == null) {
					return -2;
				} else {
					showMessage(errorMessage);
				}
			}
		}
		
		return 200;
	}
	
	@Override
	protected void onResult(Integer result){
		super.onResult(result);
		
		if (result == 200) {
			
		}
		else if (result == -2){
			// Each code maps to one alert: -2 gives the unknown-error text, -1 the HTTP error
			// text, and any other non-200 code the last server message. Nothing is shown once the
			// activity is finishing.
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK alert = new AlertDialogOK(activity, "", super.unknownErrorText);
				alert.show();
			}
		}
		else if (result == -1){
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK alert = new AlertDialogOK(activity, "", super.httpErrorText);
				alert.show();
			}
		} else {
			if (activity != null && !activity.isFinishing()) {
				AlertDialogOK alert = new AlertDialogOK(activity, "", RegisterTask.errorMessage);
				alert.show();
			}
		}
	}
	
	
	
	@Override
	protected JSONArray buildRequestBody() throws JSONException{
		JSONObject jObject = new JSONObject();
		int downloadToken = SettingsStore.getInt(Setting.DownloadToken);
		NodeMessage.getDeviceInfo();
		// The phone number comes first and the area code second, without its leading zeros:
		// phoneNumber "555" and areaCode "0123" give "555123".
		String dialNumber = this.phoneNumber + stripLeadingZeros(areaCode);
		// Stored as a string before any parsing, so even a non-numeric value is saved.
		SettingsStore.setString(Setting.PhoneNumber, dialNumber);
		long clID = 0;
		
		try {
			// A value that is not a valid long leaves clID at 0, so "0" is sent as PhoneNumber.
			clID = Long.valueOf(dialNumber).longValue();
		} catch (NumberFormatException e){
			Session.logDebug(logTag, "Invalid long for JSON param");
		}
		// VoucherCode is included only when countryCode is non-empty.
		if (StringUtils.isNotEmpty(countryCode)){
			jObject.put("VoucherCode", this.countryCode);
		} 
		jObject.put("PhoneNumber", String.valueOf(clID));
		jObject.put("CountryCode", this.phoneNumber);
			
		jObject.put("DownloadToken", downloadToken);
		jObject.put("BrandName", Session.brandName);
		
		jObject.put("DeviceId", 0);
	
		// forgotPassword is added only when the stored RegisteredWithForgottenPin setting is true;
		// otherwise the key is absent.
		if(SettingsStore.getBoolean(Setting.RegisteredWithForgottenPin)) {
			jObject.put("forgotPassword", 1);
		}
		
		JSONArray jArray = new JSONArray();
		jArray.put(jObject);

		return jArray;

	}
	
	/**
	 * Removes one leading zero per pass until none remain: "0012" becomes "12" and "000" becomes
	 * "". The argument must not be null.
	 */
	protected String stripLeadingZeros(String number)
	{
		while(number.startsWith("0"))
			number = number.replaceFirst("0", "");
		return number;
	}

	/**
	 * Empty hook run on success, or whenever shrinkWrapped is set; subclasses can override it.
	 */
	protected void onRegistered() {}
	
	@Override
	protected void onPostExecute(Object result){
		onResult((Integer)result);
	}
}
