/*
 * Builds a fixed 12-byte little-endian header from an instruction code, with equality and hashing
 * based on its bytes and the instruction field.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MiniHeader {
    public byte[] data;
    /**
     * The constructor never sets this, so it stays 0 unless assigned through the public field.
     * equals and hashCode still compare it.
     */
    public byte instruction;
    
    public MiniHeader (short instructionCode) {
        // Layout: four signature bytes, a 4-byte int, the short 4, then the instruction code in
        // bytes 10 and 11.
        data = new byte[12];
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        //MagicSignature = 8Ch 9Eh 8Eh 9Eh
        buf.put((byte) 0x8C); buf.put((byte) 0x9E); buf.put((byte) 0x8E); buf.put((byte) 0x9E);
        //Magic parameter
        buf.putInt(0x2021F00);
        buf.putShort((short) 4);
        buf.putShort(instructionCode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MiniHeader other = (MiniHeader) obj;
        if (!Arrays.equals(data, other.data)) {
            return false;
        }
        if (instruction != other.instruction) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + instruction;
        return result;
    }

    @Override
    public String toString() {
        return "MiniHeader_v2 [data=" + Arrays.toString(data) + ", instruction=" + instruction + "]";
    }
}
