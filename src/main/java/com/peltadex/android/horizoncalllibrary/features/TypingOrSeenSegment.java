package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * One byte: 1 while the peer is typing, 0 when the peer has the conversation open (seen); the
 * sender's MessagesActivity.sendTypingStatus(showTyping) passes showTyping as the byte.
 */
public class TypingOrSeenSegment extends DecodedMessage
{
	public TypingOrSeenSegment(byte[] data)
	{
		super(MessageType.TypingOrSeen.getCode(), data);
	}

	public boolean isSeen()
	{
		return !isTyping();
	}

	public boolean isTyping()
	{
		return payload.length > 0 && payload[0] == 1;
	}
}
