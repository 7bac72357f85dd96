/*
 * Sends one POST through HttpURLConnection and collects the whole reply in memory, encoding the
 * body and decoding the reply with the same charset. Any exception is logged via Session and
 * yields an empty string, so callers cannot tell a failure from an empty reply.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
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
		HttpURLConnection connection = null;
		OutputStream out = null;
		InputStream in = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			out = connection.getOutputStream();
			out.write(body.getBytes(charset));
			// Finishes the request body before the reply stream is asked for.
			out.close();
			in = connection.getInputStream();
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
		finally
		{
			// On success the streams were already closed, and closing them again here is ignored;
			// on failure this releases them.
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable stream)
	{
		if (stream == null)
		{
			return;
		}
		try
		{
			stream.close();
		}
		catch (IOException ignored)
		{
		}
	}
}
