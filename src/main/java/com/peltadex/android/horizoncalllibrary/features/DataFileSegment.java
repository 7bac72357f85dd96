package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.StringResources;

import java.io.IOException;

/**
 * A received voice mail (despite the name, a message, not a segment). The file is written into
 * the segment's media path as unpl&lt;number&gt;_00_&lt;time&gt;[_&lt;seconds&gt;].spx, the name
 * VoicemailEntry reads.
 */
public class DataFileSegment extends ChatMessage
{
	private final int duration;

	public DataFileSegment(String callId, VoiceMailSegment voiceMail) throws IOException
	{
		this(callId, voiceMail, null);
	}

	public DataFileSegment(String callId, VoiceMailSegment voiceMail, DurationSegment duration) throws IOException
	{
		super(callId);
		this.duration = duration == null ? 0 : duration.getDuration();
		String name = "unpl" + callId + "_00_" + System.currentTimeMillis() + (this.duration > 0 ? "_" + this.duration : "") + ".spx";
		// The reference is the file's name in the media folder, where the player and the list look.
		voiceMail.save(voiceMail.getMediaPath(), name);
		this.reference = name;
		this.text = StringResources.voicemailText;
	}

	@Override
	public byte getType()
	{
		return MessageType.VoiceMail.getCode();
	}

	public int getDuration()
	{
		return duration;
	}
}
