package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Sent by the server when a member joins: the user ext of the new member, int64.
 */
public class NewJoinerSegment extends DecodedMessage
{
	public NewJoinerSegment(byte[] data)
	{
		super(MessageType.NewJoiner.getCode(), data);
	}

	public long getUserExt()
	{
		return payload.length >= 8 ? buffer().getLong() : 0L;
	}
}
