package com.peltadex.android.horizoncalllibrary.node;

import android.webkit.JavascriptInterface;

/**
 * The "HTMLOUT" JavaScript interface of a WebPageLoader's WebView: WebLoadClient hands it the
 * rendered page, and the server's plain-text reply goes to the loader's onResult.
 */
class HtmlOutInterface
{
	final WebPageLoader owner ;

	HtmlOutInterface ( final WebPageLoader owner )
	{
		this.owner = owner ;
	}

	@JavascriptInterface
	public void processHTML ( final String html )
	{
		// Removes the wrapper the WebView puts around a plain-text reply. These strings must
		// match exactly.
		String text = html ;
		text = text.replace ( "<html><head></head><body>", "" ) ;
		text = text.replace ( "<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "" ) ;
		text = text.replace ( "</pre>", "" ) ;
		text = text.replace ( "</body></html>", "" ) ;

		owner.onResult ( text ) ;
	}
}
