package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Tells that the peer took a screenshot of the conversation. The sender puts one byte 0.
 */
public class ScreenshotSegment extends DecodedMessage
{
	public ScreenshotSegment(byte[] data)
	{
		super(MessageType.Screenshot.getCode(), data);
	}

	/**
	 * True when the segment carries its flag byte.
	 */
	public boolean isSet()
	{
		return payload.length > 0;
	}
}
