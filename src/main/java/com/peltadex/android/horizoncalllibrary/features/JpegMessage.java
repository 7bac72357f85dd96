package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.IOException;

/**
 * A received JPEG picture. It is written into the media folder (Inbox, or Outbox for our own) under a new
 * name, and that path becomes the reference.
 */
public class JpegMessage extends ChatMessage
{
	public JpegMessage(String callId, JpegSegment segment) throws IOException
	{
		super(callId);
		this.reference = segment.save(Constants.getMediaPath(segment.isOutgoing()), DecodedMessage.generateFileName(".jpg"));
		this.text = DateFormatter.localize(StringResources.imageLabel);
	}

	@Override
	public byte getType()
	{
		return MessageType.Jpeg.getCode();
	}
}
