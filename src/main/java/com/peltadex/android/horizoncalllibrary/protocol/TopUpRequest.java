package com.peltadex.android.horizoncalllibrary.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The voucher top-up request sent on the node's text port (CallRouter.CreditTopUp), little-endian:
 * the 8 account id bytes, the userext, a length byte and the UTF-8 voucher number, the date as
 * yyyymmdd and the voucher pin.
 */
public class TopUpRequest {
	public final byte[] packet;

	public TopUpRequest(byte[] idBytes, long userExt, String voucherNumber, long yyyymmdd, long pin) {
		byte[] voucher = voucherNumber.getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.allocate(idBytes.length + 8 + 1 + voucher.length + 8 + 8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(idBytes);
		bb.putLong(userExt);
		bb.put((byte) voucher.length);
		bb.put(voucher);
		bb.putLong(yyyymmdd);
		bb.putLong(pin);
		packet = bb.array();
	}
}
