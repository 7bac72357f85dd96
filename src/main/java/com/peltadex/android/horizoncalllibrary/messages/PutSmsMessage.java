/*
 * Builds the encoded packet that carries an SMS text for one user: the text and caller id go into
 * four parts, Packet encodes them, and the header is copied into a new data array.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PutSmsMessage extends PacketBase {

	protected static final byte[] emptyBytes = new byte[0];

    public PutSmsMessage(byte[] sessionKey, long uid, String message) {
        // Packet is given a size of 0 and an empty intro, with no registration prefix.
        byte[][] parts = buildParts(message.length(), message, uid);
        Packet packet = new Packet(sessionKey, Instruction.PutSms, uid, 0, (byte) 4, parts 
                , emptyBytes, false); 
        data = new byte[packet.getHeader().length];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(packet.getHeader());
    }
    
    protected byte[][] buildParts (int length, String message, long uid) {
    	// Part 0 holds the message bytes in the platform default charset, parts 1 and 2 are empty,
    	// and part 3 is the caller id picked for uid.
    	byte[][] parts = new byte[4][];
        ByteBuffer buffer1 = ByteBuffer.allocate(message.getBytes().length).order(ByteOrder.LITTLE_ENDIAN);
		String callerId = new NodeMessage().pickCallerId(uid);
            
        parts[3] = callerId.getBytes();

        parts[0] = buffer1.put(message.getBytes()).array(); 
        parts[1] = "".getBytes();
        parts[2] = "".getBytes();
        return parts;
	}

}
