package com.peltadex.android.horizoncalllibrary.features;

/**
 * A received message, made by MessageEnvelope.createMessage from the envelope's segments. The
 * receivers store it as a row of the Messages table: toString() is the Message column, getType()
 * the Type column and getFrom() the Reference column.
 */
public abstract class ChatMessage
{
	/** The number the message came from (the call id of the envelope). */
	protected final String source;
	protected String text = "";
	/** A file path or coordinates, when the message has one. */
	protected String reference;
	/** The sender named by a From segment, for example the member of a group. */
	protected String from;
	protected int timeToLive;

	public ChatMessage(String source)
	{
		this.source = source;
	}

	public abstract byte getType();

	public byte getMessageType()
	{
		return getType();
	}

	public String getNumber()
	{
		return source;
	}

	public String getSubtitle()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	/**
	 * The value for the Reference column: the file path or coordinates of the message, else the
	 * sender from the From segment, else the number it came from.
	 */
	public String getFrom()
	{
		return reference != null ? reference : from != null ? from : source;
	}

	/**
	 * The sender label for the conversation (Chats.FromLabel), or null when no From segment named
	 * one.
	 */
	public String getLabel()
	{
		return from;
	}

	public void setTimeToLive(int seconds)
	{
		this.timeToLive = seconds;
	}

	public int getExpiry()
	{
		return timeToLive;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
