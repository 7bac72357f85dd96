package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

import java.nio.charset.Charset;

/**
 * The sender's profile: int64 profile id (its user ext), int32 name length, then the friendly
 * name in UTF-8. The picture travels in a Png or Jpeg segment of the same envelope.
 */
public class MetaDataSegment extends DecodedMessage
{
	public MetaDataSegment(byte[] data)
	{
		super(MessageType.MetaData.getCode(), data);
	}

	public long getProfileId()
	{
		return payload.length >= 8 ? buffer().getLong() : 0L;
	}

	public String getFriendlyName()
	{
		if (payload.length < 12)
		{
			return "";
		}
		int len = Math.min(Math.max(buffer().getInt(8), 0), payload.length - 12);
		return new String(payload, 12, len, Charset.forName("UTF-8"));
	}
}
