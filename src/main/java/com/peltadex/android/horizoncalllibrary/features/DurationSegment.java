package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * The length of a voice mail or advert in seconds, int32.
 */
public class DurationSegment extends DecodedMessage
{
	public DurationSegment(byte[] data)
	{
		super(MessageType.Duration.getCode(), data);
	}

	public int getDuration()
	{
		return payload.length >= 4 ? buffer().getInt() : 0;
	}
}
