package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;

import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * The GET of a ServerRequest, run on its own thread: a 200 reply's body goes to onMessage; any
 * other status, or a failure, is shown as an error.
 */
class ServerRequestTask implements Runnable
{
	final ServerRequest owner;
	final String        language;

	ServerRequestTask(ServerRequest owner, String language)
	{
		this.owner    = owner;
		this.language = language;
	}

	public void run()
	{
		try
		{
			owner.httpClient = new DefaultHttpClient();
			// The platform's older org.apache.http SSLSocketFactory takes the place of the library's,
			// which the default https scheme needs; this scheme adapts the platform's one
			owner.httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			owner.httpGet = new HttpGet(owner.uri);
			owner.httpGet.setHeader("Accept-Language", language);

			HttpResponse response = owner.httpClient.execute(owner.httpGet);
			int status = response.getStatusLine().getStatusCode();
			String body = (response.getEntity() == null) ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status == 200)
			{
				owner.onMessage(body);
			}
			else
			{
				owner.showMessage(ServerRequest.httpErrorLabel + " " + status);
			}
		}
		catch (IllegalArgumentException e)
		{
			Session.logError(ServerRequest.class.getName(), "Bad request URI " + owner.uri, e);
			owner.showMessage(ServerRequest.uriErrorLabel);
		}
		catch (Exception e)
		{
			Session.logError(ServerRequest.class.getName(), "Request to " + owner.uri + " failed", e);
			owner.showMessage(ServerRequest.networkError);
		}
	}
}
