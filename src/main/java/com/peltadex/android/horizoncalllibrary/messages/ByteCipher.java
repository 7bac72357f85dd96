package com.peltadex.android.horizoncalllibrary.messages;

/**
 * The protocol's own transform for the text items of a request, the info and values of a node
 * reply, message envelopes and push generic data. It takes no key: every call starts the same
 * fixed keystream at position 0 and XORs it over the bytes, so the result has the input's length
 * (length prefixes are written from the plain bytes), and coding twice gives the input back, which
 * makes encode, decode and decrypt the same operation. A coded envelope can therefore be passed on
 * unchanged. It hides the bytes from a casual reader only; secure chats add their own AES layer.
 */
public class ByteCipher {

	/** The keystream starts from the protocol's magic number (8C 9E 8E 9E). */
	private static final int SEED = 0x9E8E9E8C;

	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		byte[] result = new byte[data.length];
		int state = SEED;
		for (int i = 0; i < data.length; i++) {
			state = state * 1103515245 + 12345;
			result[i] = (byte) (data[i] ^ (state >>> 16));
		}
		return result;
	}

	public static byte[] decode(byte[] data) {
		return encode(data);
	}

	public static byte[] decrypt(byte[] data) {
		return encode(data);
	}
}
