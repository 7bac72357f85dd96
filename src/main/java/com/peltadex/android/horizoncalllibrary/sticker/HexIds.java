/*
 * Increments hexadecimal id strings by one, either plainly or as three-digit strings; input that
 * is not hex throws NumberFormatException.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

public class HexIds {	
	protected static int radix = 16;	
	
	public static String incrementHex(String value){
		
		String result = null;
		
		result = Integer.toHexString(Integer.parseInt(value,radix) + 1);
		
		return result;
	}
	
	public static String incrementHexPadded(String value){
		
		String result = null;
		String hex;
		
		hex = Integer.toHexString(Integer.parseInt(value,radix) + 1);	
		// Keeps the last three digits: "00f" parses to 15, so hex is "10", and
		// "00010".substring(2) gives "010".
		result = ("000" + hex).substring(hex.length());
		
		return result;
	}
}
