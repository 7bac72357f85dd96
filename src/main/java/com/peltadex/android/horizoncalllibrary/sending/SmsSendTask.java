package com.peltadex.android.horizoncalllibrary.sending;

import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.messaging.SmsUploader;

/**
 * Sends a stored message as an SMS through the server, paid from credit. The conversation's list
 * redraws once the send is done.
 */
public class SmsSendTask extends SmsUploader
{
	protected final ListView messagesList;

	/** The number of SMS the text is split into. */
	protected final int smsParts;

	public SmsSendTask(Activity activity, ListView messagesList, long rowId, String recipient, String text, String groupId,
			int smsParts)
	{
		super(activity, rowId, recipient, text, groupId);
		this.messagesList = messagesList;
		this.smsParts = smsParts;
	}

	@Override
	protected void handleResult(Integer result)
	{
		super.handleResult(result);
		if (messagesList != null)
		{
			messagesList.invalidateViews();
		}
	}
}
