package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A location: float latitude, float longitude, int32 accuracy in metres, int32 text length, then
 * the text in UTF-8.
 */
public class GpsCoordsSegment extends DecodedMessage
{
	public GpsCoordsSegment(byte[] data)
	{
		super(MessageType.GpsCoords.getCode(), data);
	}

	/**
	 * "latitude;longitude;accuracy", the form the sender stores, or "" for a short segment.
	 */
	public String getCoordinates()
	{
		if (payload.length < 12)
		{
			return "";
		}
		ByteBuffer b = buffer();
		return b.getFloat() + ";" + b.getFloat() + ";" + b.getInt();
	}

	public String getText()
	{
		if (payload.length < 16)
		{
			return "";
		}
		int len = Math.min(Math.max(buffer().getInt(12), 0), payload.length - 16);
		return new String(payload, 16, len, Charset.forName("UTF-8"));
	}
}
