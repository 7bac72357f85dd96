/*
 * Lets an existing user register again with a phone number and a PIN. onCreate copies two boolean
 * preference resources into SettingsStore, binds the fields and buttons, and loads the three
 * parallel country lists. It then prefills the number from the SIM's line number, using the SIM
 * country's index or the default. Activate checks both fields and calls requestReregister, which
 * starts a ReregisterTask in the background and derives the session country code from the number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ReregisterTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class ReregisterActivity extends BaseActivity
{

	{
		activityCode = "J";
	}

	protected EditText editTextNumber;
	protected EditText editTextPin;
	protected static Button buttonBack;
	protected static Button buttonReregister;
	protected List<String> countryCodes = new ArrayList<String>();
	protected List<String> countryNames = new ArrayList<String>();
	/**
	 * Filled in parallel with countryCodes by loadCountries, so an ISO code's index also finds its
	 * dialling code.
	 */
	protected List<String> countryIsoCodes = new ArrayList<String>();

	/**
	 * Line numbers longer than this are shown unchanged, '+' included, by prefillNumber.
	 */
	protected static int maxNumberLength = 16;

	protected static int minNumberLength = 7;
	
	protected static int defaultCountryIndex = 0;
	
	protected static int noSelection = -1;

	protected TelephonyManager telephonyManager;

	private final static String TAG = ReregisterActivity.class.getName();

	private ProgressDialog progressDialog;
	
	public static boolean reregistered = false;

	/**
	 * If either field is blank the call returns with no feedback; request errors are logged with
	 * an empty message.
	 */
	public void Activate(View view)
	{
		String number = editTextNumber.getText().toString();
		String pin = editTextPin.getText().toString();

		if (isBlank(number) || isBlank(pin))
			return;

		try {
			requestReregister(number,pin);
		} catch (ClientProtocolException e) {
			Session.logError(TAG, "", e);
		} catch (IOException e) {
			Session.logError(TAG, "", e);
		}
	}
	
	/**
	 * Returns -1 when the SIM country is not in countryIsoCodes, and onCreate then falls back to
	 * defaultCountryIndex.
	 */
	protected int findSimCountryIndex()
	{
		String simCountryIso = telephonyManager.getSimCountryIso().toUpperCase(
				Locale.getDefault());
		if (simCountryIso != null) {
			return countryIsoCodes.indexOf(simCountryIso);
		}
		return -1;
	}
	
	/**
	 * index must be valid in countryCodes, so the lists have to be loaded first. Unlike
	 * RegisterActivity, a leading zero is replaced by the code: "07700900123" with code "44"
	 * becomes "447700900123".
	 */
	protected void prefillNumber(int index)
	{
		// autofill number, replacing a leading zero with the country code
		String code = (String) countryCodes.get(index);
		String number = telephonyManager.getLine1Number();
		if (StringUtils.isNotEmpty(number) && number.length() <= maxNumberLength) 
		{
			number = telephonyManager.getLine1Number().replace("+", "");
			if(number.startsWith("0"))
			{
				number = code + number.replaceFirst("0", "");
			}
		}

		if (number != null)
		{
			editTextNumber.setText(number);
		}
	}

	public void requestReregister(String number,String pin)
			throws ClientProtocolException, IOException
	{
		ReregisterTask task = new ReregisterTask(this, number, pin);
		task.executeTask(new String[0]);
		// Runs once the task has started; the request itself runs in the background.
		Session.setCountryCodeFromNumber(this, number);
	}

	protected boolean isBlank(String value)
	{
		return StringUtils.isEmpty(value);
	}

	protected void hideKeyboard()
	{
		if (editTextPin != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextPin.getWindowToken(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.reregister);

		// Resource values overwrite the stored settings each time the screen is created.
		boolean registerWithNoSms = getResources().getBoolean(PreferenceResources.Preference_Register_With_No_Sms);
    	boolean mustTopUpBeforeUsing = getResources().getBoolean(PreferenceResources.Preference_Must_Top_Up_Before_Using); 
    	
    	SettingsStore.setBoolean(Setting.RegisterWithNoSms, registerWithNoSms);
    	SettingsStore.setBoolean(Setting.MustTopUpBeforeUsing, mustTopUpBeforeUsing);

		editTextNumber = (EditText) findViewById(ViewIds.editTextNumber);
		editTextPin = (EditText) findViewById(ViewIds.editTextPin);

		buttonBack = (Button) findViewById(ViewIds.buttonBack);
		buttonReregister = (Button) findViewById(ViewIds.buttonReregister);

		buttonReregister.setOnClickListener(new ReregisterActivateClickListener(this));
		buttonBack.setOnClickListener(new ReregisterFinishClickListener(this));

		CountryListLoader countryCodeLoader = new CountryListLoader();

		// An empty filter loads every country into the three lists.
		countryCodeLoader.loadCountries(this, countryCodes, countryNames, countryIsoCodes, "");

		telephonyManager = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);

		int selectionIndex = defaultCountryIndex;

		int simCountryIndex = findSimCountryIndex();

		if (simCountryIndex >= 0) 
			selectionIndex = simCountryIndex;
		
		// Runs after telephonyManager and the country lists are ready, because prefillNumber reads
		// both.
		prefillNumber(selectionIndex);
	}

	@Override
	protected void onPause()
	{
		hideKeyboard();
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		super.onStop();
	}
}
