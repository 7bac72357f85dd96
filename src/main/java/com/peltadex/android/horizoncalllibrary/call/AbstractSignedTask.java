/*
 * Runs one HTTPS GET on a background thread and turns the JSON reply into an integer result code.
 * The lifecycle runs onPreExecute, then doInBackground, performInBackground, doRequest and
 * executeRequest in turn. executeRequest takes the URL path from the subclass's buildUrlPath,
 * fetches it with fetchUrl and hands the body to parseResponse, which calls parseObject or
 * parseArray. buildPath and signRequest are helpers subclasses can use to build that path from
 * stored settings, and onPostExecute passes the code to onResult, which dismisses the progress
 * dialog.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// https connection
public abstract class AbstractSignedTask extends ActivityAsyncTask
{
	private final String logTag = AbstractSignedTask.class.getName();
	public Activity activity;
	protected boolean enabled = false;

	protected boolean showProgress;

	/**
	 * Owned by this class rather than the parent's same-named field: the constructor passes false
	 * to the parent, so the parent builds no dialog of its own.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Static and reset by each constructor that has an activity, so the texts come from the most
	 * recently constructed task.
	 */
	public static String serverErrorText;
	public static String networkErrorText;
	public static String httpErrorText;
	public static String uriErrorText;
	public static String unknownErrorText;
	protected static String numberLabel;
	protected static String pinLabel;
	protected static String activationSuccessText;
	protected static String registrationCompleteText;
	protected static String autoRegistrationCompleteText;
	protected static String usersFoundFormat;

	/**
	 * Segment prefixes for buildPath; each value is placed directly after its prefix, so every
	 * prefix both opens and ends with a slash.
	 */
	protected static String userExtPath = "/userext/";
	protected static String languagePath = "/language/";
	protected static String protocolVersionPath = "/protocolversion/";
	protected static String appVersionPath = "/appversion/";
	protected static String geNamePath = "/gename/";
	protected static String terminalIdPath = "/terminalid/";
	protected static String signaturePath = "/signature/";
	
	protected String host;
	protected int port;
	/**
	 * Makes parseResponse parse the reply as a JSONArray for parseArray instead of as a JSONObject
	 * for parseObject.
	 */
	protected boolean arrayResponse = false;
	/** The HTTP status of the last request, 0 before one is answered. */
	protected int responseCode;

	public AbstractSignedTask(Activity activity, boolean showProgress)
	{
		super(activity, false);
		this.activity = activity;			
		this.showProgress = showProgress;
		
		// A null activity skips the dialog, message texts and host, leaving them unset. A failing
		// resource lookup only turns showProgress off and keeps whatever was set before the
		// failure.
		if (activity != null)
		{
			try
			{
				progressDialog = new ProgressDialog(activity);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));
				serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
				networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
				unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
				numberLabel =  getActivity().getString(StringResourceIds.Text_Number);
				pinLabel = getActivity().getString(StringResourceIds.Text_PIN);
				activationSuccessText = getActivity().getString(StringResourceIds.Text_Activation_Successful);
				registrationCompleteText = getActivity().getString(StringResourceIds.Text_Registration_Complete);
				autoRegistrationCompleteText = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
				usersFoundFormat = getActivity().getString(StringResourceIds.Text_Users_Found);
				host = getActivity().getResources().getString(StringResourceIds.media_server);
			}
			catch (Exception e)
			{
				this.showProgress = false;
			}
		}
		httpErrorText = "HTTP Error";
		uriErrorText = "URI Error";
    	try
    	{
	    	String portString = Session.activationPort;
	    	port = 80;
    	}
    	catch (Exception e)
    	{
    		Session.logError(logTag, "Invalid actiavtion port number. Using default 443.", e);
    		port = 443;
    	}
    }
	
	/**
	 * Codes: -4 for a bad URI, -5 for malformed JSON, and -99 for an unsupported encoding or any
	 * other exception, I/O errors included, since no separate IOException branch exists here.
	 * Otherwise the parse result is returned.
	 */
	protected int doRequest()
	{
		int result = -99;
		try
		{
			result = executeRequest();
		}
		catch (URISyntaxException e)
		{
			Session.logError(logTag, "Bad URL", e);
			result = -4;				
		}
		catch (UnsupportedEncodingException e)
		{
			Session.logError(logTag, "UnsupportedEncodingException", e);	
		}
		catch (JSONException e)
		{
			Session.logError(logTag, "JSONExcpetion", e);
			result = -5;
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Exception", e);
		}
		return result;
	}

	protected abstract int parseObject (JSONObject object) throws JSONException;
	
	protected abstract int parseArray (JSONArray array) throws JSONException;

	protected Integer performInBackground(String... uri)
	{
		int result = -99;
		
		try
		{
			result = doRequest();
		}
		catch (Exception e)
		{
			Session.logError(logTag, "AbstractRESTfulTask", e);

		}
		return result;
	}
	
	/**
	 * getResponseCode sends the request and records the status before the body is read.
	 * responseCode is therefore set even when getInputStream then throws IOException for an error
	 * status, which doRequest turns into -99.
	 */
	public String fetchUrl(String url) throws IOException
	{
		URL myURL = new URL(url);
		HttpURLConnection myConnection =(HttpURLConnection)myURL.openConnection();
		
		myConnection.setAllowUserInteraction(false);
		myConnection.setInstanceFollowRedirects(true);
		myConnection.setRequestMethod("GET");
		
		String acceptLanguage = Locale.getDefault().toString();
		int deviceId = SettingsStore.getInt(Setting.DeviceID);
		long userExt = SettingsStore.getLong(Setting.UserExt);
		long userPin = SettingsStore.getLong(Setting.UserPIN);
		// The same semicolon-joined header as the POST task; this GET sends no Authorization
		// header.
		String customHeaderTxt = Session.brandName  + ";" + deviceId + ";" + userExt + ";" + userPin;

		myConnection.setRequestProperty("Accept-Language", acceptLanguage);
		myConnection.setRequestProperty("Accept", "application/json");
		myConnection.setRequestProperty("Content-Type", "application/json");
		myConnection.setRequestProperty("OHG-Custom", customHeaderTxt);
		
		responseCode = myConnection.getResponseCode();
		Session.logDebug(logTag, url);
		Session.logDebug(logTag, "Response Code: " + responseCode);

		BufferedReader in = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
		StringBuffer response = new StringBuffer();
		String line;
		while ((line = in.readLine()) != null)
		{
			response.append(line);
		}
		in.close();		
		myConnection.disconnect();
		return response.toString();
	}
	
	protected void onResult(Integer result)
	{
        if(isActivityAlive() && !getActivity().isFinishing() && progressDialog != null && showProgress)
        {
			progressDialog.dismiss();
		}
		super.onPostExecute(result);		
	}	
	
	/**
	 * Joins each prefix with its value; e.g. extension 1234, locale en_US, app version 2.1, brand
	 * B and terminal T1 give
	 * /userext/1234/language/en_US/protocolversion/33693440/appversion/2.1/gename/B/terminalid/T1.
	 * The values are inserted without escaping.
	 */
	protected String buildPath()
	{
		long userExt = SettingsStore.getLong(Setting.UserExt);
    	String languageCode = Locale.getDefault().toString();
    	String protocolVersion = String.valueOf(33693440);
    	String appVersion = Session.appVersion;
    	String geName = Session.brandName;
    	String terminalID = SettingsStore.getString(Setting.TerminalID);
		
		String requestPath = userExtPath + userExt + languagePath + languageCode + protocolVersionPath + protocolVersion
		+ appVersionPath + appVersion + geNamePath + geName + terminalIdPath + terminalID;
		
		return requestPath;
	}
	
	/**
	 * Digests the given path together with the three terminal PINs and the user PIN through
	 * DigestHelper, then formats the bytes with DateFormatter. It returns an empty string when the
	 * digest algorithm is unavailable.
	 */
	protected String signRequest(String requestPath)
	{
		String signature = "";
		
		long terminalPin1 = SettingsStore.getLong(Setting.TerminalPin1);
		long terminalPin2 = SettingsStore.getLong(Setting.TerminalPin2);
		long terminalPin3 = SettingsStore.getLong(Setting.TerminalPin3);
		long userPIN = SettingsStore.getLong(Setting.UserPIN);

    	try
    	{
    		byte[] digest = DigestHelper.digestStringWithIdsAndTime(requestPath, terminalPin1, terminalPin2, terminalPin3, userPIN);
    		String hashStr = DateFormatter.format(digest);
    		signature = hashStr;
		}
    	catch (NoSuchAlgorithmException e)
    	{
			Session.logError(logTag, "Unable to sign request", e);
		}
    	return signature;
	}
	
	/**
	 * A null or empty reply gives -2 without calling the subclass; otherwise malformed JSON throws
	 * JSONException, which doRequest maps to -5.
	 */
	protected int parseResponse(String json) throws JSONException
	{
		int result;
    	if (json != null && !json.equalsIgnoreCase(""))
    	{
    		if (arrayResponse)
    		{
    			JSONArray jArr = new JSONArray(json);
    			result = parseArray(jArr);    			
    		}
    		else
    		{
    			JSONObject jObj = new JSONObject(json);
    			result = parseObject(jObj);
    		}
    	}
    	else
    	{
    		result = -2;
    	}
    	return result;
	}
	
	protected abstract String buildUrlPath();
	
	protected int executeRequest() throws IOException, URISyntaxException, JSONException
	{
    	String responseTxt;
    	String UrlPath = buildUrlPath();

    	// The host and path are joined directly, so buildUrlPath must return a path that starts
    	// with a slash.
    	URI uri = new URI("https://" + host + UrlPath);
    	
		responseTxt = fetchUrl(uri.toASCIIString());
    	int result = parseResponse(responseTxt);
    	return result;
	    
	} 
	
	/**
	 * The execute arguments must be a String[] at runtime, or the cast throws ClassCastException
	 * before performInBackground's catch can apply.
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		return performInBackground((String[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Integer)result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Shows the dialog whenever one was built and showProgress holds; the dialog exists only
		// when the constructor received a non-null activity.
		if (progressDialog != null && showProgress)
		{
			progressDialog.show();
		}
	}	
}
