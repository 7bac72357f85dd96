package com.peltadex.android.horizoncalllibrary.features;

/**
 * The address an e-mail came from.
 */
public class EmailFromSegment extends TextSegment
{
	public EmailFromSegment(byte[] data)
	{
		super(MessageType.EmailFrom.getCode(), data);
	}
}
