/*
 * Checks which of the device's phone contacts are app users by sending their numbers to a server
 * in batches and adding the matches to the session's app user list. getContactNumbers reads the
 * contacts provider and packs normalized numbers into semicolon-joined batches of up to 250.
 * sendContactCheck then posts each batch in one of two ways: straight over HTTPS to a static
 * resource host, where the reply is parsed at once, or through a WebView on the UI thread, whose
 * reply comes back through HtmlResultBridge. Both paths end in parseContactResponse. The progress
 * dialog and the show-progress flag are static, so each new checker replaces the previous one's.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.EncodingUtils;

public class ContactChecker extends ActivityAsyncTask{

	final String logTag = ContactChecker.class.getName();
	protected Activity activity;
	
    /**
     * Set by the constructor and read by PostResultClient, which only reads pages from this host.
     */
    protected static String activationHost;
    protected static String contactsPage;
    protected static int  activationPort;

    /**
     * Filled from resources by each constructor; HtmlResultBridge reads serverErrorText and
     * usersFoundFormat from here.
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
	protected boolean notifyFlag;
	/**
	 * Static and shared with ContactPostRunnable and HtmlResultBridge, so the latest constructor's
	 * value applies to every batch in flight.
	 */
	protected static boolean showProgress;
	/** New app users found in the static server's replies, shown when the check ends. */
	protected int usersFound;
	/** A static server reply was "Error" (the account was refused); the result then says so. */
	protected boolean serverError;
	/**
	 * Replaced by every constructor. On the static path onPreExecute shows it and handlePostResult
	 * or handleCancelled dismiss it. On the web view path ContactPostRunnable shows it per batch
	 * and PostResultClient dismisses it.
	 */
	static ProgressDialog progressDialog;

	/**
	 * True for more than five characters: "12345" gives false and "123456" gives true. Shorter
	 * numbers are never put into a batch.
	 */
	protected static boolean isLongNumber(String input)
	{
		
		if(input.length() > 5)
		{
			return true;
		}
		return false;
		
	} 
public ContactChecker(Activity activity, boolean notify, boolean progress)
{
	super(activity, false);
	this.activity = activity;
	progressDialog = new ProgressDialog(activity);
	progressDialog.setIndeterminate(true);
	progressDialog.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));
	
    this.notifyFlag = notify;
    showProgress = progress;
    	
        serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
        networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
        unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
        httpErrorText = "HTTP Error";
        uriErrorText = "URI Error";
    	numberLabel =  getActivity().getString(StringResourceIds.Text_Number);
    	pinLabel =  getActivity().getString(StringResourceIds.Text_PIN);
        activationSuccessText = getActivity().getString(StringResourceIds.Text_Activation_Successful);
        registrationCompleteText = getActivity().getString(StringResourceIds.Text_Registration_Complete);
        autoRegistrationCompleteText = getActivity().getString(StringResourceIds.Text_Auto_Registration_Complete);
        usersFoundFormat = getActivity().getString(StringResourceIds.Text_Users_Found);
        activationHost = this.getActivity().getResources().getString(StringResourceIds.activation_host);
        contactsPage = this.getActivity().getResources().getString(StringResourceIds.contacts_checker_page);
        try
        {
            // The port comes from a string resource. A value that is not a number falls back to
            // 443 and turns secure mode off.
            activationPort = Integer.parseInt(this.getActivity().getResources().getString(StringResourceIds.activation_port));
        } catch(Exception ex)
        {
            Session.logError(logTag, "Invalid actiavtion port number. Using default 443.", ex);
            activationPort = 443;
            Session.setSecureMode(false);
        }
	}
	
	/**
	 * Returns -1 for an SMS-only app without sending anything, and -99 when anything is thrown,
	 * with secure mode turned off. Otherwise it returns prepareRequest's code.
	 */
	protected Integer checkContacts
	(String... params) {
    	
        int statusCode;
        try
        {
            if(Session.isSmsOnlyApp) statusCode = -1;
            else statusCode = prepareRequest();
        }
        catch(Exception e)
        {
            Session.setSecureMode(false);
            Session.logError(logTag, "ContactCheckerTask", e);
            statusCode = -99;
        }
        return statusCode;
    }

    /**
     * Only the static path dismisses the dialog here, because on the web view path
     * PostResultClient dismisses it per page.
     */
    protected void handleCancelled(Integer result)
    {
	    super.onCancelled(result);
	    if (showProgress && usesStaticResource() && progressDialog.isShowing())
	    {
	        progressDialog.dismiss();
	    }
	    Session.setSecureMode(false);
    }

    protected  void showMessage(String message)
    {
        // Skipped once the task is cancelled or the activity is finishing, so no dialog is opened
        // for an activity that is going away.
        if(!isCancelled() && !getActivity().isFinishing()){
            new AlertDialogOK(getActivity(), "", message).show();
        }
    }
    
	/**
	 * Returns rowCount/250+1 slots, each a string like "n1;n2;". With 600 rows that gives
	 * 600/250+1 = 3 slots: the first 250 sent numbers fill slot 0, the next 250 fill slot 1 and
	 * the rest go to slot 2. Skipped rows leave trailing slots empty. It returns null if an
	 * exception is thrown before the array exists, such as when the query gives no cursor.
	 */
	@SuppressWarnings("deprecation")
	public String[] getContactNumbers()
    {
        Session.logDebug(logTag, "Getting contact numbers");

        List<String> list = new ArrayList<String>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                };
        
        // LIKE '%%' matches any string, so every row whose number is not null is returned once its
        // spaces are removed.
        String where = "replace("+ContactsContract.CommonDataKinds.Phone.NUMBER+", ' ', '') LIKE '%%'";
        // Submit the query and get a Cursor object back. 
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, where, null, null);

        int numberCount = 0;
        int numberListCount = 0;
        
        String[] numbers = null;

    	
        try
        {
            // Numbers are sent in batches of 250
            int newSize = cursor.getCount()/250 + 1;
        	// Each slot starts as "" so the concatenation below appends to an empty string rather
        	// than to "null".
        	numbers = new String[newSize];

        	for (int i=0;i<numbers.length;i++)
        	{
        		numbers[i] = "";
        	}
        	numberCount = 0;
        	numberListCount = 0;
        	int numberIndex =  cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            
        	// moveToFirst with the do-while visits each row once. Each continue below still goes
        	// through moveToNext.
        	cursor.moveToFirst();
            do 
            {
            	String phone = Session.normalizePhoneNumber(cursor.getString(numberIndex));
            	
				// Short numbers go only into the local list and are not sent.
				if(!isLongNumber(phone))
            	{
            		list.add(phone);
            		continue;
            	} else {
					try
					{
						Long out = 0L;

						try {
							// The normalized number must convert to a long through
							// Session.toUserextNumber; otherwise the row is logged and skipped.
							out = Long.parseLong(Session.toUserextNumber(CallRouter.PhoneNumberUtils.normalizeNumber(phone)));
						} catch (NumberFormatException e) {
							Session.logDebug(this.logTag, "Error parsing " + phone + " for bulk contact check.  Moving on to next");
							continue;
						}
	            
						String numberToCheck = String.valueOf(out);
	            
						// The number sent is the user extension that Session maps the parsed value
						// to, formatted and stripped of a leading "00" (so "0044…" becomes "44…").
						numberToCheck = String.valueOf(Session.getUserExtFromAlias(out));	
	            
						numberToCheck = Session.formatNumber(numberToCheck, true);
						// Strip the leading "00" prefix.
						if (numberToCheck!=null && numberToCheck.startsWith("00")) {
							numberToCheck = numberToCheck.replaceFirst("00", "");
						}
						// Appends "number;" to the current slot. After 250 entries it moves on, so
						// the 251st number starts slot 1.
						numbers[numberListCount] =  numbers[numberListCount] + numberToCheck +";";
	            	numberCount++;
	            	if (numberCount == 250)
	            	{
	            		numberListCount++;
	            		numberCount = 0;
	            	}
					} catch(NumberFormatException ex)
					{
						Session.logError(this.logTag, "Invalid Long", ex);
					}
				}
            } while(cursor.moveToNext());
        }catch(Exception ex)
        {
            Session.logError("BulkContactFilter", "Exception",  ex);
        }
        finally
        {
            // Closes the cursor even when reading failed partway.
            if(cursor != null && !cursor.isClosed() ) cursor.close();
        }
        
        return numbers;
    }

    /**
     * Called after each batch is sent. HtmlResultBridge calls it again when a web view reply
     * arrives. It is empty here so that subclasses can override it.
     */
    protected void onBatchDone()
    {
        //Override
    }

    /**
     * On the web view path only secure mode is reset here; HtmlResultBridge reports each batch.
     * The totals message appears only for status 200 with progress enabled.
     */
    protected void handlePostResult(Integer statusCode)
    {
	    super.onPostExecute(statusCode);

	    //Disable secure mode after the response is complete
        Session.setSecureMode(false);

        // The static server's replies came back to this task (the web view path reports through
        // HtmlResultBridge), so the list and the result are updated here.
        if (usesStaticResource())
        {
            ContactsFragment.resetSearch();
            if (showProgress && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if (showProgress && statusCode == 200)
            {
                showMessage(serverError ? serverErrorText : String.format(usersFoundFormat, usersFound, Session.appName));
            }
        }
    }

    /**
     * Reads the resource on each call and chooses between the direct HTTPS path and the web view
     * path.
     */
    protected boolean usesStaticResource()
    {
        return activity.getResources().getBoolean(PreferenceResources.enable_static_resource);
    }

	protected void displayMessage(String message) {
		this.showMessage(message);
		
	}

	/**
	 * Sends only for a configured account. It returns 200 even when nothing is sent or a URI or
	 * encoding error is logged. Other failures propagate to checkContacts, which returns -99.
	 */
	protected int prepareRequest() {
        int statusCode = 200;

        try {
    		if (SettingsStore.getBoolean(Setting.AlreadyConfigured))
            {
                sendContactCheck();
            }//Is registered
        } catch (URISyntaxException ex) {
            Session.logError(logTag, "Bad URL", ex);
        } catch (UnsupportedEncodingException ex) {
            Session.logError(logTag, "UnsupportedEncodingException", ex);
        }
        
        return statusCode;
    }
		

	/**
	 * Takes a reply such as "OK;12,34;56". For the pair "12,34" it records the alias pair and adds
	 * both numbers to the app users, counting "12" if addNumberToAppUsers returns true. For "56"
	 * it looks up the alias of that user extension and counts it the same way. A null or empty
	 * reply gives 0.
	 */
	protected int parseContactResponse(String respString)
    {
		
        int newUsersFound = 0;
        Session.logDebug(this.logTag, "ContactCheckResponse: " + respString);
        if(respString != null && !respString.equalsIgnoreCase(""))
        {
            try
            {
                	String[] outerTokens = respString.split(";");
                	// Only a reply whose first token is "OK" is parsed; "Error" or anything else
                	// gives 0.
                	if(outerTokens[0].equalsIgnoreCase("OK"))
                	{
                		for(int i = 1; i < outerTokens.length; i++)
                		{
                			// A token that is not a number is skipped by the empty catch below,
                			// and the loop goes on with the next token.
                			try {
                			if(outerTokens[i].contains(","))
                			{
                				String[] innerTokens = outerTokens[i].split(",");
                				String firstAlias = innerTokens[0];
                				String secondAlias = innerTokens[1];
                				// The alias pair is stored from the raw values, before formatting
                				// and prefix stripping.
                				Session.addAlias(Long.parseLong(firstAlias), Long.parseLong(secondAlias));
                				
                				firstAlias = Session.formatNumber(firstAlias, true);
               		    		secondAlias = Session.formatNumber(secondAlias, true);
               		    		// Strip the leading "00" prefix.
               		    		if(firstAlias!=null && firstAlias.startsWith("00")) {
               		    			firstAlias = firstAlias.replaceFirst("00", "");
               		    		}
               		    		if(secondAlias!=null && secondAlias.startsWith("00")) {
	           		    			secondAlias = secondAlias.replaceFirst("00", "");
               		    		}
	                    		// Only the first number of a pair counts toward the total; the
	                    		// second is added without being counted.
	                    		Session.addNumberToAppUsers(secondAlias);
	                    		if (Session.addNumberToAppUsers(firstAlias))
	                    		{
	                    			newUsersFound++;
	                    		}
                			}
                			else
                			{
                					Long out = Long.parseLong(outerTokens[i]);
				            			
				            			String alias = String.valueOf(out);
				    	        		alias = Session.formatNumber(String.valueOf(Session.getAliasFromUserExt(out)), true);
	           		    		// Strip the leading "00" prefix.
	           		    		if(alias!=null && alias.startsWith("00")) {
	           		    			alias = alias.replaceFirst("00", "");
	           		    		}
	           		    		
		                    		if (Session.addNumberToAppUsers(alias))
		                    		{
		                    			newUsersFound++;
		                    		}
                			}
                				} catch(NumberFormatException ex)
                				{
                				}
                		}
                	}
            } catch(Exception ex)
            {
            	// Any other exception gives -2. Callers add only positive counts, so it never
            	// lowers a total.
            	newUsersFound = -2;
                Session.logError(logTag, "Exception", ex);
            }
		}
        return newUsersFound;

	}

	/**
	 * Posts every batch in order and calls onBatchDone after each one. Anything thrown is rethrown
	 * unchanged through sneakyThrow.
	 */
	protected void sendContactCheck() throws URISyntaxException, UnsupportedEncodingException
    {
        try
        {
            String lang = Locale.getDefault().toString();
            String[] contactNumbers = this.getContactNumbers();
        	// A null or empty batch array means nothing is sent.
        	if (contactNumbers==null || contactNumbers.length == 0) return;
    		long extension = SettingsStore.getLong(Setting.UserExt);
    		long pin =SettingsStore.getLong(Setting.UserPIN);
    		
			// The address used only by the web view path.
			URI address = new URI("https", "",activationHost, activationPort, contactsPage, "", "");
            
			//If static content is used, get the resources from given URI
			String host = "https";
			boolean useStaticResource = this.activity.getResources().getBoolean(PreferenceResources.enable_static_resource);
			if(useStaticResource){
				String resourceHost = this.activity.getResources().getString(StringResourceIds.static_resource_host);
				String contactCheckerResource = this.activity.getResources().getString(StringResourceIds.contactChecker_resource);
				// On the static path every batch goes to the resource host at the activation port
				// plus the resource path.
				host = resourceHost + ":" + activationPort + contactCheckerResource;
			}
						
            String notify = notifyFlag ? "1" : "0";
            
            for(int i = 0; i < contactNumbers.length; i++)
            {
                // The web view path posts form fields with the account, language, notify flag and
                // batch. The static path posts the bare batch string.
                String values = "cli=" + String.valueOf(extension) + "&pin=" + String.valueOf(pin) + "&lang=" + lang + "&notify=" + notify + "&users=" + contactNumbers[i];
		if(useStaticResource){
			values = contactNumbers[i];
		}
                // The PIN is masked in the log
                Session.logDebug(this.logTag, "Values: " + values.replace("&pin=" + String.valueOf(pin), "&pin=****"));
                // These bytes are used only by the web view post.
                byte[] post = EncodingUtils.getBytes(values, "UTF-8");
                
                //Use URL connection for the contact batches for the static server
				if(useStaticResource){
					Session.logDebug(logTag, "Sending contacts list #" + (i+1) + " of " +  contactNumbers.length);

					URL url = new URL(host);		
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setAllowUserInteraction(false);					
					urlConnection.setInstanceFollowRedirects(true);
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					
					int terminalId = SettingsStore.getInt(Setting.DeviceID);
					long userExt = SettingsStore.getLong(Setting.UserExt);
					long userPin = SettingsStore.getLong(Setting.UserPIN);
					// The custom header joins brand, device id, extension and PIN with semicolons.
					String ohgCustomHeader = Session.brandName + ";" + terminalId + ";" + userExt + ";" + userPin;
					
					Speex encoder = new Speex();
		            // The two encoder values are joined with a colon, Base64-encoded URL-safe
		            // without line wraps, and sent as Basic authorization.
		            String userCredentials = encoder.getData() + ":" +encoder.getInfo();
		            userCredentials = Base64.encodeToString(userCredentials.getBytes(),
		                    Base64.URL_SAFE | Base64.NO_WRAP);
		            String credentials = "Basic " + userCredentials;
		            
		            urlConnection.setRequestProperty("Accept-Language", lang);
		            urlConnection.setRequestProperty("Authorization", credentials);
		            
		            urlConnection.setRequestProperty("OHG-Custom", ohgCustomHeader);

					StringBuffer builder = new StringBuffer();
					BufferedReader reader = null;
					try {
						OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
						try {
							// The writer is closed before the response is read, so the whole body
							// is sent first.
							writer.write(values);
						} finally {
							writer.close();
						}
						
						// A 200 reply is read from the input stream and any other status from the
						// error stream, so the body is always read into builder.
						if (urlConnection.getResponseCode() == 200) {
							reader = new BufferedReader(new InputStreamReader(
									urlConnection.getInputStream()));
						} else {
							reader = new BufferedReader(new InputStreamReader(
									urlConnection.getErrorStream()));
						}

						String line = null;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
					} finally {
						try {
							if (reader != null) reader.close();
						} finally {
							urlConnection.disconnect();
						}
					}
					
					// Once any batch answers "Error", serverError stays true for the rest of the
					// check.
					serverError |= builder.toString().equalsIgnoreCase("Error");
					int found = parseContactResponse(builder.toString());
					if (found > 0)
					{
						usersFound += found;
					}
				}
				else{
					// The WebView must be created on the UI thread, so each batch gets its own
					// runnable posted there, and its reply arrives later.
					this.activity.runOnUiThread(new ContactPostRunnable(this, i, contactNumbers, address, post));
				}
            	onBatchDone();
            }

        } catch(Throwable t) {
			// Rethrows anything caught, checked exceptions included, without declaring it, so
			// checkContacts catches it and returns -99.
			sneakyThrow(t);
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return checkContacts((String[]) params);
	}

	@Override
	protected void onCancelled(Object result)
	{
		handleCancelled((Integer) result);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handlePostResult((Integer) result);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// On the static server path the wait is shown for the whole check; the web view path
		// shows it per posted batch (ContactPostRunnable).
		if (showProgress && usesStaticResource() && !activity.isFinishing())
		{
			progressDialog.show();
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
