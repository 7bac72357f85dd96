package com.peltadex.android.horizoncalllibrary.layout;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.Locale;

/**
 * Shows one web page (account, rates, top-up and the other info pages). MainActivity.openWebView
 * hands the address over through setUrl before starting it. WebNavigationClient decides what a
 * tapped link does and ProgressChromeClient shows the loading state.
 */
public class WebViewActivity extends BaseActivity {

	{
		activityCode = "W";
	}

	/** The page to open next; set by setUrl. */
	protected static String pageUrl;
	/** The page last finished loading. */
	static String currentUrl;
	static String loadingText, offlineMessage;
	protected static WebViewActivity instance;

	protected WebView webView;
	protected TextView titleView;
	protected View progressLayout;

	public static void setUrl(String url) {
		pageUrl = url;
	}

	/**
	 * A page is about to load into the view: the progress shows until ProgressChromeClient reports
	 * it complete.
	 */
	static void onWebviewOpened(WebView view) {
		if (instance != null && instance.webView == view) {
			instance.progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.webview);
		instance = this;

		loadingText = getString(StringResourceIds.Text_Loading);
		offlineMessage = getString(StringResourceIds.Text_No_Internet_Connection);

		webView = (WebView) findViewById(ViewIds.webview);
		titleView = (TextView) findViewById(ViewIds.textViewTitle);
		progressLayout = findViewById(ViewIds.progressBarLoading);
		Button backButton = (Button) findViewById(ViewIds.buttonBack);
		backButton.setOnClickListener(new BackClickListener(this));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebNavigationClient(this, this));
		webView.setWebChromeClient(new ProgressChromeClient(this, this));

		if (!Session.isNetworkAvailable()) {
			showError(offlineMessage);
		} else if (pageUrl != null) {
			onWebviewOpened(webView);
			webView.loadUrl(pageUrl);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The page gives way to the message, shown in the title bar.
	 */
	void showError(String message) {
		webView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		titleView.setText(message);
	}

	boolean isPhoneLink(String url) {
		return url.toLowerCase(Locale.getDefault()).startsWith("tel:");
	}

	/**
	 * "tel:+44%20123" gives "+44123": the scheme goes, escapes are decoded, and only digits and a
	 * leading plus are kept.
	 */
	String extractPhoneNumber(String url) {
		String number = Uri.decode(url.substring("tel:".length()));
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || (c == '+' && result.length() == 0)) {
				result.append(c);
			}
		}
		return result.toString();
	}

	boolean isEmailLink(String url) {
		return url.toLowerCase(Locale.getDefault()).startsWith("mailto:");
	}

	/** The mailto address is opened as it is, with any subject or body it carries. */
	String extractEmailUri(String url) {
		return url;
	}
}
