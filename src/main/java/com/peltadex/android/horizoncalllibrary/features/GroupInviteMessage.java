package com.peltadex.android.horizoncalllibrary.features;

/**
 * An invitation to a group. It is shown with accept and reject buttons.
 */
public class GroupInviteMessage extends ChatMessage
{
	public GroupInviteMessage(String callId, String text)
	{
		super(callId);
		this.text = text;
	}

	@Override
	public byte getType()
	{
		return MessageType.GroupManagement.getCode();
	}
}
