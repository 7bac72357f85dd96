/*
 * Inflates the travel layout, turns on JavaScript in its web view and loads the address held in
 * the travel_news_page string resource.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The Travel tab of travel builds: the travel news page in a web view.
 */
public class TravelFragment extends BaseFragment
{
	static {
		// Set in a static block, so the value is assigned when the class loads, before any
		// instance exists.
		fragmentId = "T";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.travel_fragment, container, false);
		WebView webView = (WebView) view.findViewById(ViewIds.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps tapped links loading inside this view rather than handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(StringResourceIds.travel_news_page));
		return view;
	}
}
