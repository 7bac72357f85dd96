package com.peltadex.android.horizoncalllibrary.node;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the page has loaded, passes it to the HTMLOUT interface (HtmlOutInterface). A load error
 * is shown as the network error.
 */
class WebLoadClient extends WebViewClient
{
	final WebLoadTask task ;

	WebLoadClient ( final WebLoadTask task )
	{
		this.task = task ;
	}

	@Override
	public void onPageFinished ( final WebView view, final String url )
	{
		view.loadUrl ( "javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');" ) ;
		task.owner.onPrepare ( ) ;
	}

	@Override
	public void onReceivedError ( final WebView view, final int errorCode, final String description, final String failingUrl )
	{
		task.owner.onPrepare ( ) ;
		task.owner.showDialog ( WebPageLoader.networkError ) ;
	}
}
