package com.peltadex.android.horizoncalllibrary.features;

/**
 * A JPEG picture (a thumbnail of at least 320 pixels).
 */
public class JpegSegment extends MediaSegment
{
	public JpegSegment(byte[] data, boolean outgoing)
	{
		super(MessageType.Jpeg.getCode(), data, outgoing);
	}
}
