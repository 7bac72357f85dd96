/*
 * Builds an admin-instruction packet whose generic items are a user command's code followed by
 * zero, one or two string payloads, and keeps the finished bytes for getData. Each constructor
 * fills the item array and hands it to Packet with conversation id 0, sequence 0, an empty body
 * and no rerouting. It then stores Packet's header array, which holds the whole signed packet,
 * mini header prefix included.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdminCommandRequest extends PacketBase
{
    public AdminCommandRequest(final byte[] password, final UserCommand command)
    {
        final byte[][] generic;
        generic = new byte[][]{command.getCode().getBytes()};

        // array() returns the very array that was wrapped, so setting the byte order changes
        // nothing and the item keeps the default-charset bytes of the code string.
        final byte[] converted = ByteBuffer.wrap(command.getCode().getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();

        generic[0] = converted;

        // Example: VerifyPin gives the 3-byte item "116", and Packet counts 3 + 75 fixed bytes + 2
        // for the item's length field, so packetSize is 80 and the stored array is 92 bytes with
        // the 12-byte prefix.
        final Packet packet = new Packet(
                password,
                Instruction.Admin,
                0,
                0,
                (byte) generic.length,
                generic,
                new byte[0],
                false);

        data = packet.getHeader();
    }

    public AdminCommandRequest(final byte[] password, final UserCommand command, final String payload)
    {
        final byte[][] generic;

        generic = new byte[][]{command.getCode().getBytes(), payload.getBytes()};

        // Payload bytes are taken the same way as the code; an empty payload becomes a zero-length
        // item, for which Packet writes only the length 0.
        final byte[] converted0 = ByteBuffer.wrap(command.getCode().getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();
        final byte[] converted1 = ByteBuffer.wrap(payload.getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();

        generic[0] = converted0;
        generic[1] = converted1;

        final Packet packet = new Packet(
                password,
                Instruction.Admin,
                0,
                0,
                (byte) generic.length,
                generic,
                new byte[0],
                false);

        data = packet.getHeader();
    }

    public AdminCommandRequest(final byte[] password, final UserCommand command, final String payload1, final String payload2)
    {
        final byte[][] generic;

        // A null payload throws NullPointerException here, before any packet is built.
        generic = new byte[][]{command.getCode().getBytes(), payload1.getBytes(), payload2.getBytes()};

        final byte[] converted0 = ByteBuffer.wrap(command.getCode().getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();
        final byte[] converted1 = ByteBuffer.wrap(payload1.getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();
        final byte[] converted2 = ByteBuffer.wrap(payload2.getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();

        generic[0] = converted0;
        generic[1] = converted1;
        generic[2] = converted2;

        final Packet packet = new Packet(
                password,
                Instruction.Admin,
                0,
                0,
                (byte) generic.length,
                generic,
                new byte[0],
                false);

        data = packet.getHeader();
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes it changes the
     * packet.
     */
    @Override
    public byte[] getData()
    {
        return data;
    }
}
