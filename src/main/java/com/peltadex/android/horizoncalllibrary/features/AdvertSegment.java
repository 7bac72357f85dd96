package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Sent by the server with an advert: the advert id, int64. Text, duration, sound or pictures
 * travel in their own segments.
 */
public class AdvertSegment extends DecodedMessage
{
	public AdvertSegment(byte[] data)
	{
		super(MessageType.Advert.getCode(), data);
	}

	public long getAdvertId()
	{
		return payload.length >= 8 ? buffer().getLong() : 0L;
	}
}
