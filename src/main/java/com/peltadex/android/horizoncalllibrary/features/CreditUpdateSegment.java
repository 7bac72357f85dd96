package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Sent by the server when the balance changed. Its presence alone triggers a refresh.
 */
public class CreditUpdateSegment extends DecodedMessage
{
	public CreditUpdateSegment(byte[] data)
	{
		super(MessageType.CreditUpdate.getCode(), data);
	}
}
