/*
 * A chat message whose text is passed in as it stands, stored under the Text type code.
 */
package com.peltadex.android.horizoncalllibrary.features;

public class TextMessage extends ChatMessage
{
	public TextMessage(String callId, String text)
	{
		super(callId);
		this.text = text;
	}

	@Override
	public byte getType()
	{
		return MessageType.Text.getCode();
	}
}
