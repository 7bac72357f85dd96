/*
 * Drives the web view screen's loading display from page progress. The host's progress bar gets
 * the value scaled by 100, so 40 becomes 4000 on the window's 0 to 10000 scale. Below 100 the
 * progress layout is shown with the loading title. At 100 the page is revealed, or, when the
 * network is down, an error dialog and the offline message are shown instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.Session;

class ProgressChromeClient extends WebChromeClient{

    final WebViewActivity activity;
    final Activity hostActivity;

    ProgressChromeClient(WebViewActivity activity, Activity hostActivity){
        this.activity=activity;
        this.hostActivity=hostActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        hostActivity.setProgress(progress * 100);
        if(progress == 100){
            if (!Session.isNetworkAvailable()){
                MainActivity.showErrorDialog(hostActivity, MainActivity.noInternetText);
                activity.showError(WebViewActivity.offlineMessage);
            }
            else {
                activity.webView.setVisibility(View.VISIBLE);
                activity.progressLayout.setVisibility(View.GONE);
            }
        } else {
            if (activity.progressLayout.getVisibility()!=View.VISIBLE){
                activity.progressLayout.setVisibility(View.VISIBLE);
            }
            activity.titleView.setText(WebViewActivity.loadingText);
        }
    }
}
