package com.peltadex.android.horizoncalllibrary.protocol;

import com.peltadex.android.horizoncalllibrary.Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RingingReply {
	
	public int udpPort;
	public byte cidType;
	public byte quality;
	public long cid;
	public byte vCallIndex;
	
	/**
	 * Little-endian: 2-byte UDP port, caller id type, quality, 8-byte caller id, call index, 13 bytes in
	 * all. Shorter input throws BufferUnderflowException.
	 */
	public RingingReply(byte[] bytes) {
		
		Session.logDebug("ReplyRinging", "bytes = " + bytes.length);
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		udpPort = bb.getShort() & 0xFFFF;
		cidType = bb.get();
		quality = bb.get();
		cid = bb.getLong();
		vCallIndex = bb.get();
		
	}

}
