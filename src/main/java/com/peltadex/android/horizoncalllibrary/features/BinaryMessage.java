package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.File;
import java.io.IOException;

/**
 * A received file. It is written into the media folder under its own name (any folder part of
 * the name is dropped), prefixed with the time when that name is taken.
 */
public class BinaryMessage extends ChatMessage
{
	public BinaryMessage(String callId, BinarySegment segment) throws IOException
	{
		super(callId);
		String dir = Constants.getMediaPath(segment.isOutgoing());
		String name = new File(segment.getFileName()).getName();
		if (new File(dir, name).exists())
		{
			name = System.currentTimeMillis() + "_" + name;
		}
		this.reference = segment.save(dir, name);
		this.text = DateFormatter.localize(StringResources.fileLabel);
	}

	@Override
	public byte getType()
	{
		return MessageType.Binary.getCode();
	}
}
