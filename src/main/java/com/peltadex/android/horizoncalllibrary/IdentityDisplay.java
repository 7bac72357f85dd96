/*
 * Lists how an identity is shown, each constant carrying a byte code from 0x00 to 0x03. BY_CODE
 * maps each code back to its constant, e.g. 0x02 to FriendlyName.
 */
package com.peltadex.android.horizoncalllibrary;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Display Type setting for displaying to the local user in IP Calls
 *
 */
@SuppressLint("UseSparseArrays")
public enum IdentityDisplay
{
	None((byte) 0x00), 
	Picture((byte) 0x01), 
	FriendlyName((byte) 0x02), 
	PictureAndFriendlyName((byte) 0x03);

	private static final Map<Byte, IdentityDisplay> BY_CODE = new HashMap<Byte, IdentityDisplay>();

	/**
	 * Runs after the constants exist, as they are declared first, so values() yields all four.
	 */
	static
	{
		for (IdentityDisplay type : values())
		{
			BY_CODE.put(type.getCode(), type);
		}
	}

	private final byte code;

	private IdentityDisplay(byte code)
	{
		this.code = code;
	}

	public byte getCode()
	{
		return code;
	}
}
