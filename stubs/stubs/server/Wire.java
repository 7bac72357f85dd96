/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the node protocol's byte layouts, as the app's messages.Packet, messages.MiniHeader,
 * node.NodeMessage and protocol.MiniHeader write and read them. Little-endian throughout.
 */
package stubs.server;

import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Wire {
    /** 8C 9E 8E 9E read as a little-endian int: the magic of both headers. */
    static final int MAGIC = 0x9E8E9E8C;
    /** A status byte that the app reads as ResponseStatus.OK. */
    static final int OK = 200;

    private Wire() {
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A client request: the 12-byte messages.MiniHeader and the messages.Packet behind it. */
    static final class Request {
        byte[] raw;
        int instruction;
        String terminalId;
        long billingId;
        long userExt;
        long conversationId;
        int sequence;
        /** The position the app sends in every request header (Setting.GPSLongitude/GPSLatitude). */
        float longitude, latitude;
        final List<String> items = new ArrayList<>();
        byte[] body;

        String item(int index) {
            return index < items.size() ? items.get(index) : "";
        }

        /** The body as little-endian longs (member ids, peer ids). */
        List<Long> bodyLongs() {
            List<Long> result = new ArrayList<>();
            ByteBuffer bb = le(body);
            while (bb.remaining() >= 8) {
                result.add(bb.getLong());
            }
            return result;
        }
    }

    /** The 8-byte greeting: an int the client keeps but does not use, then the 4-byte seed. */
    static byte[] greeting(byte[] seed) {
        return le(8).putInt(0).put(seed).array();
    }

    static Request read(DataInputStream in) throws IOException {
        byte[] head = new byte[12];
        in.readFully(head);
        ByteBuffer h = le(head);
        if (h.getInt() != MAGIC) {
            throw new IOException("not a node packet");
        }
        int length = h.getShort(10) & 0xFFFF;
        byte[] raw = Arrays.copyOf(head, 12 + length);
        in.readFully(raw, 12, length);
        try {
            return parse(raw);
        } catch (RuntimeException e) {
            throw new MalformedPacket(e);
        }
    }

    /** A node packet whose header does not parse (e.g. sent with no terminal id yet). */
    static final class MalformedPacket extends IOException {
        MalformedPacket(RuntimeException cause) {
            super("malformed node packet", cause);
        }
    }

    private static Request parse(byte[] raw) {
        Request r = new Request();
        r.raw = raw;
        ByteBuffer bb = le(raw);
        bb.position(12);
        r.instruction = bb.getInt() & Integer.MAX_VALUE; // bit 31 marks a rerouted request
        byte[] terminal = new byte[10];
        bb.get(terminal);
        r.terminalId = new String(terminal, StandardCharsets.UTF_8);
        r.billingId = bb.getLong();
        r.userExt = bb.getLong();
        r.longitude = bb.getFloat();
        r.latitude = bb.getFloat();
        bb.getShort();
        bb.getShort();
        r.conversationId = bb.getLong();
        r.sequence = bb.getInt();
        int count = bb.get() & 0xFF;
        for (int i = 0; i < count; i++) {
            int length = bb.getShort() & 0xFFFF;
            byte[] item = new byte[length];
            bb.get(item);
            r.items.add(new String(ByteCipher.decode(item), StandardCharsets.UTF_8));
        }
        r.body = Arrays.copyOfRange(raw, bb.position(), raw.length - 20);
        return r;
    }

    private static final Method DIGEST = findDigest();

    /** The app's own signer, protocol.DigestHelper; looked up at run time so this file compiles alone. */
    private static Method findDigest() {
        try {
            return Class.forName("com.peltadex.android.horizoncalllibrary.protocol.DigestHelper")
                    .getMethod("digestCombined", byte[].class, byte[].class, long.class, long.class, long.class, long.class);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Checks the 20-byte signature at the end of the packet: the app signs the packet, the seed of
     * the greeting, the three terminal keys and the PIN (messages.Packet.encrypt). Without the
     * app's signer on the class path the check passes.
     */
    static boolean signatureValid(Request r, byte[] seed, long key1, long key2, long key3, long pin) {
        if (DIGEST == null) {
            return true;
        }
        byte[] expected;
        try {
            expected = (byte[]) DIGEST.invoke(null, Arrays.copyOf(r.raw, r.raw.length - 20), seed, key1, key2, key3, pin);
        } catch (Throwable t) {
            return true;
        }
        return Arrays.equals(expected, Arrays.copyOfRange(r.raw, r.raw.length - 20, r.raw.length));
    }

    /**
     * One reply frame: [size:int][infoLen:short][valueCount:u8][eof:u8], then the coded info and
     * each value as [len:short][coded bytes] (node.NodeMessage.receiveReply / readResponse).
     */
    static byte[] frame(String info, boolean eof, String... values) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] infoBytes = info.getBytes(StandardCharsets.UTF_8);
        payload.write(ByteCipher.encode(infoBytes), 0, infoBytes.length);
        for (String value : values) {
            byte[] v = value.getBytes(StandardCharsets.UTF_8);
            payload.write(le(2).putShort((short) v.length).array(), 0, 2);
            payload.write(ByteCipher.encode(v), 0, v.length);
        }
        byte[] p = payload.toByteArray();
        return le(8 + p.length).putInt(p.length).putShort((short) infoBytes.length)
                .put((byte) values.length).put((byte) (eof ? 1 : 0)).put(p).array();
    }

    /**
     * The credit transfer a data message carries, as {recipient, cents}, or null: the envelope is
     * the coded messages.MessageEnvelope (protocol 2: type byte, int length, data per segment), and
     * its CreditTransfer segment (type 31) holds the recipient's number (long) and the cents (int).
     */
    static long[] creditTransfer(byte[] blob) {
        ByteBuffer b = le(ByteCipher.decode(blob));
        if (b.remaining() < 2 || b.get() != 2) {
            return null;
        }
        for (int count = b.get() & 0xFF; count > 0 && b.remaining() >= 5; count--) {
            int type = b.get(), length = b.getInt();
            if (length < 0 || length > b.remaining()) {
                return null;
            }
            if (type == 31 && length >= 12) {
                return new long[] {b.getLong(b.position()), b.getInt(b.position() + 8)};
            }
            b.position(b.position() + length);
        }
        return null;
    }

    /** A status byte followed by one frame. */
    static byte[] reply(int status, String info, boolean eof, String... values) {
        byte[] frame = frame(info, eof, values);
        return le(1 + frame.length).put((byte) status).put(frame).array();
    }

    /** The 6-byte header of pushes and terminal messages (protocol.MiniHeader). */
    static ByteBuffer pushHeader(int instruction, int size) {
        return le(size).put(new MiniHeader(instruction).data);
    }
}
