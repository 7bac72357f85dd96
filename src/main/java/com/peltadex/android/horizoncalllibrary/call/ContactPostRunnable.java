/*
 * Posts one batch of contact numbers from a WebView created on the UI thread. The reply page is
 * read by PostResultClient, whose injected script calls processHTML on the HtmlResultBridge
 * registered as "HTMLOUT"; the two names must match. The shared progress dialog is shown after
 * posting and dismissed when the page finishes.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.net.URI;

class ContactPostRunnable implements Runnable
{
	final ContactChecker owner;
	private final int batchIndex;
	private final String[] contactNumbers;
	private final byte[] post;
	private final URI address;

	ContactPostRunnable(ContactChecker owner, int batchIndex, String[] contactNumbers,	URI address, byte[] post) {
		this.owner = owner;
		this.batchIndex = batchIndex;
		this.contactNumbers = contactNumbers;
		this.address = address;
		this.post = post;
	}

	@Override
	public void run()
	{
		WebView webView = new WebView(this.owner.activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new HtmlResultBridge(this.owner), "HTMLOUT");
		webView.setWebViewClient(new PostResultClient(this));
		Session.logDebug(this.owner.logTag, "Sending contacts list #" + (this.batchIndex+1) + " of " +  this.contactNumbers.length);
        
		webView.setContentDescription("application/x-www-form-urlencoded");
		
		webView.postUrl(this.address.toASCIIString(), this.post);
		if (!this.owner.isCancelled() && !this.owner.getActivity().isFinishing() && ContactChecker.progressDialog != null && ContactChecker.showProgress)
		{
			ContactChecker.progressDialog.show();
		}
	}
}
