package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.features.MessageType;

import java.util.concurrent.Future;

/**
 * A message of a one-to-one conversation (also SMS and e-mail). Date and second date are the same.
 */
public class DirectMessage extends ChatThread
{
	/** Results of a receive that stores nothing: no message, handled, ignored, dropped. */
	public static final DirectMessage NONE = new DirectMessage(null);
	public static final DirectMessage HANDLED = new DirectMessage(null);
	public static final DirectMessage IGNORED = new DirectMessage(null);
	public static final DirectMessage DROP = new DirectMessage(null);

	public DirectMessage(String number, int direction, String body, byte type, String date, int status, boolean isNew,
			String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
			Future<? extends ChatThread> future, int timeToLive)
	{
		super(number, direction, body, type, date, date, status, isNew, reference, reference2, messageId, headerId, carbonCopy,
				future, timeToLive);
	}

	/**
	 * A message still being fetched on another thread; the Future gives the stored message.
	 */
	public DirectMessage(Future<? extends ChatThread> future)
	{
		this("", 0, "", MessageType.Unknown.getCode(), "", 0, false, "", "", 0L, 0L, false, future, 0);
	}

	/**
	 * With a second date (Data2) of its own, as a row read back from the table.
	 */
	public DirectMessage(String number, int direction, String body, byte type, String date, String time, int status,
			boolean isNew, String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
			Future<? extends ChatThread> future, int timeToLive)
	{
		super(number, direction, body, type, date, time, status, isNew, reference, reference2, messageId, headerId, carbonCopy,
				future, timeToLive);
	}
}
