package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Sent by the server with an advert: the advert id, int64, then the sponsor credit in cents and the
 * days the advert stays valid, int32 each (0 when left out). Text, duration, sound or pictures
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

	public int getBalance()
	{
		return payload.length >= 12 ? buffer().getInt(8) : 0;
	}

	public int getValidityDays()
	{
		return payload.length >= 16 ? buffer().getInt(12) : 0;
	}
}
