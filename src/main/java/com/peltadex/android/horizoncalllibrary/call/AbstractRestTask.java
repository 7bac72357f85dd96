/*
 * Runs one JSON POST over HTTPS on a background thread and turns the reply into an integer result
 * code. The task lifecycle calls onPreExecute to show the optional progress dialog, then
 * doInBackground, performInBackground, doRequest and executeRequest in turn. executeRequest asks
 * the subclass for a body through buildRequestBody, sends it with postJson, and hands the reply to
 * parseResponse, which calls the subclass's parseObject or parseArray. onPostExecute then passes
 * the code to onResult, which dismisses the dialog; caught failures become negative codes, and the
 * static message strings are shared by every instance.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// https connection
public abstract class AbstractRestTask extends ActivityAsyncTask
{
	private final String logTag = AbstractRestTask.class.getName();
	protected Activity activity;
	/**
	 * Owned by this class rather than the parent's same-named field: the constructor passes false
	 * to the parent, so the parent builds no dialog and this one is shown and dismissed here.
	 */
	private ProgressDialog progressDialog;
	protected boolean showProgress;
	/** Whether the back key may dismiss the progress dialog; true like any new dialog. */
	protected boolean cancelable = true;
	
	/**
	 * Static and reset by every constructor call, so these texts hold the strings loaded by the
	 * most recently constructed task.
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
	 * When false, postJson sends only element 0 of the body array as a JSON object; when true, it
	 * sends the whole array.
	 */
	protected boolean sendArrayBody = false;
	/**
	 * Selects whether parseResponse reads the reply as a JSONArray for parseArray or as a
	 * JSONObject for parseObject.
	 */
	protected boolean expectArrayResponse = false;
	protected String host;
	protected int port;

	protected String requestPath;
	protected String extraLabel;

	/**
	 * Read once when the class loads, so Session must already hold a context by then. When true,
	 * executeRequest skips the network and parseResponse gives parseObject an empty object.
	 */
	protected static final boolean shrinkWrapped = (Session.getContext().getResources().getBoolean(PreferenceResources.isShrinkWrapped));
	
	public AbstractRestTask(Activity activity, String path, String extaLabel, boolean showProgress)
	{
		super(activity, false);
		this.activity = activity;			
		this.requestPath = path;
		this.extraLabel = extaLabel;
		this.showProgress = showProgress;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));
		serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
		networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
		unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
		httpErrorText = "HTTP Error";
		uriErrorText = "URI Error";
		numberLabel =  getActivity().getString(StringResourceIds.Text_Number);
		pinLabel = getActivity().getString(StringResourceIds.Text_PIN);
		activationSuccessText = getActivity().getString(StringResourceIds.Text_Activation_Successful);
		registrationCompleteText = getActivity().getString(StringResourceIds.Text_Registration_Complete);
		autoRegistrationCompleteText = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
		usersFoundFormat = getActivity().getString(StringResourceIds.Text_Users_Found);
		host = getActivity().getResources().getString(StringResourceIds.restful_host);
    	// A port resource that isn't a valid int, e.g. "abc", throws NumberFormatException here
    	// and the task falls back to 443.
    	try
    	{
	    	String portString = getActivity().getResources().getString(StringResourceIds.activation_port);
	    	port = Integer.parseInt(portString);
    	}
    	catch (Exception e)
    	{
    		Session.logError(logTag, "Invalid actiavtion port number. Using default 443.", e);
    		port = 443;
    	}
    }
	
	/**
	 * Builds an HTTP Basic value from the two Speex values joined by a colon; URL_SAFE swaps the
	 * Base64 characters + and / for - and _, and NO_WRAP keeps the header value on one line.
	 */
	private String buildAuthHeader()
	{
		Speex speex = new Speex();
		String userPass = speex.getData() + ":" + speex.getInfo();
	    final String basicAuthHeader = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
	    return basicAuthHeader;
	}
	
	/**
	 * Maps each failure to a code for onResult: -4 for a bad URI, -2 when the IOException message
	 * is "No Peer Certificate", -1 for any other I/O error, -5 for malformed JSON, and -99 for an
	 * unsupported encoding or anything else. Otherwise the subclass's parse result is returned.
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
		catch (IOException e)
		{
			Session.logError(logTag, "IOException", e);
			if ("No Peer Certificate".equalsIgnoreCase(e.getMessage()))
			{
				result = -2;
			}
			else
			{
				result = -1;
			}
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

	/**
	 * Wraps doRequest in a second catch so no exception escapes the background thread; the result
	 * stays -99 if one does.
	 */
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
	 * Blocks until the whole reply is read, so it must run off the UI thread.
	 */
	public String postJson(String url, JSONArray json) throws IOException, JSONException
	{
		URL myURL = new URL(url);
		HttpsURLConnection myConnection =(HttpsURLConnection)myURL.openConnection();
		
		myConnection.setAllowUserInteraction(false);
		myConnection.setInstanceFollowRedirects(true);
		myConnection.setDoInput(true);
		myConnection.setDoOutput(true);
		myConnection.setRequestMethod("POST");
		String body = "";
		String authString = buildAuthHeader();
		
		String acceptLanguage = Locale.getDefault().toString();
		
        // With sendArrayBody false, an empty array makes get(0) throw JSONException, which
        // doRequest turns into -5.
        if (sendArrayBody)
        {
        	body = json.toString();
        }
        else
        {
        	JSONObject workingJson = (JSONObject)json.get(0);
        	body = workingJson.toString();
        }
        
		int deviceId = SettingsStore.getInt(Setting.DeviceID);
		long userExt = SettingsStore.getLong(Setting.UserExt);
		long userPin = SettingsStore.getLong(Setting.UserPIN);
		// Semicolon-joined brand, device ID, extension and PIN; e.g. brand B, device 7, extension
		// 1234 and PIN 99 give "B;7;1234;99".
		String customHeaderTxt = Session.brandName  + ";" + deviceId + ";" + userExt + ";" + userPin;

		myConnection.setRequestProperty("Accept-Language", acceptLanguage);
		myConnection.setRequestProperty("Accept", "application/json");
		myConnection.setRequestProperty("Content-Type", "application/json");
		myConnection.setRequestProperty("Authorization", authString);
		myConnection.setRequestProperty("OHG-Custom", customHeaderTxt);
		
		// Writing and closing the output stream sends the request; the input stream is read only
		// after that.
		OutputStreamWriter out = new OutputStreamWriter( myConnection.getOutputStream(),"UTF-8");
		out.write(body);
		out.close();
		
		Session.logDebug(logTag, url);
		Session.logDebug(logTag, json.toString());

		// Lines are appended without separators, which leaves parsed JSON unchanged but joins any
		// multi-line text. An error status makes getInputStream throw IOException, which ends as
		// -1 from doRequest.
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
	
	
	/**
	 * Dismisses the dialog only while the activity is still referenced and not finishing. It then
	 * calls the parent's onPostExecute, which finds no dialog of its own to cancel.
	 */
	protected void onResult(Integer result)
	{
        if(isActivityAlive() && !getActivity().isFinishing() && progressDialog != null && showProgress)
        {
			progressDialog.dismiss();
		}
		super.onPostExecute(result);		
	}	
	
	/**
	 * Posts the alert to the UI thread so it can be called from the background; nothing is shown
	 * once the activity is gone or finishing.
	 */
	protected void showMessage(String text)
	{
		if (!isActivityGone() && !getActivity().isFinishing())
		{
			getActivity().runOnUiThread(new AlertRunnable(getActivity(), text));
		}
	}
	
	/**
	 * shrinkWrapped is checked first, so even a non-empty reply is ignored; after that, a null or
	 * empty reply gives -2 without calling the subclass.
	 */
	protected int parseResponse(String json) throws JSONException
	{
		int result;

		if (shrinkWrapped)
		{
			JSONObject jObj = new JSONObject();
			result = parseObject(jObj);
		}		
		else if (json == null || json.equalsIgnoreCase(""))
		{
			result = -2;
		}
    	else
		{
			if (expectArrayResponse)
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

		return result;
	}
	
	protected abstract JSONArray buildRequestBody() throws JSONException;
	
	protected int executeRequest() throws IOException, URISyntaxException, JSONException
	{
    	String responseTxt = "";

    	// toASCIIString percent-encodes any non-ASCII characters in the host or requestPath before
    	// the string is parsed again as a URL.
    	URI uri = new URI("https", "", host, port, requestPath, "", "");
    	// The body is built even when shrinkWrapped skips the POST, so a JSONException from the
    	// subclass still yields -5.
    	JSONArray jArr = buildRequestBody();
    	if (!shrinkWrapped)
    	{
    		responseTxt = postJson(uri.toASCIIString(), jArr);
    	}
    	Session.logDebug(logTag, "JSON reply" + responseTxt);	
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
		// Uses the strong activity field instead of the weak reference. The cancelable flag is
		// applied just before showing, so a subclass may change it after construction.
		if (activity != null && !activity.isFinishing() && progressDialog != null && showProgress)
		{
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
}
