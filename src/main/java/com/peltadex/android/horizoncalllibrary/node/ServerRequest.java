/*
 * Loads localized error and label strings from an activity into shared static fields, and starts
 * ServerRequestTask on a background thread. Errors are shown on the UI thread through
 * ErrorDisplayTask.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerRequest {
	/**
	 * Static, so each new instance overwrites them with strings from its own activity; the two
	 * labels are fixed English text.
	 */
	public static String serverError, networkError, httpErrorLabel, uriErrorLabel, wrongPinError, invalidTokenError, tokenExpiredError, noTokenError, unknownError;
	protected static String okText,numberText,pinText,activationSuccessfulText;

	protected DefaultHttpClient httpClient;
	protected HttpGet httpGet;
	protected Activity activity;
	protected URI uri;

	public ServerRequest(Activity act,URI uri){
		activity = act;
		this.uri=uri;

		serverError = activity.getString(StringResourceIds.Error_Server_Error);
		networkError = activity.getString(StringResourceIds.Error_Network_Error);
		wrongPinError = activity.getString(StringResourceIds.Error_Wrong_PIN);
		invalidTokenError = activity.getString(StringResourceIds.Error_Invalid_Token);
		tokenExpiredError = activity.getString(StringResourceIds.Error_Token_Expired);
		noTokenError = activity.getString(StringResourceIds.Error_No_Token);
		unknownError = activity.getString(StringResourceIds.Error_Unknown_Error);
		httpErrorLabel = "HTTP Error";
		uriErrorLabel = "URI Error";

		okText			= activity.getString(StringResourceIds.Text_OK);
		numberText		= activity.getString(StringResourceIds.Text_Number);
		pinText			= activity.getString(StringResourceIds.Text_PIN);
		activationSuccessfulText	= activity.getString(StringResourceIds.Text_Activation_Successful);
	}

	protected void onMessage(String aMessage)
	{

	}

	/**
	 * Captures the default locale as text, e.g. "en_US", and returns at once while
	 * ServerRequestTask runs on a new thread.
	 */
	public void execute(Map results)
	{
		final String langStr = Locale.getDefault().toString();
		new Thread(new ServerRequestTask(this, langStr)).start();
	}
	
	public void abort()
	{
		// Has no effect until httpGet is set.
		if (httpGet!=null)httpGet.abort();
	}

	public boolean showMessage(String errMsg)
	{
		// Returns false and shows nothing when there is no activity or it is finishing; otherwise
		// the dialog is queued and true is returned at once.
		if ((activity != null) && (!activity.isFinishing()))
		{
			activity.runOnUiThread(new ErrorDisplayTask(this, activity, errMsg));
			return(true);
		}
		return(false);
	}
}
