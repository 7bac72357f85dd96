package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

import java.nio.charset.Charset;

/**
 * The 9-character sticker id: set id (6) followed by the sticker's locale code (3).
 */
public class StickerSegment extends DecodedMessage
{
	public StickerSegment(byte[] data)
	{
		super(MessageType.Sticker.getCode(), data);
	}

	public String getStickerId()
	{
		return new String(payload, Charset.forName("UTF-8")).trim();
	}
}
