package com.peltadex.android.horizoncalllibrary.features;

/**
 * The sender: a number, or the group id a group message came through.
 */
public class SenderSegment extends TextSegment
{
	public SenderSegment(byte[] data)
	{
		super(MessageType.From.getCode(), data);
	}
}
