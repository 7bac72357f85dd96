package com.peltadex.android.horizoncalllibrary.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The text-message request sent on the node's message port (CallRouter.putUserTextMessage),
 * little-endian: the 8 account id bytes, the sender's userext, a length byte and the recipient's
 * number, and the message id. The text follows once the node accepts.
 */
public class PutUserMessageRequest {
	public final byte[] packet;

	public PutUserMessageRequest(byte[] idBytes, long userExt, String toPhoneNumber, long messageId) {
		byte[] to = toPhoneNumber.getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.allocate(idBytes.length + 8 + 1 + to.length + 8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(idBytes);
		bb.putLong(userExt);
		bb.put((byte) to.length);
		bb.put(to);
		bb.putLong(messageId);
		packet = bb.array();
	}
}
