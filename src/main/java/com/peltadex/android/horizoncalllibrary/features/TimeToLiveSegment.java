package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Seconds a message lives after it is read, int32 (the sender's timer plus 2).
 */
public class TimeToLiveSegment extends DecodedMessage
{
	public TimeToLiveSegment(byte[] data)
	{
		super(MessageType.TimeToLive.getCode(), data);
	}

	public int getDuration()
	{
		return payload.length >= 4 ? buffer().getInt() : 0;
	}
}
