package com.peltadex.android.horizoncalllibrary.sending;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

/**
 * Sends the answer to a group invitation back to the conversation it came from, as a
 * GroupManagement message: the action (2 = invite) and whether it is accepted (1) or rejected (0).
 */
public class GroupInvite extends DataUploadTask
{
	protected final byte action;
	protected final byte accept;

	/**
	 * @param rowId  the invitation (Messages._id), whose status the result sets
	 * @param answer the GroupManagement message to the inviter
	 */
	public GroupInvite(Activity activity, long rowId, ChatThread answer, byte action, byte accept)
	{
		super(activity, rowId, answer, answer.getMessageId(), false, 0);
		this.action = action;
		this.accept = accept;
	}

	/** The GroupManagement payload, sent where a group event sends its details. */
	@Override
	protected byte[] getGroupDetailsBytes()
	{
		return new byte[] {action, accept};
	}
}
