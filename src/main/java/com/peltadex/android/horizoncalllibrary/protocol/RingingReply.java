package com.peltadex.android.horizoncalllibrary.protocol;

import com.peltadex.android.horizoncalllibrary.Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RingingReply {
	
	public int sequenceNumber;
	public byte statusFlags;
	public byte reasonCode;
	public long timestamp;
	public byte ringType;
	
	/**
	 * Little-endian: 2-byte sequence, status, reason, 8-byte timestamp, ring type, 13 bytes in
	 * all. Shorter input throws BufferUnderflowException.
	 */
	public RingingReply(byte[] bytes) {
		
		Session.logDebug("ReplyRinging", "bytes = " + bytes.length);
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		sequenceNumber = bb.getShort();
		statusFlags = bb.get();
		reasonCode = bb.get();
		timestamp = bb.getLong();
		ringType = bb.get();
		
	}

}
