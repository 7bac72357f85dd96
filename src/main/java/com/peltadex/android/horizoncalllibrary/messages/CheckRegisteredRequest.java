/*
 * Sends a check-if-registered packet whose body is the user extensions as 8-byte little-endian
 * longs, with no generic items and optional rerouting.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CheckRegisteredRequest extends PacketBase
{
    public CheckRegisteredRequest(final byte[] password, final Long[] userExts, final boolean reroutable)
    {
        final byte[] ids = encodeIds(userExts);
        final Packet packet = new Packet(password, Instruction.CheckIfRegistered, 0, ids, reroutable);

        this.data = new byte[packet.getHeader().length];
        final ByteBuffer bb = ByteBuffer.wrap(this.data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(packet.getHeader());
    }

    protected byte[] encodeIds(final Long[] ids)
    {
        // Three ids give a 24-byte body, and Packet then sizes the packet at 75 + 24 = 99 bytes,
        // 111 with the prefix; a null element fails on unboxing.
        final byte[] encoded = new byte[ids.length * 8];
        final ByteBuffer bb = ByteBuffer.wrap(encoded);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < ids.length; i++)
        {
            bb.putLong(ids[i]);
        }
        return encoded;
    }
}
