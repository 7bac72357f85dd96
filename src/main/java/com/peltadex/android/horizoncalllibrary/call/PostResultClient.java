/*
 * Watches the web view that posts a contact batch. When a page from the activation host finishes,
 * it injects script that passes the whole document to HTMLOUT.processHTML, then dismisses the
 * shared progress dialog.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.Locale;

class PostResultClient extends WebViewClient {
	private final ContactPostRunnable postRunnable;

	PostResultClient(ContactPostRunnable postRunnable) {
		this.postRunnable = postRunnable;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (isActivationUrl(url)) {
			view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
		}

		try
		{
			// Dismisses only a dialog that is showing for a live activity; any error here is
			// logged rather than thrown.
			if (ContactChecker.progressDialog != null &&  ContactChecker.progressDialog.isShowing() && this.postRunnable.owner.activity != null && !this.postRunnable.owner.activity.isFinishing())
			{
				ContactChecker.progressDialog.dismiss();
			}
		}catch(Exception e)
		{
			Session.logError(this.postRunnable.owner.logTag, "Exception when trying to dismiss dialog", e);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
	    super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("https")
				&& isActivationUrl(url)) {
			view.loadUrl(url);
		}// DO nothing for all other URLs
		// Always returns true, so the web view never navigates on its own; only https links to the
		// activation host are loaded again.
		return true;
	}

	private static boolean isActivationUrl(String url) {
		if (url == null || ContactChecker.activationHost == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& ContactChecker.activationHost.equalsIgnoreCase(uri.getHost());
	}
}
