/*
 * Uploads a text message through the session's server connection in the background and returns its
 * integer status for MessageTaskBase to handle. The recipient is stripped of dial characters and
 * parsed as a number first. The task's timestamp is passed twice.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

public abstract class MessageUploader extends MessageTaskBase
{

	


	public MessageUploader(Activity activity, long sessionId, String recipient, String messageBody, String groupId, long timestamp, boolean deliverable, int priority)
	{
		super(activity, sessionId, recipient, messageBody, groupId, timestamp, deliverable, priority);
	}

	protected Integer sendMessage(Void... params)
	{
		try
		{
			if (Session.isNetworkAvailable())
			{
				String terminalId = SettingsStore.getString(Setting.TerminalID);
				long billingId = SettingsStore.getLong(Setting.BillingID);
				String dialCharstripped = Session.stripDialCharacters(this.recipient);
				
				// Parsing drops leading zeros, so 0044123 becomes 44123. A non-numeric recipient
				// throws into the catch below.
				long recipient = Long.parseLong(dialCharstripped);
				int res = Session.serverConnection.putUserTextMessage(String.valueOf(recipient), this.timestamp, this.timestamp, this.messageBody);
				
				return res;
			}
			else
			{
				// -2 is the code that handleResult shows as the no-network dialog.
				return -2;
			}

		}
		catch (Exception ex)
		{
			// Any exception, parse failures included, is also reported as -2.
			Session.logError("MessageUploader", "Error sending message to " + this.recipient, ex);
			return -2;
		}
		finally
		{
			// Runs on every return path, including the no-network one.
			this.uploading = false;
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
    {
	    return this.sendMessage((Void[])params);
    }
}
