package com.peltadex.android.horizoncalllibrary.messages;

import java.util.concurrent.Future;

/**
 * One stored message, field by field the columns of the Messages table. A receive that runs on
 * another thread is represented by its Future instead (getFuture).
 */
public class ChatThread
{
	private final String number;
	private final int direction;
	private final String body;
	private final byte type;
	private final String date;
	private final String time;
	private final int status;
	private final boolean isNew;
	private final String reference;
	private final String reference2;
	private final long messageId;
	private final long headerId;
	private final boolean carbonCopy;
	private final Future<? extends ChatThread> future;
	private final int timeToLive;

	/**
	 * @param number     the conversation: the peer's number, e-mail address or group id (Groups.Number)
	 * @param direction  0 received, 1 sent, 2 received SMS, 3 sent SMS
	 * @param body       the text (Message)
	 * @param type       the MessageType code (Type)
	 * @param date       the date (Date) and the second date (Data2)
	 * @param status     5 sending, 4 failed, 6 too large, 0 sent or received, 255 informational
	 * @param isNew      unread (Is_New)
	 * @param reference  file path, coordinates or sender (Reference)
	 * @param reference2 e-mail subject or the group member who sent it (Reference2)
	 * @param messageId  the message id (MessageId)
	 * @param headerId   the server's push header id (HeaderId)
	 * @param carbonCopy sent by this user from another device (Is_CarbonCopy)
	 * @param timeToLive self-destruct seconds, 0 for none (TTLDuration)
	 */
	protected ChatThread(String number, int direction, String body, byte type, String date, String time, int status, boolean isNew,
			String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
			Future<? extends ChatThread> future, int timeToLive)
	{
		this.number = number;
		this.direction = direction;
		this.body = body;
		this.type = type;
		this.date = date;
		this.time = time;
		this.status = status;
		this.isNew = isNew;
		this.reference = reference;
		this.reference2 = reference2;
		this.messageId = messageId;
		this.headerId = headerId;
		this.carbonCopy = carbonCopy;
		this.future = future;
		this.timeToLive = timeToLive;
	}

	public String getNumber()
	{
		return number;
	}

	public int getDirection()
	{
		return direction;
	}

	public String getBody()
	{
		return body;
	}

	public byte getType()
	{
		return type;
	}

	public String getDate()
	{
		return date;
	}

	/**
	 * The second date (Data2).
	 */
	public String getTime()
	{
		return time;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public String getReference()
	{
		return reference;
	}

	public String getReference2()
	{
		return reference2;
	}

	public long getMessageId()
	{
		return messageId;
	}

	public long getHeaderId()
	{
		return headerId;
	}

	public boolean isCarbonCopy()
	{
		return carbonCopy;
	}

	public Future<? extends ChatThread> getFuture()
	{
		return future;
	}

	public int getTimeToLive()
	{
		return timeToLive;
	}
}
