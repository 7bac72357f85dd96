package com.peltadex.android.horizoncalllibrary.features;

/**
 * A Speex voice mail file, to be written into mediaPath.
 */
public class VoiceMailSegment extends MediaSegment
{
	private final String mediaPath;

	public VoiceMailSegment(byte[] data, String mediaPath, boolean outgoing)
	{
		super(MessageType.VoiceMail.getCode(), data, outgoing);
		this.mediaPath = mediaPath;
	}

	public String getMediaPath()
	{
		return mediaPath;
	}
}
