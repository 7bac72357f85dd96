package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * One byte: 1 when the peer has seen the conversation, 0 while the peer is typing.
 */
public class TypingOrSeenSegment extends DecodedMessage
{
	public TypingOrSeenSegment(byte[] data)
	{
		super(MessageType.TypingOrSeen.getCode(), data);
	}

	public boolean isSeen()
	{
		return payload.length > 0 && payload[0] == 1;
	}

	public boolean isTyping()
	{
		return !isSeen();
	}
}
