package com.peltadex.android.horizoncalllibrary.sending;

import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

/**
 * Sends a stored text message as a data message; with an e-mail address set (setEmailTo) it goes
 * out as an e-mail. The conversation's list redraws once the send is done.
 */
public class EmailSendTask extends DataUploadTask
{
	protected final ListView messagesList;

	/**
	 * @param rowId     the stored message (Messages._id) whose status the result sets
	 * @param groupId   sent as the From segment when not empty
	 * @param messageId the id the message is sent under
	 * @param secure    encrypt for a secure conversation
	 * @param ttl       self-destruct seconds, 0 for none
	 */
	public EmailSendTask(Activity activity, ListView messagesList, long rowId, String recipient, String text, byte type,
			String groupId, long messageId, boolean secure, int ttl)
	{
		super(activity, rowId, recipient, text, type, "", groupId, messageId, secure, ttl);
		this.messagesList = messagesList;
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
