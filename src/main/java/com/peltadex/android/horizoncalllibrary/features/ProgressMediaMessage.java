package com.peltadex.android.horizoncalllibrary.features;

/**
 * The sender's ringback media, written to mediaPath ("" when none came). It is not shown as a
 * message.
 */
public class ProgressMediaMessage extends ChatMessage
{
	public ProgressMediaMessage(String callId, ProgressMediaSegment segment, String mediaPath)
	{
		super(callId);
		this.text = segment.getFileId();
		this.reference = mediaPath;
	}

	@Override
	public byte getType()
	{
		return MessageType.ProgressMedia.getCode();
	}
}
