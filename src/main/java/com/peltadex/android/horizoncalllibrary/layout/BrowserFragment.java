package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The browser tab shown when the account allows surfing: an address field and a web view; the
 * address typed is opened when the keyboard's action key is pressed.
 */
public class BrowserFragment extends BaseFragment implements TextView.OnEditorActionListener
{
	static {
		fragmentId = "B";
	}

	protected WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.webview_fragment, container, false);
		webView = (WebView) view.findViewById(ViewIds.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		EditText urlInput = (EditText) view.findViewById(ViewIds.url_input);
		urlInput.setOnEditorActionListener(this);
		return view;
	}

	/** An address without a scheme is opened as http. */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		String url = v.getText().toString().trim();
		if (url.length() == 0)
			return false;
		if (!url.contains("://"))
			url = "http://" + url;
		webView.loadUrl(url);
		return true;
	}
}
