package com.peltadex.android.horizoncalllibrary.features;

/**
 * The subject line of an e-mail.
 */
public class EmailSubjectSegment extends TextSegment
{
	public EmailSubjectSegment(byte[] data)
	{
		super(MessageType.EmailSubject.getCode(), data);
	}
}
