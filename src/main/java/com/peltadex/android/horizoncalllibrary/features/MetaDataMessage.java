package com.peltadex.android.horizoncalllibrary.features;

/**
 * The sender's profile: friendly name and the path of the picture written for it ("" without a
 * picture). It is not shown as a message.
 */
public class MetaDataMessage extends ChatMessage
{
	private final String friendlyName;

	public MetaDataMessage(String callId, MetaDataSegment segment, String picturePath)
	{
		super(callId);
		this.friendlyName = segment.getFriendlyName();
		this.text = friendlyName;
		this.reference = picturePath;
	}

	@Override
	public byte getType()
	{
		return MessageType.MetaData.getCode();
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}
}
