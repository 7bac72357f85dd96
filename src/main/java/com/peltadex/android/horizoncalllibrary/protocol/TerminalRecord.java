/*
 * Builds a fixed 32-byte little-endian packet from a MiniHeader built with 4, the session id and
 * the timestamp as 8-byte longs, and the terminal id's bytes, in that order; any bytes left after
 * the id stay zero.
 */
package com.peltadex.android.horizoncalllibrary.protocol;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TerminalRecord {
	private static final String logTag = TerminalRecord.class.getName();
	private byte[] packet;
	private long sessionId;	
	private String terminalId;
	private MiniHeader header;
	
	public TerminalRecord(long sessionId, long timeStamp, String terminalId) {		
		packet = new byte[32];
		
		try {
			this.terminalId = new String (terminalId.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Session.logDebug(logTag, "Error converting terminal id to utf 8 encoding");
		}
		
        ByteBuffer bb = ByteBuffer.wrap(packet);
        bb.order(ByteOrder.LITTLE_ENDIAN);
		
        header = new MiniHeader(4);
        
		this.sessionId = sessionId;
		bb.put(header.data);
		bb.putLong(sessionId);
		bb.putLong(timeStamp);
		// Writes the argument's bytes in the platform default charset, not the stored copy; they
		// must fit in what remains of the 32 bytes or put throws BufferOverflowException.
		bb.put(terminalId.getBytes());
	}
	
	public byte[] getPacket() {return packet;}
}
