package com.peltadex.android.horizoncalllibrary.features;

/**
 * Bits of the int32 Receipt segment: what the sender wants back for a message.
 */
public enum ReceiptFlags
{
	None(0),
	Ack(1),
	ReadReceipt(2);

	private final int value;

	ReceiptFlags(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
