package com.peltadex.android.horizoncalllibrary.sending;

import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

/**
 * Sends a stored message with an attachment or a control payload (picture, video, file, voice
 * mail, sticker, location, typing, recall, profile picture) as a data message. When built with
 * the conversation's list, the list redraws once the send is done.
 */
public class AttachmentSendTask extends DataUploadTask
{
	protected final ListView messagesList;

	protected boolean groupImage;

	/**
	 * @param rowId     the stored message (Messages._id) whose status the result sets
	 * @param messageId the id the message is sent under
	 * @param secure    encrypt for a secure conversation
	 * @param ttl       self-destruct seconds, 0 for none
	 */
	public AttachmentSendTask(Activity activity, long rowId, ChatThread message, long messageId, boolean secure, int ttl)
	{
		super(activity, rowId, message, messageId, secure, ttl);
		this.messagesList = null;
	}

	/**
	 * @param filePath the attachment's file (or the coordinates of a location)
	 * @param groupId  sent as the From segment when not empty
	 */
	public AttachmentSendTask(Activity activity, ListView messagesList, long rowId, String recipient, String body, byte type,
			String filePath, String groupId, long messageId, boolean secure, int ttl)
	{
		super(activity, rowId, recipient, body, type, filePath, groupId, messageId, secure, ttl);
		this.messagesList = messagesList;
	}

	/** The message id a RecallMessage takes back. */
	public void setRecalledId(long recalledId)
	{
		this.timestamp2 = recalledId;
	}

	/** Jpeg or Png: the format a MetaData picture is sent in. */
	public void setImageType(byte imageType)
	{
		this.mediaType = imageType;
	}

	/** The MetaData picture is the group's rather than the user's own. */
	public void setGroupImage(boolean groupImage)
	{
		this.groupImage = groupImage;
	}

	/** The profile id a MetaData message carries: whose picture and name it is. */
	public void setSenderId(long senderId)
	{
		setMessageId(senderId);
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
