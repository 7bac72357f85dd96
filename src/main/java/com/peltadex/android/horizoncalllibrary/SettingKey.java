/*
 * Server setting keys, each with a decimal string code, e.g. charging is "8" and
 * callerAppPermissions "29". No constant here has a code from 16 to 24.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Server Setting Keys
 */
public enum SettingKey
{
	charging("8"), creditBalance("9"), minUnitsRealTime("10"), dataCoefRealTime(
			"11"), mtcCoefs("12"), c0("13"), c1("14"), c2("15"),

	dnis("25"), callerUserExt("26"), messageReceivedDate("27"), typingSignal("28"),
	callerAppPermissions("29");

	private final String code;

	private SettingKey(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return this.code;
	}
}
