package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;

/**
 * A member joined. It is shown as a group event line, so it shares the GroupDetails type code.
 */
public class NewJoinerMessage extends ChatMessage
{
	public NewJoinerMessage(String callId, NewJoinerSegment segment, long userExt)
	{
		super(callId);
		this.text = String.format(StringResources.joinGroupFormat, Session.getContactName(String.valueOf(userExt), true));
	}

	@Override
	public byte getType()
	{
		return MessageType.GroupDetails.getCode();
	}
}
