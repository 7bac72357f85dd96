/*
 * Controls navigation inside the web view screen. Each finished page sets the title bar, records
 * its URL in the shared currentUrl and clears the web view's back history. Every link the page
 * follows goes through shouldOverrideUrlLoading, which always returns true, so the web view never
 * loads a link by itself. Offline shows an error. The app's protocol and unknown schemes go to an
 * outside viewer, phone links start a call and email links open a mail intent. File and http links
 * reload in the same view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.Locale;

class WebNavigationClient extends WebViewClient{

    final WebViewActivity activity;
    final Activity hostActivity;

    WebNavigationClient(WebViewActivity activity, Activity hostActivity){
        this.activity=activity;
        this.hostActivity=hostActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url){
        String title = activity.webView.getTitle();
        activity.titleView.setText(title);
        WebViewActivity.currentUrl=url;
        // Clearing after each finish leaves only the current page in history.
        activity.webView.clearHistory();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {      
        // Shows the code and description briefly, then passes just the code to the screen's error
        // display.
        Toast.makeText(activity.getBaseContext(), "Error " + errorCode + " : " + description, Toast.LENGTH_SHORT).show();
        activity.showError("Error "+errorCode);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!Session.isNetworkAvailable()){
            MainActivity.showErrorDialog(hostActivity, MainActivity.noInternetText);
            activity.showError(WebViewActivity.offlineMessage);
        }
        else
        {
            // Checked first and lowercased with the default locale, so an app link leaves as a
            // view intent before the phone, email and web tests run.
            if(url.toLowerCase(Locale.getDefault()).startsWith(MainActivity.protocolLink))
            {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(i);
            }
            else if (activity.isPhoneLink(url)){
                String number=activity.extractPhoneNumber(url);
                MainActivity.startCall(hostActivity, number, true);
            }
            else if (activity.isEmailLink(url)){
                String email=activity.extractEmailUri(url);
                try
                {
                    // Uses the web view's own context. When no app handles the URI, the failure is
                    // only logged.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(email)));
                }
                catch(ActivityNotFoundException e)
                {
                    Session.logError("WebView", "Exception", e);
                }
            }
            else if (isFileUrl(url))
            {
                // A file link loads only from a page that is itself a file URL. From any other
                // page it is dropped.
                if (isFileUrl(view.getUrl())){
                    WebViewActivity.onWebviewOpened(view);
                    view.loadUrl(url);
                }
            }
            else if (url.toLowerCase(Locale.getDefault()).startsWith("http") || url.toLowerCase(Locale.getDefault()).startsWith("https") )
            {
                // The screen is notified through onWebviewOpened before the same view loads the
                // link.
                WebViewActivity.onWebviewOpened(view);
                view.loadUrl(url);
            }
            else
            {
                try
                {        
                    // Any other scheme is handed to the system. A bad URI or a missing handler is
                    // logged, and the page stays.
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(i);
                }
                catch(Exception e)
                {
                    Session.logError("WebView", "Exception", e);
                }
            }
        }
        // True marks the URL as handled here, including the offline case, where nothing is loaded.
        return true;
    }

    /**
     * A null-safe, case-insensitive test that the URL starts with "file".
     */
    private static boolean isFileUrl(String url) {
        return url != null && url.toLowerCase(Locale.getDefault()).startsWith("file");
    }
}
