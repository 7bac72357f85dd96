/*
 * Activates the app against a provisioning server, either with a token (the default web-token
 * mode) or by migrating an existing user when the launch extras carry a user extension. onCreate
 * loads the server host, pages and port plus the messages from resources into static fields and
 * reads the launch extras. onResume and onNewIntent then pick up a token and call activate, which
 * dispatches to sendActivationRequest or startMigrationRequest. Each request starts a background
 * task and shows an indeterminate progress dialog. The dialog's dismiss listener receives that
 * task, and onStop dismisses the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AccountMode;
import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class ProvisioningActivity extends BaseActivity
{
	{
		activityCode = "D";
	}
	
	static final String logTag = ProvisioningActivity.class.getName();
	
	
	/**
	 * Guards only the check-and-set of requestInProgress in sendActivationRequest.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the destroyed
	 * instance. closeActivity finishes it when present.
	 */
	protected static ProvisioningActivity instance = null;
	
	/**
	 * ShowRegistrationPage appends "?cli=" and the device number to this.
	 */
	protected static String registrationPageUrl;
	protected static String linkPageUrl;
	protected static String linkPageDisplay;
	
	/**
	 * Filled from launch extras. A non-empty userExtension makes onResume start activation with an
	 * empty token, but the migration request sends the extension and PIN stored in SettingsStore,
	 * not these fields.
	 */
	@SuppressWarnings("unused")
	protected static String userExtension, userPin;
	
	protected static String activationHost;
	protected static String activationPage;
	protected static String migrationPage;
	/**
	 * Falls back to 443 when the resource cannot be parsed as an int.
	 */
	protected static int activationPort;
	
	/**
	 * Static views that outlive the activity unless onDestroy drops them.
	 */
	protected static Button backButton, startButton;
	protected static TextView messageView, linkView;
	
	protected TextView tokenLabel;
	protected EditText tokenField;
	
	protected static int blackColor;
	
	protected static String numberLabel, pinLabel, activationSuccessText, registrationCompleteText,
		autoRegistrationCompleteText,
		retryText;
	
	/**
	 * Filled in onCreate and null before it runs; public so other classes can show the same texts.
	 */
	public static String serverErrorText, 
						networkErrorText, 
						wrongPinText, 
						invalidTokenText, 
						tokenExpiredText, 
						noTokenText, 
						tryAgainText,
						unknownErrorText;
	
	protected TelephonyManager telephonyManager;
	
	/**
	 * Switched to the migration mode in onCreate only when the extras carry EXTRA_USER_EXT and no
	 * EXTRA_TOKEN.
	 */
	protected AccountMode activationType = AccountMode.WebToken_NewUser;
	
	protected boolean shouldAutoActivate = true;
	
	/**
	 * Replaced by each request, so onStop dismisses only the most recent dialog.
	 */
	ProgressDialog progressDialog;
	
	
	public static void closeActivity()
	{
		if(instance != null) {
			instance.finish();
		}
	}
	
	/**
	 * Static, so a token survives this activity; onResume sends it again whenever it is non-empty.
	 */
	protected static String token = null;
	
	/**
	 * Numbers longer than this keep their leading '+' in getPhoneNumber.
	 */
	protected static int maxPhoneLength = 14;

	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Intents without extras leave the previous token in place. An extras bundle without the
		// key sets it to null, and then no activation starts.
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			token = bundle.getString("EXTRA_TOKEN");
		}
		tokenField.setText(token);
		
		if(StringUtils.isNotEmpty(token)) {
			
			activate(token);
		}
		
	
		// getIntent() is not replaced here, so the onResume that follows still reads the extras of
		// the intent that first started the activity.
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()	{
		hideKeyboard();
		super.onPause();
	}
	
	/**
	 * Sends cli, pin and deviceType as form parameters to the migration page over https. Example:
	 * a stored extension 1234 and PIN 99 give cli=1234, pin=99, deviceType=APK. When the URI
	 * cannot be built, the error is logged and no task or dialog is created.
	 */
	private void startMigrationRequest() throws IOException	{
		
		
		String locale = Locale.getDefault().toString();		
		
		
		long userExt = SettingsStore.getLong(Setting.UserExt);
		long userPin = SettingsStore.getLong(Setting.UserPIN);
				
		
		URI afterMigrationRequest = null;
		try	{
			afterMigrationRequest = new URI("https", "", activationHost, activationPort, migrationPage, "", "");
		}
		catch (URISyntaxException uriSynExc)		{
			Session.logError(logTag, "Invalid URI", uriSynExc);
			return;
		}
		
		
		
		Map<String, String> params = new HashMap<String, String>(3);
		
		// The values come from SettingsStore as longs, not from the userExtension and userPin
		// fields taken from the extras.
		params.put("cli", String.valueOf(userExt));
		params.put("pin", String.valueOf(userPin));
		params.put("deviceType", "APK");
		
		ProvisioningTask provTask = new ProvisioningTask(this, this, afterMigrationRequest, this);
		provTask.loadUrl(params);
		// The dialog is created after the task has started, and it is shown only while the
		// activity is not finishing.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(StringResourceIds.Text_Please_Wait));
		progressDialog.setOnDismissListener(new ProvisioningCompleteDismissListener(this, provTask));
		if(this != null && !isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Hidden again on every resume, so an old message does not stay on screen.
		messageView.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if(bundle != null){
			// A token in the launch extras re-enables the token field and the start button before
			// activation.
			if(intent.hasExtra("EXTRA_TOKEN")){
				token = bundle.getString("EXTRA_TOKEN");
				resetButtons();
			}
		}
		
		tokenField.setText(token);
		
		// Token activation takes priority. The migration path is tried with an empty token only
		// when a user extension was supplied.
		if(StringUtils.isNotEmpty(token)) {
			activate(token);
		} else if(StringUtils.isNotEmpty(userExtension)) {
			activate("");
		}
	}
	
	@Override
	protected void onStop()
	{
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Drop the static view references so the destroyed activity can be collected.
		if(instance == this) {
			backButton = null;
			startButton = null;
			messageView = null;
			linkView = null;
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Stores the typed text in the static token first, because sendActivationRequest reads that
	 * field rather than its argument.
	 */
	public void Activate(View view)	{
		String value = tokenField.getText().toString();
		
		token = value;
		
		activate(value);
	}
	
	
	/**
	 * Example: a line number "+12345" becomes "12345", so the browser opens the registration page
	 * with "?cli=12345"; without a number the page gets "?cli=0".
	 */
	public void ShowRegistrationPage(View view)	{
		
		String number = getPhoneNumber();
		
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(registrationPageUrl + "?cli=" + number)));
		
		resetButtons();
	}
	
	
	
	public AccountMode getActivationType() {
		return activationType;
	}
	
	public void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	
	public static boolean requestInProgress = false;
	
	/**
	 * In web-token mode the argument is only checked for blank; the request itself is built from
	 * the static token. IOExceptions from either request are swallowed, so such a failure shows no
	 * dialog or message.
	 */
	public void activate(String token) {
		if(activationType == AccountMode.WebToken_NewUser && isBlankValue(token)) {
			showErrorDialog(noTokenText);
			return;
		}
		if(activationType == AccountMode.WebToken_NewUser) {
			try	{
				sendActivationRequest();
			}
			catch (IOException e)	{
				// ignored
			}
		}
		else {
			try	{
				startMigrationRequest();
			}
			catch (ClientProtocolException e)	{
				// ignored
			}
			catch (IOException e)	{
				// ignored
			}
		}
	}
	
	/**
	 * Strips '+' only when the number is non-blank and at most maxPhoneLength characters long. A
	 * null or empty number becomes "0".
	 */
	protected String getPhoneNumber(){

		TelephonyManager tMgr =(TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr.getLine1Number();
		
		if(!isBlankValue(mPhoneNumber) && mPhoneNumber.length() <= maxPhoneLength) {
			mPhoneNumber = tMgr.getLine1Number().replace("+", "");
		}

		String number = isBlankValue(mPhoneNumber) ? "0" : mPhoneNumber;
		
		return number;
	}
	
	protected boolean isBlankValue(String value) {
		return StringUtils.isEmpty(value);
	}
	
	protected void hideKeyboard() {
		if(tokenField != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(tokenField.getWindowToken(), 0);
			 
		}
	}
	
	/**
	 * Skipped once the activity is finishing. The dialog gets the message plus tryAgainText and
	 * can be cancelled.
	 */
	protected void showErrorDialog(String message) {
		if(!isFinishing()) {
			RetryActivationDialog errorDialog = new RetryActivationDialog(this, this, message, tryAgainText);
			errorDialog.setCancelable(true);
			errorDialog.show();
		}
	}
	
	/**
	 * Restores the token entry state: black label, editable field and an enabled start button.
	 */
	protected void resetButtons() {
		tokenLabel.setTextColor(blackColor);
		tokenField.setEnabled(true);
		startButton.setEnabled(true);
	}
	
	/**
	 * Back does nothing until the account is configured, which keeps the user on this screen until
	 * activation has succeeded.
	 */
	@Override
	public void onBackPressed()	{
		if(SettingsStore.getBoolean(Setting.AlreadyConfigured)) {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.provisioning);
		
		activationHost = getResources().getString(StringResourceIds.activation_host);
		activationPage = getResources().getString(StringResourceIds.activation_page);
		migrationPage = getResources().getString(StringResourceIds.migration_page);
		
		try{
			// Any parse failure, such as a non-numeric resource string, falls back to port 443.
			activationPort = Integer.parseInt(getResources().getString(StringResourceIds.activation_port));
		} catch(Exception e) {
			activationPort = 443;
		}
		
		
		numberLabel = getString(StringResourceIds.Text_Number);
		pinLabel = getString(StringResourceIds.Text_PIN);
		activationSuccessText = getString(StringResourceIds.Text_Activation_Successful);
		registrationCompleteText = getString(StringResourceIds.Text_Registration_Complete);
		autoRegistrationCompleteText = getString(StringResourceIds.Text_Auto_Registration_Complete);
		retryText = getString(StringResourceIds.Text_Retry);
		serverErrorText = getString(StringResourceIds.Error_Server_Error);
		networkErrorText = getString(StringResourceIds.Error_Network_Error);
		wrongPinText = getString(StringResourceIds.Error_Wrong_PIN);
		invalidTokenText = getString(StringResourceIds.Error_Invalid_Token);
		tokenExpiredText = getString(StringResourceIds.Error_Token_Expired);
		noTokenText = getString(StringResourceIds.Error_No_Token);
		unknownErrorText = getString(StringResourceIds.Error_Unknown_Error);
		tryAgainText = getString(StringResourceIds.Error_Try_Again);
		
		instance = this;
		
		registrationPageUrl = getResources().getString(StringResourceIds.registration_page);
		linkPageUrl = getResources().getString(StringResourceIds.link_page_url);
		linkPageDisplay = getResources().getString(StringResourceIds.link_page_display);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// A token extra wins over the extension and PIN extras because of the else-if.
			if(bundle.containsKey("EXTRA_TOKEN")) {
				token = bundle.getString("EXTRA_TOKEN");
				
			} else if(bundle.containsKey("EXTRA_USER_EXT")) {
				// set activationType enum if extra contains number & pin

				userExtension = bundle.getString("EXTRA_USER_EXT");
				userPin = bundle.getString("EXTRA_USER_PIN");
				activationType = AccountMode.UserExtAndPin_MigrateUser;
			}
		}
		
		tokenField = (EditText)findViewById(ViewIds.editTextToken);		
		backButton = (Button)findViewById(ViewIds.buttonBack);
		startButton = (Button)findViewById(ViewIds.buttonLetsStart);
		messageView = (TextView)findViewById(ViewIds.textViewDisplayMessage);
		tokenLabel = (TextView)findViewById(ViewIds.textViewRegistrationTokenLabel);
		linkView = (TextView)findViewById(ViewIds.textViewLink);
		// The click listeners get this activity, so they can call back into activate and openUrl.
		startButton.setOnClickListener(new ActivateClickListener(this));
		backButton.setOnClickListener(new ProvisioningBackClickListener(this));	
		linkView.setText(linkPageDisplay);
		linkView.setOnClickListener(new ProvisioningActionClickListener(this));
		
		blackColor = getResources().getColor(ColourResources.Black);
				
		telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	
	/**
	 * The flag is checked and set under lock, so a second call while a request is marked in
	 * progress returns at once. Nothing in this class sets the flag back to false.
	 */
	public void sendActivationRequest() throws UnsupportedEncodingException {
		int downloadToken;
		
		synchronized(lock) {
			if(requestInProgress) {
				return;
			}
			
			requestInProgress = true;
		}
		
		
    	String locale = Locale.getDefault().toString();	
		downloadToken = SettingsStore.getInt(Setting.DownloadToken);
		
		URLEncoder.encode(NodeMessage.getDeviceInfo(), "UTF-8");
		
		URI afterActivationRequest;
		try {
			// Example: token abc, default locale en_US and stored download token 7 give
			// "token=abc&lang=en_US&dt=7". The multi-argument URI constructor quotes any
			// characters that are illegal in a query.
			String params = "token=" + token + "&lang=" + locale + "&dt=" + downloadToken;
			
			afterActivationRequest = new URI("https", "", activationHost, activationPort, activationPage, 
				params, "");
		} catch (URISyntaxException uriSynExc) {
			return;
		}
		
		// Logs only the host and path, so the token in the query string is not written to the log.
		Session.logDebug(logTag, "Sending Activation Reqeust: " + afterActivationRequest.getHost() + afterActivationRequest.getPath());
		
		ProvisionTask provTask = new ProvisionTask(this, this, afterActivationRequest, this);
		provTask.execute((Map<String, String>)null);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(StringResourceIds.Text_Please_Wait));
		// The dialog cannot be closed by touching outside it, because dismissing it hands the task
		// to the callback listener.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new ProvisioningCallbackDismissListener(this, provTask));
		if(this != null && !isFinishing()) {
			progressDialog.show();
		}
	}

}
