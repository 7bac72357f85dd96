package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.PutDataMessage;
import com.peltadex.android.horizoncalllibrary.messages.RegisterRequest;
import com.peltadex.android.horizoncalllibrary.messages.SecureChatRequest;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.ServerState;
import stubs.server.StubServer;

/**
 * The second user of the messaging tests, a device of its own on the stand-in server. Its requests
 * are the app's own classes (PutDataMessage, RegisterRequest, SecureChatRequest), built from the
 * app's settings and then stamped with this user's terminal, number and signature, so the app's
 * settings are never touched. Online, it answers its push channel as a device does and keeps what
 * arrives.
 */
final class MessagingPeer implements Closeable {
    static final int OK = 200;

    /** A message pushed to this user. */
    static final class Received {
        final long sender, messageId;
        final MessageEnvelope envelope;

        Received(long sender, long messageId, MessageEnvelope envelope) {
            this.sender = sender;
            this.messageId = messageId;
            this.envelope = envelope;
        }

        String text(MessageType type) {
            ByteSegment s = envelope.getSegment(type.getCode());
            return s == null ? null : new String(s.getData(), StandardCharsets.UTF_8);
        }
    }

    final long ext;
    private final ServerState.User user;
    private final int port, httpsPort;
    final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** The message ids of delivery acks pushed to this user. */
    final BlockingQueue<Long> acks = new LinkedBlockingQueue<>();
    private Socket push;
    /** Whether this device shares its online status (Setting.ShareOnlineStatus), answering reverse pings. */
    volatile boolean sharesStatus;

    MessagingPeer(StubServer server, long phone) {
        this.ext = phone;
        this.user = server.state().provision(phone);
        this.port = server.nodePort();
        this.httpsPort = server.httpsPort();
    }

    /** Puts the user's identity and signature into a request the app's classes built. */
    private byte[] stamp(byte[] packet, byte[] seed) throws Exception {
        byte[] p = packet.clone();
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        b.position(16);
        b.put(user.terminalId.getBytes(StandardCharsets.US_ASCII)).putLong(user.billingId).putLong(ext);
        byte[] signature = DigestHelper.digestCombined(Arrays.copyOf(p, p.length - 20), seed, user.key1, user.key2, user.key3, user.pin);
        System.arraycopy(signature, 0, p, p.length - 20, 20);
        return p;
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The reply frame after a status byte: returns its info text. */
    private static String readFrame(DataInputStream in) throws IOException {
        ByteBuffer h = le(read(in, 8));
        byte[] payload = read(in, h.getInt(0));
        int infoLength = h.getShort(4);
        return new String(ByteCipher.decode(Arrays.copyOf(payload, infoLength)), StandardCharsets.UTF_8);
    }

    private interface Request {
        byte[] build(byte[] seed) throws Exception;
    }

    private Socket open(DataInputStream[] in, Request request) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
        s.setSoTimeout(10000);
        in[0] = new DataInputStream(s.getInputStream());
        byte[] seed = Arrays.copyOfRange(read(in[0], 8), 4, 8);
        s.getOutputStream().write(stamp(request.build(seed), seed));
        return s;
    }

    /** Sends the segments to a user or group with PutData; returns the server's status and info. */
    String send(long to, long messageId, ByteSegment... segments) throws Exception {
        MessageEnvelope envelope = new MessageEnvelope(String.valueOf(ext), Arrays.asList(segments), false);
        PutDataMessage[] message = new PutDataMessage[1];
        DataInputStream[] in = new DataInputStream[1];
        try (Socket s = open(in, seed -> (message[0] = new PutDataMessage(seed, to, envelope, messageId)).getData())) {
            int status = in[0].readUnsignedByte();
            if (status == OK) {
                s.getOutputStream().write(message[0].getEncodedHeader());
                status = in[0].readUnsignedByte();
            }
            String info = readFrame(in[0]);
            s.getOutputStream().write(12);
            return status + ":" + info;
        }
    }

    String sendText(long to, long messageId, String text) throws Exception {
        return send(to, messageId, new ByteSegment(MessageType.Text.getCode(), text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The key id of a secure chat with the peer (SecureChat). */
    String secureChatKeyId(long peer) throws Exception {
        DataInputStream[] in = new DataInputStream[1];
        try (Socket s = open(in, seed -> new SecureChatRequest(seed, peer).getData())) {
            in[0].readUnsignedByte();
            String info = readFrame(in[0]);
            s.getOutputStream().write(12);
            return info;
        }
    }

    /**
     * The AES key of a secure chat with the peer, as the app gets it: the key id from the node
     * (SecureChat), then the key from the key server's requestEncryptionKey page, signed.
     */
    String chatKey(long peer) throws Exception {
        String path = "/mvc/requestEncryptionKey/keyId/" + secureChatKeyId(peer) + "/cli/" + ext + "/lang/en/pin/" + user.pin + "/brand/test";
        String signature = java.util.Base64.getEncoder().encodeToString(
                java.security.MessageDigest.getInstance("SHA-256").digest(path.toUpperCase().getBytes(StandardCharsets.UTF_8)));
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL("https://localhost:" + httpsPort + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"signature\": \"" + signature + "\"}").getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new org.json.JSONObject(reply).getString("key");
    }

    /** Registers, keeping the socket as the push channel, and answers pushes until closed. */
    void goOnline() throws Exception {
        DataInputStream[] in = new DataInputStream[1];
        push = open(in, seed -> new RegisterRequest(seed, ext, false, ClientEvent.None).getData());
        OutputStream out = push.getOutputStream();
        int status = in[0].readUnsignedByte();
        readFrame(in[0]);
        out.write(status);
        in[0].readUnsignedByte();
        push.setSoTimeout(0);
        Thread t = new Thread(() -> pushLoop(in[0], out), "peer-" + ext);
        t.setDaemon(true);
        t.start();
    }

    private void pushLoop(DataInputStream in, OutputStream out) {
        try {
            while (true) {
                int instruction = read(in, 6)[5];
                if (instruction == 8) {
                    ByteBuffer b = le(read(in, 50));
                    read(in, b.getShort(48));
                    out.write(OK);
                    byte[] blob = read(in, b.getInt(44));
                    out.write(OK);
                    received.add(new Received(b.getLong(8), b.getLong(24), new MessageEnvelope(String.valueOf(b.getLong(8)),
                            ByteCipher.decode(blob), false)));
                } else if (instruction == 9) {
                    ByteBuffer b = le(read(in, 38));
                    read(in, b.getShort(36));
                    out.write(OK);
                    acks.add(b.getLong(16));
                } else if (instruction == 60) {
                    ByteBuffer b = ByteBuffer.wrap(read(in, 3));
                    read(in, b.getShort(1));
                    // A reverse ping (18) asks whether the user is online: a device sharing its status echoes it.
                    out.write(b.get(0) == 18 && sharesStatus ? 18 : 23);
                } else {
                    throw new IOException("unexpected push " + instruction);
                }
            }
        } catch (IOException e) {
            // closed
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next message whose first segment is of the type, dropping others before it; null after
     * the time. Called on the test's main thread: the app's main looper runs meanwhile.
     */
    Received next(MessageType type, long seconds) {
        Received[] found = new Received[1];
        try {
            com.peltadex.android.horizoncalllibrary.AppTestSupport.waitFor("a " + type + " for " + ext, seconds * 1000, () -> {
                for (Received r; found[0] == null && (r = received.poll()) != null;) {
                    found[0] = r.envelope.getData()[2] == type.getCode() ? r : null;
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            return null;
        }
        return found[0];
    }

    @Override
    public void close() throws IOException {
        if (push != null) {
            push.close();
        }
    }
}
