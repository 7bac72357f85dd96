package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

/**
 * Credit sent to the recipient: int64 subscriber id, then int32 amount in hundredths.
 */
public class CreditTransferSegment extends DecodedMessage
{
	public CreditTransferSegment(byte[] data)
	{
		super(MessageType.CreditTransfer.getCode(), data);
	}

	/**
	 * The amount in hundredths, as sent: 2.5 credits read as 250.
	 */
	public float getAmount()
	{
		return payload.length >= 12 ? buffer().getInt(8) : 0;
	}
}
