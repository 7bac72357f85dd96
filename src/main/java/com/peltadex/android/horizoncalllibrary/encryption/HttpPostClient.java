package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body and returns the reply text, or "" when the request fails.
 */
class HttpPostClient
{
	String post(String url, String body, String charset)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(charset));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString(charset);
		}
		catch (Exception e)
		{
			Session.logError("HttpPostClient", "POST " + url + " failed", e);
			return "";
		}
	}
}
