/*
 * Carries a message type byte and text on top of the shared send state. It can be built from a
 * ChatThread or from separate values, and setMessageType can change the type afterwards.
 * MessageTaskBase does the sending and the result handling.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.messages.ChatThread;

public abstract class MessageTask extends MessageTaskBase
{
	protected byte messageType;
	protected String messageText;

	

	public MessageTask(Activity activity, long sessionId, ChatThread message, long timestamp, boolean deliverable, int priority)
	{
		// The thread's number becomes the recipient, its body the message body, and getReference2
		// the group id; getReference is kept as messageText.
		super(activity, sessionId, message.getNumber(), message.getBody(), message.getReference2(), timestamp, deliverable, priority);
		this.messageType = message.getType();
		this.messageText = message.getReference();
	}
	public MessageTask(Activity activity, long sessionId, String recipient, String messageBody, byte messageType, String messageText, String groupId, long timestamp, boolean deliverable, int priority)
	{
		super(activity, sessionId, recipient, messageBody, groupId, timestamp, deliverable, priority);

		this.messageType = messageType;
		this.messageText = messageText;
	}

	public void setMessageType(byte type)
	{
		this.messageType = type;
	}
}
