package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * The id (MessageId) of a message the sender takes back, int64.
 */
public class RecallMessageSegment extends DecodedMessage
{
	public RecallMessageSegment(byte[] data)
	{
		super(MessageType.RecallMessage.getCode(), data);
	}

	public long getMessageId()
	{
		return payload.length >= 8 ? buffer().getLong() : 0L;
	}
}
