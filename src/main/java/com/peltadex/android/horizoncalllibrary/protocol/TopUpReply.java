package com.peltadex.android.horizoncalllibrary.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 5-byte reply to a TopUpRequest: a status byte (0 when the top-up was accepted) and the new
 * balance as a little-endian float.
 */
public class TopUpReply {
	public final int status;
	public final float balance;

	public TopUpReply(byte[] bytes) {
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		status = bb.get();
		balance = bb.getFloat();
	}
}
