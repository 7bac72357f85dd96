/*
 * Builds an e-mail message from its segments: the sender's address becomes the source and so the
 * conversation, the body becomes the text, and the Sender segment becomes the from label.
 */
package com.peltadex.android.horizoncalllibrary.features;

/**
 * An e-mail delivered by the server. Its conversation is the sender's address.
 */
public class EmailMessage extends ChatMessage
{
	private final String subject;

	public EmailMessage(EmailFromSegment address, EmailSubjectSegment subject, TextSegment body, SenderSegment sender)
	{
		super(address.toString());
		this.subject = subject.toString();
		this.text = body.toString();
		this.from = sender.toString();
	}

	@Override
	public byte getType()
	{
		return MessageType.EmailFrom.getCode();
	}

	public String getAddress()
	{
		return source;
	}

	public String getSubjectLine()
	{
		return subject;
	}
}
