package com.peltadex.android.horizoncalllibrary.support;

/**
 * Kind of a recent call. The value is what the Type column of Recent_Calls holds; the missed-calls
 * filter matches every value containing "Missed".
 */
public enum CallType
{
	DIALLED("Dialled"),
	ANSWERED("Answered"),
	MISSED("Missed"),
	MISSED_OUTBOUND("Missed Outbound");

	private final String value;

	CallType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
