/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the terminal. Call set-up over TCP pairs the caller's leg (node.CallSessionTask, 42
 * bytes) with the callee's leg (protocol.TerminalRecord, 32 bytes) by conversation id and passes
 * the ringing, answer, busy and cancel bytes between them; rejoin requests are answered. The UDP
 * relay learns each leg's address from its 2-byte init datagram and forwards voice and control
 * packets to the other leg, or back to the caller when the server itself is the (echo) party.
 * When a call ends its payer is charged, at the call's rate, each second begun since the caller's voice started.
 */
package stubs.server;

import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

final class TerminalService {
    static final int RINGING = 26, ANSWERED = 3, BUSY = 4, CANCEL = 5;
    /** UDP control packets are 229 bytes; these codes end a call (UdpConnection, IpCallTask). */
    private static final int CONTROL_LENGTH = 229, TERMINATED = 254, HANG_UP = 255;

    final class Call {
        final long conversationId, caller, callee, dialled;
        final int index;
        final boolean echo;
        OutputStream callerOut, calleeOut;
        int quality = 1;
        boolean ringing, answered, busy, cancelled, ended;
        final SocketAddress[] media = new SocketAddress[2];
        volatile long lastActivity = System.currentTimeMillis();
        /** Cents a minute, from the sponsoring advert (null: the caller's credit); when the caller's voice started, -1 once charged. */
        long rate, started;
        ServerState.Advert advert;

        Call(long conversationId, int index, long caller, long callee, long dialled, boolean echo) {
            this.conversationId = conversationId;
            this.index = index;
            this.caller = caller;
            this.callee = callee;
            this.dialled = dialled;
            this.echo = echo;
        }

        /** [3][udpPort:u16][vCallIndex:u8] in one write: the caller reads the index only if it is there. */
        private byte[] answer() {
            return Wire.le(4).put((byte) ANSWERED).putShort((short) udp.getLocalPort()).put((byte) index).array();
        }
    }

    private final StubServer owner;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final ExecutorService pool;
    private final Map<Long, Call> calls = new ConcurrentHashMap<>();
    private final Call[] byIndex = new Call[256];
    private final Map<SocketAddress, Call> byAddress = new ConcurrentHashMap<>();
    /** The 229-byte control codes each user sent in its latest call, in order (for tests). */
    private final Map<Long, java.util.List<Integer>> sentControls = new ConcurrentHashMap<>();
    private long nextConversation = System.currentTimeMillis() % 100000000L * 10;
    private int nextIndex = 1;
    private volatile boolean closed;

    TerminalService(StubServer owner, ServerSocket tcp, DatagramSocket udp, ExecutorService pool) {
        this.owner = owner;
        this.tcp = tcp;
        this.udp = udp;
        this.pool = pool;
    }

    void start() {
        pool.execute(this::acceptLoop);
        pool.execute(this::mediaLoop);
        pool.execute(this::sweepLoop);
    }

    void stop() {
        closed = true;
        StubServer.closeQuietly(tcp);
        udp.close();
    }

    int udpPort() {
        return udp.getLocalPort();
    }

    int tcpPort() {
        return tcp.getLocalPort();
    }

    /** A reserved call; null when all 255 media indexes are in use. */
    synchronized Call newCall(long caller, long callee, long dialled, boolean echo) {
        for (int i = 0; i < 255; i++) {
            int index = nextIndex;
            nextIndex = nextIndex % 255 + 1;
            if (byIndex[index] == null) {
                Call call = new Call(++nextConversation, index, caller, callee, dialled, echo);
                byIndex[index] = call;
                calls.put(call.conversationId, call);
                sentControls.put(caller, java.util.Collections.synchronizedList(new java.util.ArrayList<>()));
                sentControls.put(callee, java.util.Collections.synchronizedList(new java.util.ArrayList<>()));
                return call;
            }
        }
        return null;
    }

    synchronized void endCall(Call call) {
        charge(call);
        call.ended = true;
        calls.remove(call.conversationId);
        if (byIndex[call.index] == call) {
            byIndex[call.index] = null;
        }
        byAddress.values().removeIf(c -> c == call);
        owner.log("call " + call.conversationId + " ended");
    }

    /** Rejoins accepted since the start. */
    volatile int rejoins;

    java.util.List<Integer> controlCodes(long user) {
        java.util.List<Integer> codes = sentControls.get(user);
        return codes == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(codes);
    }

    /** Calls in progress, for tests. */
    int activeCalls() {
        return calls.size();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = tcp.accept();
                pool.execute(() -> serveLeg(s));
            } catch (IOException e) {
                if (!closed) {
                    owner.log("terminal accept failed: " + e);
                }
            }
        }
    }

    private void serveLeg(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(0);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[MiniHeader.HEADER_LENGTH];
            in.readFully(head);
            if (Wire.le(head).getInt() != Wire.MAGIC) {
                return;
            }
            int instruction = new MiniHeader(head).instruction;
            if (instruction == 3) {
                byte[] rest = new byte[36];
                in.readFully(rest);
                callerLeg(Wire.le(rest), in, out);
            } else if (instruction == 4) {
                byte[] rest = new byte[26];
                in.readFully(rest);
                calleeLeg(Wire.le(rest), in, out);
            } else if (instruction == 13 || instruction == 14) {
                byte[] rest = new byte[8];
                in.readFully(rest);
                long conversation = Wire.le(rest).getLong();
                boolean known = calls.containsKey(conversation);
                out.write(known ? Wire.OK : 0xFF);
                rejoins += known ? 1 : 0;
                owner.log("rejoin " + conversation + (known ? " accepted" : " refused"));
            }
        } catch (IOException | InterruptedException e) {
            // the leg went away
        }
    }

    /** [conv:i64][quality:u8][kind:u8][callerId:i64][numberToReserve:i64][TerminalID:10]. */
    private void callerLeg(ByteBuffer request, DataInputStream in, OutputStream out) throws IOException, InterruptedException {
        long conversation = request.getLong();
        int quality = request.get();
        Call call = calls.get(conversation);
        if (call == null) {
            out.write(BUSY);
            return;
        }
        owner.log("call " + conversation + " caller leg");
        if (call.echo) {
            out.write(RINGING);
            Thread.sleep(500);
            out.write(call.answer());
        } else {
            synchronized (call) {
                call.quality = quality;
                call.callerOut = out;
                call.notifyAll();
                if (call.ringing) {
                    out.write(RINGING);
                }
                if (call.answered) {
                    out.write(call.answer());
                } else if (call.busy) {
                    out.write(BUSY);
                }
            }
        }
        int b;
        while ((b = in.read()) >= 0) {
            if (b == CANCEL) {
                synchronized (call) {
                    call.cancelled = true;
                    if (call.calleeOut != null && !call.answered) {
                        call.calleeOut.write(CANCEL);
                    }
                }
                if (call.echo || !call.answered) {
                    endCall(call);
                }
            }
        }
    }

    /** [conv:i64][numberDialled:i64][TerminalID:10]; answered with [200] and protocol.RingingReply. */
    private void calleeLeg(ByteBuffer request, DataInputStream in, OutputStream out) throws IOException, InterruptedException {
        Call call = calls.get(request.getLong());
        if (call == null || call.echo) {
            out.write(0xFF);
            return;
        }
        owner.log("call " + call.conversationId + " callee leg");
        synchronized (call) {
            long until = System.currentTimeMillis() + 5000;
            while (call.callerOut == null && !call.cancelled && System.currentTimeMillis() < until) {
                call.wait(500);
            }
            call.calleeOut = out;
            // [200][udpPort:u16][cidType:u8][quality:u8][cid:i64][vCallIndex:u8]
            out.write(Wire.le(14).put((byte) Wire.OK).putShort((short) udp.getLocalPort()).put((byte) 0)
                    .put((byte) call.quality).putLong(call.caller).put((byte) call.index).array());
            if (call.cancelled) {
                out.write(CANCEL);
            }
        }
        int b;
        while ((b = in.read()) >= 0) {
            synchronized (call) {
                if (b == RINGING) {
                    call.ringing = true;
                } else if (b == ANSWERED) {
                    call.answered = true;
                } else if (b == BUSY) {
                    call.busy = true;
                }
                if (call.callerOut != null) {
                    call.callerOut.write(b == ANSWERED ? call.answer() : new byte[] {(byte) b});
                }
            }
            owner.log("call " + call.conversationId + " callee sent " + b);
            if (b == BUSY) {
                endCall(call);
            }
        }
    }

    private void mediaLoop() {
        byte[] buffer = new byte[65536];
        while (!closed) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                relay(packet);
            } catch (IOException e) {
                if (!closed) {
                    owner.log("media receive failed: " + e);
                }
            }
        }
    }

    private void relay(DatagramPacket packet) throws IOException {
        byte[] data = packet.getData();
        int length = packet.getLength();
        SocketAddress from = packet.getSocketAddress();
        if (length == 2) {
            // {vCallIndex, leg}: 0 is the caller, 1 the callee (IpCallTask.sendInitPacket)
            Call call = byIndex[data[0] & 0xFF];
            int leg = data[1];
            if (call != null && (leg == 0 || leg == 1)) {
                call.media[leg] = from;
                call.started = leg == 0 && call.started == 0 ? System.currentTimeMillis() : call.started;
                byAddress.put(from, call);
                call.lastActivity = System.currentTimeMillis();
            }
            return;
        }
        Call call = byAddress.get(from);
        if (call == null) {
            return;
        }
        call.lastActivity = System.currentTimeMillis();
        int code = data[0] & 0xFF;
        boolean control = length == CONTROL_LENGTH;
        boolean ends = control && (code == HANG_UP || code == TERMINATED);
        if (control) {
            sentControls.get(from.equals(call.media[0]) ? call.caller : call.callee).add(code);
        }
        SocketAddress to;
        if (call.echo) {
            // The server is the far party: voice comes back; hold, busy and end codes do not.
            to = control && code >= 250 ? null : from;
        } else {
            to = from.equals(call.media[0]) ? call.media[1] : call.media[0];
        }
        if (to != null) {
            udp.send(new DatagramPacket(data, length, to));
        }
        if (ends && !call.ended) {
            charge(call);
            call.ended = true;
            call.lastActivity = System.currentTimeMillis();
        }
    }

    private synchronized void charge(Call call) {
        if (call.started > 0) {
            long seconds = (System.currentTimeMillis() - call.started + 999) / 1000;
            owner.state().chargeCall(call.caller, call.advert, (seconds * call.rate + 59) / 60);
            call.started = -1;
        }
    }

    /** Ended calls go after 5 s (the hang-up is sent three times); silent ones after 2 minutes. */
    private void sweepLoop() {
        while (!closed) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            for (Call call : calls.values()) {
                if ((call.ended && now - call.lastActivity > 5000) || now - call.lastActivity > 120000) {
                    endCall(call);
                }
            }
        }
    }
}
