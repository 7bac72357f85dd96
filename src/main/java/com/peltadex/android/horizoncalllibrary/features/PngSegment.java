package com.peltadex.android.horizoncalllibrary.features;

/**
 * A PNG picture (a thumbnail of at least 320 pixels).
 */
public class PngSegment extends MediaSegment
{
	public PngSegment(byte[] data, boolean outgoing)
	{
		super(MessageType.Png.getCode(), data, outgoing);
	}
}
