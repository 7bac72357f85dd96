package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

import java.nio.charset.Charset;

/**
 * A segment whose data is UTF-8 text. Subclasses fix other type codes for text payloads.
 */
public class TextSegment extends DecodedMessage
{
	public TextSegment(byte[] data)
	{
		this(MessageType.Text.getCode(), data);
	}

	protected TextSegment(byte type, byte[] data)
	{
		super(type, data);
	}

	@Override
	public String toString()
	{
		return new String(payload, Charset.forName("UTF-8"));
	}
}
