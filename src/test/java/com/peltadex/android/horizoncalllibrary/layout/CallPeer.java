package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.ConferenceRegistration;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.RegisterRequest;
import com.peltadex.android.horizoncalllibrary.messages.RouteRequest;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;
import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;
import com.peltadex.android.horizoncalllibrary.protocol.TerminalRecord;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.ServerState;
import stubs.server.StubServer;

/**
 * The far party of the call tests: a second user on the stand-in server, with its own device
 * identity, that places and takes calls as a device does. Its node requests are the app's own
 * packet classes stamped with this user's terminal, number and signature; the terminal legs and
 * the UDP media follow the wire format the app uses (CallSessionTask, TerminalRecord, IpCallTask),
 * and voice goes through the app's codec class, Speex, at both ends: the peer speaks a tone and
 * keeps what it decodes.
 */
final class CallPeer implements Closeable {
    /** The tone the peer speaks (Hz). */
    static final int TONE_HZ = 1000;
    static final int RINGING = 26, ANSWER = 3, BUSY = 4, CANCEL = 5, INCOMING = 1000;
    private static final int CONTROL = 229;

    final long ext;
    private final ServerState.User user;
    private final StubServer server;
    /** Bytes from the terminal (26 ringing, 3 answered, 4 busy, 5 cancel), INCOMING for an offered call. */
    final BlockingQueue<Integer> signals = new LinkedBlockingQueue<>();
    /** The control codes (first byte of 229-byte datagrams) that arrived. */
    final List<Integer> controls = Collections.synchronizedList(new ArrayList<>());
    /** The conferences this user was invited to: {inviter, conference number}. */
    final BlockingQueue<long[]> invitations = new LinkedBlockingQueue<>();
    /** The voice packets' lengths, in order. */
    final List<Integer> voiceLengths = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    /** The tone the peer speaks (Hz); 0 for silence, -1 to send nothing (on hold). */
    volatile int toneHz = TONE_HZ;
    private Socket push, terminal;
    private OutputStream terminalOut;
    private DatagramSocket udp;
    private volatile boolean closed;
    /** The callee leg's media: the UDP port and, above it, the call index. */
    private long callIndexAndPort;

    CallPeer(StubServer server, long phone) {
        this.server = server;
        this.ext = phone;
        this.user = server.state().provision(phone);
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private interface Request {
        byte[] build(byte[] seed) throws Exception;
    }

    /** Opens a node connection and sends the request with this user's identity and signature. */
    private DataInputStream node(Request request, Socket[] socket) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.nodePort());
        s.setSoTimeout(10000);
        socket[0] = s;
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] seed = Arrays.copyOfRange(read(in, 8), 4, 8);
        byte[] p = request.build(seed).clone();
        ByteBuffer b = le(p);
        b.position(16);
        b.put(user.terminalId.getBytes(StandardCharsets.US_ASCII)).putLong(user.billingId).putLong(ext);
        byte[] signature = DigestHelper.digestCombined(Arrays.copyOf(p, p.length - 20), seed, user.key1, user.key2, user.key3, user.pin);
        System.arraycopy(signature, 0, p, p.length - 20, 20);
        s.getOutputStream().write(p);
        return in;
    }

    /** A reply frame after its status byte: [size][infoLen][n][eof] info values; returns {info, eof}. */
    private static String[] frame(DataInputStream in) throws IOException {
        ByteBuffer h = le(read(in, 8));
        byte[] payload = read(in, h.getInt(0));
        int infoLength = h.getShort(4);
        return new String[] {new String(ByteCipher.decode(Arrays.copyOf(payload, infoLength)), StandardCharsets.UTF_8),
                String.valueOf(h.get(7))};
    }

    // ---- placing a call ------------------------------------------------------------------------

    /** Routes a call to the number; returns the node's status (2 reserved, else the refusal, as an unsigned byte). */
    int dial(long number) throws Exception {
        Socket[] s = new Socket[1];
        DataInputStream in = node(seed -> new RouteRequest(seed, number, false, false, false, "", "", false).getData(), s);
        String info = null;
        int status = 200;
        do {
            int reply = (byte) in.readUnsignedByte();
            String[] f = frame(in);
            if (reply == 2) {
                info = f[0];
            }
            // reserved, else the first refusal (14 busy, -18 not available...)
            status = info != null ? 2 : status == 200 ? reply & 0xFF : status;
            if (f[1].equals("1")) {
                break;
            }
        } while (true);
        s[0].close();
        if (info == null) {
            return status;
        }
        // conv, terminal host, rates, credit, number to reserve, terminal port, caller id
        String[] v = info.split(",");
        long conversation = Long.parseLong(v[0]);
        terminal = new Socket(v[1], Integer.parseInt(v[7]));
        terminalOut = terminal.getOutputStream();
        ByteBuffer b = ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new MiniHeader(3).data).putLong(conversation).put((byte) 1).put((byte) 0).putLong(Long.parseLong(v[8]))
                .putLong(Long.parseLong(v[6])).put(user.terminalId.getBytes(StandardCharsets.US_ASCII));
        terminalOut.write(b.array());
        DataInputStream tin = new DataInputStream(terminal.getInputStream());
        thread("peer-caller-" + ext, () -> {
            int x;
            while ((x = tin.read()) >= 0) {
                if (x == ANSWER) {
                    ByteBuffer pi = le(read(tin, 3));
                    startMedia(pi.getShort() & 0xFFFF, pi.get() & 0xFF, 0);
                }
                signals.add(x);
            }
        });
        return status;
    }

    /** Caller: gives up before the answer (the terminal passes 5 on). */
    void cancel() throws IOException {
        terminalOut.write(CANCEL);
    }

    /** Invites the user into the conference (ClientJoinConferencePhone); returns the node's status. */
    int invite(long user, long conference) throws Exception {
        Socket[] s = new Socket[1];
        DataInputStream in = node(seed -> new ConferenceRegistration(seed, user, ext, conference, 0f,
                Instruction.ClientJoinConferencePhone).getData(), s);
        int status = in.readUnsignedByte();
        frame(in);
        s[0].getOutputStream().write(12);
        s[0].close();
        return status;
    }

    // ---- taking calls --------------------------------------------------------------------------

    /** Registers and keeps the push channel; an offered call is reserved, rung and signalled INCOMING. */
    void goOnline() throws Exception {
        Socket[] s = new Socket[1];
        DataInputStream in = node(seed -> new RegisterRequest(seed, ext, false, ClientEvent.None).getData(), s);
        push = s[0];
        OutputStream out = push.getOutputStream();
        int status = in.readUnsignedByte();
        frame(in);
        out.write(status);
        in.readUnsignedByte();
        push.setSoTimeout(0);
        thread("peer-push-" + ext, () -> {
            while (true) {
                int instruction = read(in, 6)[5];
                if (instruction == 69) {
                    // ClientJoinConference: inviter, conversation, coefficient, conference number, number dialled, generic size
                    ByteBuffer c = le(read(in, 38));
                    read(in, c.getShort(36));
                    out.write(le(new byte[9]).put((byte) 200).putLong(c.getLong(8)).array());
                    invitations.add(new long[] {c.getLong(0), c.getLong(20)});
                    continue;
                }
                if (instruction == 60) {
                    ByteBuffer b = ByteBuffer.wrap(read(in, 3));
                    read(in, b.getShort(1));
                    out.write(23);
                    continue;
                }
                // ServerRouting: caller, terminal name (19), conv, number dialled, terminal port, generic size
                ByteBuffer r = le(read(in, 47));
                r.position(27);
                long conv = r.getLong(), dialled = r.getLong();
                int port = r.getShort() & 0xFFFF;
                read(in, r.getShort());
                out.write(le(new byte[9]).put((byte) 2).putLong(conv).array());
                ringing(conv, dialled, port);
            }
        });
    }

    /** The callee leg: TerminalRecord, then [200][RingingReply]; answers 26 (ringing). */
    private void ringing(long conv, long dialled, int port) throws IOException {
        terminal = new Socket(InetAddress.getLoopbackAddress(), port);
        terminalOut = terminal.getOutputStream();
        terminalOut.write(new TerminalRecord(conv, dialled, user.terminalId).getPacket());
        DataInputStream tin = new DataInputStream(terminal.getInputStream());
        ByteBuffer reply = le(read(tin, 14));
        reply.get();
        int udpPort = reply.getShort() & 0xFFFF;
        reply.position(13);
        callIndexAndPort = ((long) (reply.get() & 0xFF) << 32) | udpPort;
        terminalOut.write(RINGING);
        signals.add(INCOMING);
        thread("peer-callee-" + ext, () -> {
            int x;
            while ((x = tin.read()) >= 0) {
                signals.add(x);
            }
        });
    }

    void answer() throws IOException {
        terminalOut.write(ANSWER);
        startMedia((int) callIndexAndPort, (int) (callIndexAndPort >>> 32), 1);
    }

    void reject() throws IOException {
        terminalOut.write(BUSY);
    }

    // ---- media ---------------------------------------------------------------------------------

    private void startMedia(int port, int index, int leg) throws IOException {
        udp = new DatagramSocket();
        udp.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        udp.send(new DatagramPacket(new byte[] {(byte) index, (byte) leg}, 2));
        Speex encoder = new Speex(), decoder = new Speex();
        encoder.initEncoder(5, 0, 0, false, true);
        decoder.initEncoder(5, 0, 0, false, true);
        thread("peer-send-" + ext, () -> {
            byte[] mic = new byte[320], tx = new byte[1600], scratch = new byte[1600], pcm = new byte[320];
            long n = 0, next = System.nanoTime();
            while (!closed) {
                int length = 0;
                for (int k = 0; k < 5; k++) {
                    for (int i = 0; i < 160; i++, n++) {
                        short s = (short) (toneHz == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * toneHz * n / 8000.0));
                        mic[2 * i] = (byte) s;
                        mic[2 * i + 1] = (byte) (s >> 8);
                    }
                    length = encoder.appJNI(mic, null, tx, scratch, k, 0, pcm, false, true, false);
                }
                if (toneHz >= 0) {
                    udp.send(new DatagramPacket(tx, length));
                }
                // a packet of 5 frames every 100 ms, in real time
                next += 100000000L;
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1000000));
            }
        });
        thread("peer-receive-" + ext, () -> {
            byte[] silence = new byte[320], tx = new byte[1600], speaker = new byte[1600], pcm = new byte[320];
            while (!closed) {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                udp.receive(p);
                if (p.getLength() == CONTROL) {
                    controls.add(p.getData()[0] & 0xFF);
                } else if (p.getLength() >= 9) {
                    voiceLengths.add(p.getLength());
                    byte[] packet = Arrays.copyOf(p.getData(), p.getLength());
                    synchronized (heard) {
                        for (int k = 0; k < 5; k++) {
                            decoder.appJNI(silence, packet, tx, speaker, k, k, pcm, false, false, false);
                            heard.write(speaker, ((k + 1) % 5) * 320, 320);
                        }
                    }
                }
            }
        });
    }

    /** A 229-byte control packet (DTMF 10..21, quality 0..2, 249 status, 253 hold, 254 end, 255 hang-up). */
    void sendControl(byte[] packet) throws IOException {
        udp.send(new DatagramPacket(Arrays.copyOf(packet, CONTROL), CONTROL));
    }

    /** Hangs up as the app does: [255] three times. */
    void hangUp() throws IOException {
        for (int i = 0; i < 3; i++) {
            sendControl(new byte[] {(byte) 255});
        }
    }

    /** The 16-bit PCM decoded from the voice that arrived. */
    byte[] heard() {
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    Integer nextSignal(long seconds) throws InterruptedException {
        return signals.poll(seconds, TimeUnit.SECONDS);
    }

    private interface Body {
        void run() throws Exception;
    }

    private void thread(String name, Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // the peer or the app closed the connection
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        closed = true;
        for (Closeable c : new Closeable[] {push, terminal, udp}) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
