package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.IOException;

/**
 * A sticker. The reference is the sticker's image path; an image not yet on the device is fetched
 * when the message is shown.
 */
public class StickerMessage extends ChatMessage
{
	public StickerMessage(StickerSegment segment, String callId, TextSegment caption) throws IOException
	{
		super(callId);
		String id = segment.getStickerId();
		if (id.length() < 9)
		{
			throw new IOException("Invalid sticker id: " + id);
		}
		this.reference = Constants.getStickerPath(Sticker.extractSetId(id), Sticker.extractLocale(id));
		this.text = caption == null ? "" : caption.toString();
	}

	@Override
	public byte getType()
	{
		return MessageType.Sticker.getCode();
	}
}
