package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;

/**
 * Tells that the peer took a screenshot. The text is the peer's name and the notice.
 */
public class ScreenshotMessage extends ChatMessage
{
	private final ScreenshotSegment info;

	public ScreenshotMessage(String callId, ScreenshotSegment info)
	{
		super(callId);
		this.info = info;
		this.text = Session.getContactName(callId, true) + " " + StringResources.screenshotNotice;
	}

	@Override
	public byte getType()
	{
		return MessageType.Screenshot.getCode();
	}

	public ScreenshotSegment getInfo()
	{
		return info;
	}
}
