package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

import java.nio.charset.Charset;

/**
 * The caller's ringback media: int64 id, int32 name length, then the file name in UTF-8. The
 * sound travels in an Mp3 or VoiceMail segment of the same envelope.
 */
public class ProgressMediaSegment extends DecodedMessage
{
	public ProgressMediaSegment(byte[] data)
	{
		super(MessageType.ProgressMedia.getCode(), data);
	}

	/**
	 * The file name, or "" when none is given.
	 */
	public String getFileId()
	{
		if (payload.length < 12)
		{
			return "";
		}
		int len = Math.min(Math.max(buffer().getInt(8), 0), payload.length - 12);
		return new String(payload, 12, len, Charset.forName("UTF-8"));
	}
}
