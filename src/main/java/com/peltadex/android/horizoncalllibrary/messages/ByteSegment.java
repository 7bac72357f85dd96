/*
 * Wraps a type byte and raw bytes as a decoded message whose size is the inherited payload array's
 * length.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;

public class ByteSegment extends DecodedMessage {
    public ByteSegment(byte type, byte[] data) {
        super(type, data);
    }

    @Override
    public int getSize() {
        return payload.length;
    }
}
