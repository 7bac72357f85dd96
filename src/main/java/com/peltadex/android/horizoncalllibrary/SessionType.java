/*
 * Lists three session kinds, each holding a fixed byte code of 0, 1 or 2.
 */
package com.peltadex.android.horizoncalllibrary;

public enum SessionType {
	
	None((byte) 0), Call((byte) 1), Surf((byte) 2);
	
	private final byte code;           
	
	private SessionType(byte code) {
		this.code = code;
	}		    
}
