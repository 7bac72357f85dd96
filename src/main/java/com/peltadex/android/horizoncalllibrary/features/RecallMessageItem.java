package com.peltadex.android.horizoncalllibrary.features;

/**
 * The sender takes back one of its messages, named by its MessageId.
 */
public class RecallMessageItem extends ChatMessage
{
	private final long recalledId;

	public RecallMessageItem(String callId, RecallMessageSegment segment)
	{
		super(callId);
		this.recalledId = segment.getMessageId();
	}

	@Override
	public byte getType()
	{
		return MessageType.RecallMessage.getCode();
	}

	public long getRecalledId()
	{
		return recalledId;
	}
}
