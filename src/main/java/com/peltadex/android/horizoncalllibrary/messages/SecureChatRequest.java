/*
 * Builds a secure-chat registration packet. The user id becomes an eight-byte little-endian seed,
 * and the caller id picked for that user fills the fourth of four parameters. The Packet header is
 * stored as data, which getData returns directly.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SecureChatRequest extends PacketBase {

    private static final String logTag = SecureChatRequest.class.getName();

    public SecureChatRequest(byte requestKey[], long userId) {
        byte[] byteSeed = toLittleEndianBytes(new long[]{userId});
        NodeMessage nm = new NodeMessage();
        final String cid = nm.pickCallerId(userId);
        String[] PARAMETERS = {"", "", "", cid};
        // Each row is replaced in the loop with its parameter's own bytes, so only the row count
        // of four is used from these sizes.
        int[] SIZES = {4, PARAMETERS[3].getBytes().length};
        byte[][] result = (byte[][]) Array.newInstance(byte.class, SIZES);
        for (int i = 0; i < PARAMETERS.length; i++) {
            result[i] = PARAMETERS[i].getBytes();
        }
        Packet req =
                new Packet(requestKey, Instruction.SecureChat, userId, 0, (byte) 4, result,
                        byteSeed, false);
        this.data = req.getHeader();

        new ByteCipher();
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    protected byte[] toLittleEndianBytes(long... data) {
        // Long.SIZE / Byte.SIZE is 8, so one long gives an 8-byte buffer. The hex form is only
        // logged.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[Long.SIZE * data.length / Byte.SIZE]);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (long aData : data) {
            byteBuffer.putLong(aData);
        }
        byte b[] = byteBuffer.array();
        String bs = DateFormatter.toHex(b);
        Session.logDebug(logTag, "SecureChat registration data: " + bs);
        return b;
    }

}
