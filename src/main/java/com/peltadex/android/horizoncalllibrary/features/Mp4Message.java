package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.IOException;

/**
 * A received video. It is written into the media folder (Inbox, or Outbox for our own) under a new
 * name, and that path becomes the reference.
 */
public class Mp4Message extends ChatMessage
{
	public Mp4Message(String callId, Mp4Segment segment) throws IOException
	{
		super(callId);
		this.reference = segment.save(Constants.getMediaPath(segment.isOutgoing()), DecodedMessage.generateFileName(".mp4"));
		this.text = DateFormatter.localize(StringResources.videoLabel);
	}

	@Override
	public byte getType()
	{
		return MessageType.Mp4.getCode();
	}
}
