package com.peltadex.android.horizoncalllibrary.features;

/**
 * Tells that the peer is typing or has seen the conversation. It is never stored.
 */
public class TypingMessage extends ChatMessage
{
	private final TypingOrSeenSegment status;

	public TypingMessage(String callId, TypingOrSeenSegment status)
	{
		super(callId);
		this.status = status;
	}

	@Override
	public byte getType()
	{
		return MessageType.TypingOrSeen.getCode();
	}

	public TypingOrSeenSegment getStatus()
	{
		return status;
	}
}
