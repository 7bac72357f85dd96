/*
 * Gives MP4 video bytes the Mp4 type code and passes them, with the outgoing flag, to
 * MediaSegment.
 */
package com.peltadex.android.horizoncalllibrary.features;

/**
 * An MP4 video file.
 */
public class Mp4Segment extends MediaSegment
{
	public Mp4Segment(byte[] data, boolean outgoing)
	{
		super(MessageType.Mp4.getCode(), data, outgoing);
	}
}
