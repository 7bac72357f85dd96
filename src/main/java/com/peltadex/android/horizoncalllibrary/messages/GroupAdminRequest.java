/*
 * Builds an admin packet for a group operation: the body lists group ids as 8-byte little-endian
 * longs, and the generic items are the operation code followed by each data string as UTF-8.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class GroupAdminRequest extends PacketBase
{
    public GroupAdminRequest(final byte[] password, final List<Long> groups, final GroupOperation operation, final String[] data)
    {
        final byte[] body = encodeMemberIds(groups);

        // One slot more than data, for the operation code at index 0. The count is sent as a
        // signed byte and Packet writes item lengths only when that count is positive, so it must
        // stay at or below 127 items.
        final byte[][] generic = new byte[data.length + 1][];
        generic[0]= ByteBuffer.wrap(operation.getCode().getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();
        for (int i=0; i<data.length; i++)
        {
            byte[] temp = new byte[0];
            try
            {
                temp = data[i].getBytes("UTF-8");
            }
            catch (final UnsupportedEncodingException e)
            {
                Session.logError("GroupAdminNodeRequestData", "Failed to get UTF-8 bytes", e);
            }
            generic[i+1] = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).array();
        }

        final Packet packet = new Packet(
                password,
                Instruction.Admin,
                0,
                0,
                (byte) generic.length,
                generic,
                body,
                false);
        this.data = packet.getHeader();
    }

    @Override
    public byte[] getData()
    {
        return data;
    }

    protected byte[] encodeMemberIds(final List<Long> gids)
    {
        byte[] body;
        // A null or empty list gives an empty body; two ids such as 10 and 20 give 16 bytes.
        if (gids != null && gids.size() > 0)
        {
            final ByteBuffer bb = ByteBuffer.allocate(gids.size() * 8).order(ByteOrder.LITTLE_ENDIAN);
            for (int i=0; i<gids.size(); i++)
            {
                bb.putLong(gids.get(i));
            }
            body = bb.array();
        }
        else
        {
            body = new byte[0];
        }
        return body;
    }
}
