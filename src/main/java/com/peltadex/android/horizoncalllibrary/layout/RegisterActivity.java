/*
 * Runs the first-time registration screen, where a country spinner, a mobile number field and an
 * agree toggle lead to an HTTPS activation request. onCreate must run first: it loads the static
 * text strings, binds the views and fetches the TelephonyManager that selectSimCountry and
 * fillCountryFields read. Each spinner selection calls fillCountryFields, which writes the country
 * code label. submitRegistration reads that label, and requestActivation turns it and the number
 * into a URI for a RegisterRequestTask while an indeterminate progress dialog is shown. The static
 * instance lets finishRegistration close the screen from another class.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.dialog.BaseDialog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterActivity extends BaseActivity implements OnItemSelectedListener {

	{
		// Set for each instance.
		activityCode = "I";
	}

	protected List<String> countryCodes = new ArrayList<String>();
	protected List<String> countryNames = new ArrayList<String>();
	/**
	 * Searched by selectSimCountry with the upper-cased SIM ISO code, so its positions must line
	 * up with the spinner's items.
	 */
	protected List<String> countryIsoCodes = new ArrayList<String>();

	protected static String registrationPage;
	protected static String linkPageUrl;
	protected static String linkPageDisplay;
	protected static String textRegister;
	protected static String textPleaseWait;

	protected Spinner spinnerCountry;
	protected EditText editTextMobileNumber;
	protected TextView textViewCountryCode;
	protected ToggleButton toggleButtonAgree;
	protected Button buttonLetsStart;
	protected Button buttonEnterCode;
	protected Button buttonShowReregistration;
	protected TextView textViewViewEula;

	public static String textNumber;
	public static String textPin;
	public static String textActivationSmsSent;
	public static String textSelectCountry;

	/**
	 * Line numbers longer than this keep their '+' in fillCountryFields; shorter ones have it
	 * removed.
	 */
	protected static int maxNumberLength = 19;

	/**
	 * Set in onCreate to the most recently created screen and read only by finishRegistration.
	 */
	protected static RegisterActivity instance = null;

	protected ProgressDialog progressDialog;

	protected AlertDialogOK alertDialog = null;

	/**
	 * Spinner position used when the SIM country is not found in countryIsoCodes.
	 */
	protected static int defaultCountryIndex = 0;

	protected TelephonyManager telephonyManager;
	private static String activationHost;
	private static String quickRegisterPage;
	private static int activationPort;

	/**
	 * Does nothing until some RegisterActivity has run onCreate, because instance is null until
	 * then.
	 */
	public static void finishRegistration() {
		if (RegisterActivity.instance != null)
			RegisterActivity.instance.finish();
	}

	public void requestActivation(String number, String countryCode) {

		// A blank number puts focus back on the number field, while a blank country code below
		// just returns; in both cases nothing is sent and no dialog is shown.
		if (isBlank(number)) {
			editTextMobileNumber.requestFocus();
			return;
		}

		if (isBlank(countryCode))
			return;

		number = Session.normalizePhoneNumber(number);

		// strip leading zeros
		while (number.startsWith("0")) {
			// Each pass removes one leading zero, so a normalized "007700900123" becomes
			// "7700900123"; a number made only of zeros ends up empty and is still sent.
			number = number.replaceFirst("0", "");
		}

		// "+44" becomes "44" for the pf query parameter.
		countryCode = countryCode.replace("+", "");

		// Host, page and port are re-read from resources on every request.
		activationHost = getResources().getString(StringResourceIds.activation_host);
		quickRegisterPage = getResources().getString(StringResourceIds.quick_register_page);
		try {
			// A missing or non-numeric port resource falls back to 443, the standard HTTPS port.
			activationPort = Integer.parseInt(getResources().getString(
					StringResourceIds.activation_port));
		} catch (Exception e) {
			activationPort = 443;
		}

		try {
			// Builds a language-country tag such as "en-GB" from the default locale.
			String strLocale = Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry();
			String query = "cli=" + number + "&pf=" + countryCode + "&lang="
					+ strLocale + "&dt="
					+ SettingsStore.getInt(Setting.DownloadToken);

			// The multi-argument URI constructor quotes illegal characters in the path and query;
			// if it throws URISyntaxException, the empty catch below drops the request without a
			// task or a dialog.
			URI url = new URI("https", "", activationHost, activationPort, quickRegisterPage, query, "");

			RegisterRequestTask task = new RegisterRequestTask(this, this,
					url, countryCode, number);
			// The task is started before the dialog exists; the dismiss listener below receives
			// the same task.
			task.loadUrl(null);

			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getResources().getString(
					StringResourceIds.Text_Please_Wait));
			progressDialog.setOnDismissListener(new RegisterDismissListener(this, task));
			progressDialog.show();
		} catch (URISyntaxException e) {
		}
	}

	protected boolean isBlank(String value) {
		return StringUtils.isEmpty(value);
	}

	protected void openReregister() {
		startActivity(new Intent(this, ReregisterActivity.class));
	}

	protected void openMain() {
		MainActivity.launch(this);
	}

	protected void hideKeyboard() {
		if (editTextMobileNumber != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextMobileNumber.getWindowToken(), 0);
		}
	}

	/**
	 * The SIM ISO code is upper-cased with the default locale so that it matches the entries in
	 * countryIsoCodes.
	 */
	protected void selectSimCountry() {
		String simCountryIso = telephonyManager.getSimCountryIso().toUpperCase(
				Locale.getDefault());
		if (simCountryIso != null) {
			int spinnerPosition = countryIsoCodes.indexOf(simCountryIso);
			if (spinnerPosition > -1)
				spinnerCountry.setSelection(spinnerPosition, true);
			else
				spinnerCountry.setSelection(defaultCountryIndex);
		}
	}

	/**
	 * Example: line number "+447700900123" (13 characters, not over 19) becomes "447700900123",
	 * and with a selected code of "44" the field shows "7700900123". A null line number leaves the
	 * field unchanged, but the code label is always updated.
	 */
	protected void fillCountryFields() {
		// autofill country and number if possible
		String code = (String) spinnerCountry.getSelectedItem();
		String number = telephonyManager.getLine1Number();
		if (!isBlank(number) && number.length() <= maxNumberLength)
			number = telephonyManager.getLine1Number().replace("+", "");

		if (number != null) {
			if (number.startsWith(code))
				number = number.replaceFirst(code, "");
			editTextMobileNumber.setText(number);
		}

		textViewCountryCode.setText(code);
	}

	/**
	 * The request uses the code label written by fillCountryFields, not the spinner itself;
	 * without the agree toggle only the terms prompt is shown.
	 */
	protected void submitRegistration() {
		if (toggleButtonAgree.isChecked()) {
			requestActivation(editTextMobileNumber.getText().toString(), textViewCountryCode.getText()
					.toString());
		} else {
			new BaseDialog(this, "", StringResources.acceptTermsPrompt).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is swallowed until the AlreadyConfigured setting is true, so a user who has not
		// registered cannot leave this screen with Back.
		if(SettingsStore.getBoolean(Setting.AlreadyConfigured))
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.register);
		
		RegisterActivity.instance = this;

		registrationPage = getResources()
				.getString(StringResourceIds.registration_page);
		linkPageUrl = getResources().getString(StringResourceIds.link_page_url);
		linkPageDisplay = getResources().getString(StringResourceIds.link_page_display);
		textRegister = getResources().getString(StringResourceIds.Text_Register);
		textPleaseWait = getResources().getString(
				StringResourceIds.Text_Please_Wait);
		textNumber = getString(StringResourceIds.Text_Number);
		textPin = getString(StringResourceIds.Text_PIN);
		textActivationSmsSent = getString(StringResourceIds.Text_Activation_SMS_Sent);

		textSelectCountry = getString(StringResourceIds.Text_Select_Country);
		RegisterCountrySpinnerAdapter countryAdapter = new RegisterCountrySpinnerAdapter(
				this, this);

		spinnerCountry = (Spinner) findViewById(ViewIds.spinnerCountry);
		// The listener is attached before the adapter, so the adapter's initial selection also
		// reaches onItemSelected.
		spinnerCountry.setOnItemSelectedListener(this);
		spinnerCountry.setAdapter(countryAdapter);
		spinnerCountry.setPrompt(textSelectCountry);

		editTextMobileNumber = (EditText) findViewById(ViewIds.editTextMobileNumber);
		textViewCountryCode = (TextView) findViewById(ViewIds.textViewCountryCode);

		toggleButtonAgree = (ToggleButton) findViewById(ViewIds.toggleButtonAgree);

		buttonLetsStart = (Button) findViewById(ViewIds.buttonLetsStart);
		buttonLetsStart.setOnClickListener(new RegisterGoClickListener(this));

		buttonEnterCode = (Button) findViewById(ViewIds.buttonEnterCode);
		buttonEnterCode.setOnClickListener(new RegisterProvisioningClickListener(this));

		buttonShowReregistration = (Button) findViewById(ViewIds.buttonShowReregistration);
		buttonShowReregistration.setOnClickListener(new RegisterBackClickListener(this));

		textViewViewEula = (TextView) findViewById(ViewIds.textViewViewEula);
		textViewViewEula.setOnClickListener(new RegisterCancelClickListener(this));

		// onResume's selectSimCountry and fillCountryFields both dereference this, so it has to be
		// set here in onCreate.
		telephonyManager = (TelephonyManager) getBaseContext().getSystemService(
				TELEPHONY_SERVICE);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		fillCountryFields();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {

	}

	@Override
	protected void onPause() {
		hideKeyboard();

		// Closes any open alert before the screen goes to the background.
		if (alertDialog != null)
			alertDialog.cancelDialog();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The Enter code button appears only while a registration is flagged as in progress; the
		// flag is read again on every resume.
		if (SettingsStore.getBoolean(Setting.RegisterInProgress))
			buttonEnterCode.setVisibility(View.VISIBLE);
		else
			buttonEnterCode.setVisibility(View.GONE);

		selectSimCountry();
	}

}
