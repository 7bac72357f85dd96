/*
 * Prepares the owning WebPageLoader's WebView and starts the page load. WebPageLoader.loadUrl
 * posts this task with runOnUiThread, so run executes on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.Map;

class WebLoadTask implements Runnable
{
	//========================================================================================
	// Data Members 
	//========================================================================================
	final Map									headers ;
	/**
	 * Holds the same map as headers.
	 */
	final Map<String, String>					requestHeaders ;
	final WebPageLoader							owner ;
	
    //========================================================================================
    // Constructor
    //========================================================================================	
    WebLoadTask ( final WebPageLoader parent, final Map<String, String> headerValues )
	{
    	this.owner			= parent ;
    	this.headers        = headerValues ;
    	this.requestHeaders = headerValues ;
	}

    //========================================================================================
    // Runnable Implementation
    //========================================================================================	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void run ( )
	{
		// JavaScript is enabled before the page loads, so scripts on it can call the HTMLOUT
		// interface registered next.
		owner.webView.getSettings ( ).setJavaScriptEnabled ( true ) ;
		
		/* An instance of this class will be registered as a JavaScript interface */
        owner.webView.addJavascriptInterface ( new HtmlOutInterface ( owner ), "HTMLOUT" ) ;
        
		/* WebViewClient */
		owner.webView.setWebViewClient ( new WebLoadClient( this ) ) ;

		Session.logDebug ( WebPageLoader.TAG, "Loading URL: " + owner.uri.toASCIIString ( ) +
                                  ", with headers: " + requestHeaders ) ;
		
		// Sends the merged header map with the initial request.
		owner.webView.loadUrl ( owner.uri.toASCIIString ( ), requestHeaders ) ;
	}	
}
