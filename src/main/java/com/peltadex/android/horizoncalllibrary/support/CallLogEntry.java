package com.peltadex.android.horizoncalllibrary.support;

/**
 * One finished, missed or failed call, as stored in Recent_Calls: the charge is in cents (the
 * Units column) and the data in bytes.
 */
public class CallLogEntry
{
	private final CallType type;
	private final String number;
	private final int durationSeconds;
	private final int chargeCents;
	private final int dataBytes;

	public CallLogEntry(CallType type, String number, int durationSeconds, int chargeCents, int dataBytes)
	{
		this.type = type;
		this.number = number;
		this.durationSeconds = durationSeconds;
		this.chargeCents = chargeCents;
		this.dataBytes = dataBytes;
	}

	public CallType getType()
	{
		return type;
	}

	public String getNumber()
	{
		return number;
	}

	public int getDurationSeconds()
	{
		return durationSeconds;
	}

	public int getChargeCents()
	{
		return chargeCents;
	}

	public int getDataBytes()
	{
		return dataBytes;
	}
}
