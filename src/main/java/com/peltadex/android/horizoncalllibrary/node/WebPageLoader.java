/*
 * Loads a web page into a freshly created WebView with default and caller headers, and shows alert
 * dialogs on its activity. The constructor fills static message strings from the activity's
 * resources. loadUrl builds the header map and posts a WebLoadTask to the UI thread, which reads
 * webView and uri from this object. onPrepare and onResult are empty hooks for subclasses.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebPageLoader
{
	//========================================================================================
	// Data Members
	//========================================================================================
	static final String TAG = WebPageLoader.class.getName ( ) ;
	
	protected Activity activity ;
	
	protected URI uri ;
	
	protected WebView webView = null ;
	
	// ===================================================================
	// Error Strings
	// ===================================================================
	public static String serverError ;
	public static String networkError ;
	public static String httpError ;
	public static String uriError ;
	public static String wrongPin ;
	public static String invalidToken ;
	public static String tokenExpired ;
	public static String noToken ;
	public static String unknownError ;
	
	protected static String textOk ;
	protected static String textNumber ;
	protected static String textPin ;
	protected static String activationSuccessful ;
	
	protected void onResult ( final String result ) { }
	
	protected void onPrepare ( ) { }
	
	public WebPageLoader ( final Activity parentActivity, final URI webUri )
	{
		activity = parentActivity ;
		uri      = webUri ;
		
		serverError     = activity.getString( StringResourceIds.Error_Server_Error );
		networkError    = activity.getString( StringResourceIds.Error_Network_Error );
		wrongPin        = activity.getString( StringResourceIds.Error_Wrong_PIN );
		invalidToken    = activity.getString( StringResourceIds.Error_Invalid_Token );
		tokenExpired    = activity.getString( StringResourceIds.Error_Token_Expired );
		noToken         = activity.getString( StringResourceIds.Error_No_Token );
		unknownError    = activity.getString( StringResourceIds.Error_Unknown_Error );

		// These two are fixed text rather than resources.
		httpError       = "HTTP Error";
		uriError        = "URI Error";
		
		textOk                  = activity.getString( StringResourceIds.Text_OK );
		textNumber              = activity.getString( StringResourceIds.Text_Number );
		textPin                 = activity.getString( StringResourceIds.Text_PIN );
		activationSuccessful    = activity.getString( StringResourceIds.Text_Activation_Successful );
	}
	
	public void loadUrl ( Map< String, String > headers )
	{
		// Each call replaces webView, so stopLoading acts only on the most recent one.
		webView = new WebView ( activity ) ;
		
		final String lang = Locale.getDefault ( ).toString ( ) ;
		
		final Map<String, String> allHeaders = new HashMap<String, String>( ) ;
		allHeaders.put ( "Content-Type", "text/plain; charset=utf-8" ) ;
		// Locale.toString gives forms such as "en_US".
		allHeaders.put ( "Accept-Language", lang ) ;
		
		// Caller headers go in last, so a caller's Accept-Language or Content-Type replaces the
		// default.
		if ( headers != null )
		    allHeaders.putAll ( headers ) ;
		
		activity.runOnUiThread ( new WebLoadTask( this, allHeaders ) ) ;
	}
	
	public void stopLoading ( )
	{
		// Before the first loadUrl there is nothing to stop.
		if ( webView != null )
			webView.stopLoading ( ) ;
	}
	
	public boolean showDialog ( final String message )
	{
		boolean result = false ;
		
		// Returns false without showing anything when the activity is missing or finishing.
		if ( activity != null && !activity.isFinishing ( ) )
		{
			new AlertDialogOK ( activity, "", message ).show ( ) ;
			
			result = true ;
		}
		
		return result ;
	}
}
