/*
 * Checks in the background, through RoutingHelper's credit query, whether an SMS to the recipient
 * can go out, and returns the resulting code for MessageTaskBase to report. It fixes the timestamp
 * at 0, deliverable at false and priority at 0. It also overrides the task start so the task runs
 * on the shared thread pool where the API level allows it.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;

public class SmsUploader extends MessageTaskBase
{
	protected int retries = 0;

	public SmsUploader(Activity context, long sessionId, String recipient, String messageBody, String groupId)
	{
		super(context, sessionId, recipient, messageBody, groupId, (long)0, false, 0);
	}

	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	@Override
	@SuppressLint("NewApi")
	public void executeTask(Object[] in)
	{
		// The call binds to the Void... overload, because Void[] is more specific than Object[];
		// so this does not recurse.
		Void[] params = (Void[])in;
		this.executeTask(params);
	}
	
	@SuppressLint("NewApi")
	public void executeTask(Void... params)
	{
		// From Honeycomb on, plain execute runs tasks one at a time. Naming the thread pool
		// executor lets this task run alongside others.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			super.execute(params);
		}
	}
	
	protected Integer sendSms(Void... params)
	{
		try
		{
			if (Session.isNetworkAvailable())
			{
				// Advert mode is checked only when the network is up; -7 shows the advert-mode
				// error.
				if(Session.isAdvertMode())
				{
					return -7;
				}
				String dialCharstripped = Session.stripDialCharacters(this.recipient);
				long recipient = Long.parseLong(dialCharstripped);
				// The status byte is widened to int, so negative codes stay negative.
				byte result = RoutingHelper.queryCredit(recipient, this.messageBody).getCode();
				return (int)result;
			}
			else
			{
				return -2;
			}

		}
		catch (Exception ex)
		{
			Session.logError("SMSUploader", "Error sending message to " + this.recipient, ex);
			return -2;
		}
		finally
		{
			this.uploading = false;
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
    {
	    return this.sendSms((Void[])params);
    }

	
}
