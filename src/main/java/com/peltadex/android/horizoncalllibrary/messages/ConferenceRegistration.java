/*
 * Builds a conference registration packet for the given instruction, with a 20-byte body holding
 * the caller extension, conference id and coefficient. Its four generic items carry the
 * instruction's toString text, two empty strings and a caller id that NodeMessage picks for the
 * conversation. Packet signs it with the password, and the result is kept in data for getData.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConferenceRegistration extends PacketBase
{
    private static final String TAG = PutDataMessage.class.getName();

    public ConferenceRegistration(final byte[] password,
                                  final long conversationId,
                                  final long callerUserExt,
                                  final long conferenceId,
                                  final float coeff,
                                  final Instruction instruction)
    {
        final byte[] body = buildRegistrationData(callerUserExt, conferenceId, coeff);
        final NodeMessage nodeMessage = new NodeMessage();

        // Build the caller Id
        final String callerId = nodeMessage.pickCallerId(conversationId);

        // The two empty items hold positions 1 and 2 so the caller id sits at index 3; Packet
        // writes each empty item as a 2-byte zero length with no data.
        final byte[][] generic = new byte[4][];
        generic[0]= instruction.toString().getBytes();
        generic[1]= "".getBytes();
        generic[2]= "".getBytes();
        generic[3]= callerId.getBytes();

       final Packet packet = new Packet(
                password,
                instruction,
                conversationId,
                0,
                (byte)generic.length,
                generic,
                body,
                false);

        data = packet.getHeader();
    }

    @Override
    public byte[] getData()
    {
        return data;
    }

    protected byte[] buildRegistrationData(final long callerUserExt, final long conferenceId, final float coeff)
    {
        // 8 + 8 + 4 bytes written little-endian; bb.array() returns this same array.
        final byte[] converted = new byte[20];

        final ByteBuffer bb = ByteBuffer.wrap(converted);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(callerUserExt);
        bb.putLong(conferenceId);
        bb.putFloat(coeff);
        final byte[] body = bb.array();
        com.peltadex.android.horizoncalllibrary.Session.logDebug(TAG, "ClientJoinConference registration data: " + com.peltadex.android.horizoncalllibrary.support.DateFormatter.toHex(body));
        return body;
    }

}
