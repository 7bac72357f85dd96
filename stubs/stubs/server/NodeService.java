/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the node. Each connection gets the greeting with a fresh seed, then one signed
 * request (messages.Packet), checked against the sender's terminal id, keys and PIN. Register
 * keeps the socket open as the user's push channel; PutData stores the coded envelope and pushes
 * it (PushData, then a PushAck to the sender), keeping it queued while the user is offline (sent
 * to 0, it is the user's voicemail box greeting, kept as User.greeting); Route
 * offers the call to another user on its push channel (ServerRouting) or lets the server answer
 * as an echo party; Admin covers the user commands (VerifyPin ...) and group administration.
 */
package stubs.server;

import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import stubs.server.ServerState.Group;
import stubs.server.ServerState.Stored;
import stubs.server.ServerState.User;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

final class NodeService {
    /** Status bytes, as node.ResponseStatus numbers them. */
    static final int OK = 200, RESERVED_PHONE = 2, BUSY = 4, KEEP_OPEN = 13, RESERVE_BUSY = 14, UNKNOWN_INSTRUCTION = -4,
            INVALID_SIGNATURE = -2, INVALID_HEADER = -5, NO_CREDIT = -11, NOT_FOUND = -14, NOT_AVAILABLE = -18, ACCOUNT_IN_USE = -26;
    /** Push instructions (the 6th byte of protocol.MiniHeader); 11 is an incoming on-net call. */
    private static final int PUSH_DATA = 8, PUSH_ACK = 9, PUSH_ADMIN = 60, PUSH_CALL = 11, PUSH_CONFERENCE = 69, REVERSE_PING = 18, NOT_READY = 5;
    static final long SMS_PRICE = 10;
    private static final String VERIFY_PIN = "116";

    /** The socket a user left open at Register; every push exchange holds its lock. */
    final class PushChannel {
        final long user;
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        volatile boolean open = true;

        PushChannel(long user, Socket socket, DataInputStream in, OutputStream out) {
            this.user = user;
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        /** Pushes a message or an ack; false when the app was not ready and it stays queued. */
        synchronized boolean deliver(Stored m) throws IOException {
            socket.setSoTimeout(30000);
            if (m.ack) {
                // PushAck: sender, headerId, messageId, recipient, recipientNodeId, genericDataSize
                out.write(Wire.pushHeader(PUSH_ACK, 44).putLong(m.sender).putLong(m.headerId).putLong(m.messageId)
                        .putLong(m.recipient).putInt(1).putShort((short) 0).array());
                return in.readUnsignedByte() != NOT_READY;
            }
            // The receive date (MMddHHmmss, UTC) is the header id's digits 3 to 12.
            String json = "{\"27\":\"" + String.valueOf(m.headerId).substring(2, 12) + "\"}";
            byte[] generic = ByteCipher.encode(json.getBytes(StandardCharsets.UTF_8));
            // PushData: recipient, sender, headerId, messageId, cdrToken, senderNodeId, fileSize, genericDataSize
            out.write(Wire.pushHeader(PUSH_DATA, 56 + generic.length).putLong(m.recipient).putLong(m.sender)
                    .putLong(m.headerId).putLong(m.messageId).putLong(0).putInt(1).putInt(m.blob.length)
                    .putShort((short) generic.length).put(generic).array());
            int answer = in.readUnsignedByte();
            if (answer == NOT_READY) {
                return false;
            }
            if (answer == OK) {
                out.write(m.blob);
                in.readUnsignedByte(); // the app's ack of the envelope
            }
            return true; // No (7): the app has it already
        }

        /** ServerRouting (53 bytes); returns the app's answer, ReservedPhone or Busy. */
        synchronized int offerCall(TerminalService.Call call) throws IOException {
            byte[] name = owner.terminalName().getBytes(StandardCharsets.US_ASCII);
            // Generic data: the caller's app permissions ("29", its feature bits), which let the
            // callee's app send its ring-back tune (ProgressMedia) to the caller.
            User caller = state.user(call.caller);
            byte[] generic = ByteCipher.encode(("{\"29\":" + (caller == null ? 0 : Math.max(0, caller.features)) + "}")
                    .getBytes(StandardCharsets.UTF_8));
            ByteBuffer b = Wire.pushHeader(PUSH_CALL, 53 + generic.length).putLong(call.caller).put((byte) name.length).put(name);
            b.position(6 + 8 + 19);
            b.putLong(call.conversationId).putLong(call.dialled).putShort((short) terminal.tcpPort())
                    .putShort((short) generic.length).put(generic);
            out.write(b.array());
            socket.setSoTimeout(15000);
            byte[] answer = new byte[9];
            in.readFully(answer);
            return answer[0];
        }

            /**
         * ClientJoinConference (44 bytes): inviter, conversation, data coefficient, conference number,
         * number dialled, no generic data; the app answers [200][conversation].
         */
        synchronized int offerConference(long inviter, long conference, float coefficient) throws IOException {
            out.write(Wire.pushHeader(PUSH_CONFERENCE, 44).putLong(inviter).putLong(conference).putFloat(coefficient)
                    .putLong(conference).putLong(user).putShort((short) 0).array());
            socket.setSoTimeout(10000);
            byte[] answer = new byte[9];
            in.readFully(answer);
            return answer[0] & 0xFF;
        }

        /** Admin push, command 18: the app answers 18 when it shares its online status, else 23. */
        synchronized int ping() throws IOException {
            out.write(Wire.pushHeader(PUSH_ADMIN, 9).put((byte) REVERSE_PING).putShort((short) 0).array());
            socket.setSoTimeout(10000);
            return in.readUnsignedByte();
        }

        void close() {
            open = false;
            StubServer.closeQuietly(socket);
            channels.remove(user, this);
        }
    }

    private final StubServer owner;
    private final ServerState state;
    private final TerminalService terminal;
    private final ServerSocket server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, PushChannel> channels = new ConcurrentHashMap<>();
    private volatile boolean closed;

    NodeService(StubServer owner, ServerState state, TerminalService terminal, ServerSocket server, ExecutorService pool) {
        this.owner = owner;
        this.state = state;
        this.terminal = terminal;
        this.server = server;
        this.pool = pool;
    }

    void start() {
        pool.execute(this::acceptLoop);
    }

    void stop() {
        closed = true;
        StubServer.closeQuietly(server);
        for (PushChannel ch : channels.values()) {
            ch.close();
        }
    }

    int port() {
        return server.getLocalPort();
    }

    boolean isOnline(long user) {
        PushChannel ch = channels.get(user);
        return ch != null && ch.open;
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!closed) {
                    owner.log("node accept failed: " + e);
                }
            }
        }
    }

    private static Instruction instructionOf(int code) {
        for (Instruction i : Instruction.values()) {
            if (i.getCode() == code) {
                return i;
            }
        }
        return Instruction.None;
    }

    private void serve(Socket s) {
        boolean kept = false;
        try {
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] seed = new byte[4];
            random.nextBytes(seed);
            out.write(Wire.greeting(seed));
            Wire.Request r;
            try {
                r = Wire.read(in);
            } catch (Wire.MalformedPacket e) {
                refuse(s, in, out, INVALID_HEADER, "Malformed packet"); // the app reads a reply to the end
                return;
            }
            Instruction instruction = instructionOf(r.instruction);
            User u = state.user(r.userExt);
            owner.log("node " + instruction + " from " + r.userExt + " to " + r.conversationId);
            boolean verifyPin = instruction == Instruction.Admin && VERIFY_PIN.equals(r.item(0));
            if (verifyPin && u != null && !u.terminalId.equals(r.terminalId)) {
                u = null; // a device that provisioned itself asks to take the number over
            }
            if (u == null && !verifyPin) {
                refuse(s, in, out, NOT_FOUND, "Unknown user");
            } else if (u != null && !u.terminalId.equals(r.terminalId)) {
                refuse(s, in, out, ACCOUNT_IN_USE, "Account in use on another device");
            } else if (u == null ? !Wire.signatureValid(r, seed, 0, 0, 0, 0)
                    : !Wire.signatureValid(r, seed, u.key1, u.key2, u.key3, u.pin)) {
                refuse(s, in, out, INVALID_SIGNATURE, "Invalid signature");
            } else {
                if (u != null) {
                    u.latitude = r.latitude;
                    u.longitude = r.longitude;
                }
                switch (instruction) {
                    case Register:
                    case RegisterRefresh:
                        kept = register(s, in, out, r, u);
                        break;
                    case Unregister:
                        PushChannel ch = channels.get(u.ext);
                        if (ch != null) {
                            ch.close();
                        }
                        answer(s, in, out, "");
                        break;
                    case PutDataMessage:
                        putData(s, in, out, r, u);
                        break;
                    case Route:
                        route(out, r, u);
                        break;
                    case CheckIfRegistered:
                        checkRegistered(s, in, out, r);
                        break;
                    case PutSms:
                        putSms(s, in, out, r, u);
                        break;
                    case SecureChat:
                        List<Long> peer = r.bodyLongs();
                        answer(s, in, out, String.valueOf(state.keyId(u.ext, peer.isEmpty() ? r.conversationId : peer.get(0))));
                        break;
                    case Admin:
                        admin(s, in, out, r, u);
                        break;
                    case ClientJoinConferencePhone:
                    case ClientJoinConferenceLine:
                        inviteToConference(s, in, out, r, u);
                        break;
                    default:
                        refuse(s, in, out, UNKNOWN_INSTRUCTION, "Unknown instruction");
                }
            }
        } catch (IOException e) {
            owner.log("node connection ended: " + e);
        } finally {
            if (!kept) {
                StubServer.closeQuietly(s);
            }
        }
    }

    /**
     * An error status and one final frame whose first value is the code in decimal (the form the
     * app matches, e.g. "-26", "-11"). PutData and Route read exactly these bytes too.
     */
    private void refuse(Socket s, DataInputStream in, OutputStream out, int status, String text) throws IOException {
        owner.log("node refused: " + status + " " + text);
        out.write(Wire.reply(status, "", true, String.valueOf(status), text));
        awaitClose(s, in);
    }

    private void answer(Socket s, DataInputStream in, OutputStream out, String info, String... values) throws IOException {
        out.write(Wire.reply(OK, info, true, values));
        awaitClose(s, in);
    }

    /** After a reply the app sends CloseSocket (12) and closes. */
    private static void awaitClose(Socket s, DataInputStream in) {
        try {
            s.setSoTimeout(2000);
            in.read();
        } catch (IOException e) {
            // closed already
        }
    }

    private boolean register(Socket s, DataInputStream in, OutputStream out, Wire.Request r, User u) throws IOException {
        u.lastEvent = r.item(3);
        u.pushToken = r.item(4);
        u.registrations++;
        String account = state.accountInfo(u);
        out.write(account == null ? Wire.reply(KEEP_OPEN, "", true) : Wire.reply(KEEP_OPEN, "", true, "", "", account));
        if (in.read() != KEEP_OPEN) {
            return false;
        }
        out.write(OK);
        PushChannel ch = new PushChannel(u.ext, s, in, out);
        PushChannel old = channels.put(u.ext, ch);
        if (old != null) {
            old.close();
        }
        owner.log("push channel open for " + u.ext);
        pool.execute(() -> deliverLoop(ch));
        return true;
    }

    private void deliverLoop(PushChannel ch) {
        try {
            while (ch.open && !closed) {
                Stored m = state.next(ch.user, 1000);
                if (m == null || !ch.open) {
                    continue;
                }
                if (!ch.deliver(m)) {
                    Thread.sleep(2000);
                    continue;
                }
                state.delivered(ch.user, m);
                owner.log((m.ack ? "ack " : "message ") + m.headerId + " delivered to " + ch.user);
                if (!m.ack && m.sender != m.recipient && state.user(m.sender) != null) {
                    state.enqueue(m.sender, new Stored(true, m.sender, m.recipient, m.headerId, m.messageId, null));
                }
            }
        } catch (IOException e) {
            owner.log("push channel of " + ch.user + " lost: " + e);
            ch.close();
        } catch (InterruptedException e) {
            ch.close();
        }
    }

    private void putData(Socket s, DataInputStream in, OutputStream out, Wire.Request r, User u) throws IOException {
        long to = r.conversationId;
        List<Long> targets = new ArrayList<>();
        Group g = state.group(to);
        if (g != null) {
            synchronized (state) {
                if (!g.members.containsKey(u.ext)) {
                    refuse(s, in, out, NOT_FOUND, "Not a member of the group");
                    return;
                }
                for (long m : g.members.keySet()) {
                    if (m != u.ext) {
                        targets.add(m);
                    }
                }
            }
        } else if (state.user(to) != null) {
            targets.add(to);
        } else if (to != 0) { // 0 is the user's own voicemail box (the greeting)
            // Status Error with "code,text": the form messaging.MessageTaskBase decodes (-14 offers SMS).
            out.write(Wire.reply(-1, "", true, NOT_FOUND + ",Unknown recipient"));
            awaitClose(s, in);
            return;
        }
        if (r.sequence <= 0 || r.sequence > (16 << 20)) {
            refuse(s, in, out, INVALID_HEADER, "Bad message size");
            return;
        }
        out.write(OK);
        byte[] blob = new byte[r.sequence];
        in.readFully(blob);
        // body: transient flag, max transient size, name length, name, transaction id, recipients
        ByteBuffer body = Wire.le(r.body);
        long messageId = 0;
        if (body.remaining() >= 6) {
            body.position(5);
            int nameLength = body.get() & 0xFF;
            if (body.remaining() >= nameLength + 8) {
                byte[] name = new byte[nameLength];
                body.get(name);
                u.friendlyName = new String(name, StandardCharsets.UTF_8);
                messageId = body.getLong();
            }
        }
        if (to == 0) { // the sound travels as VoiceMail, marked by a VoiceMailGreeting segment
            byte[] envelope = ByteCipher.decode(blob);
            if (r.item(1).contains("@")) { // an e-mail: the address is item 1, then EmailSubject (13) and Text
                byte[] subject = MediaService.segmentData(envelope, (byte) 13), text = MediaService.segmentData(envelope, MediaService.TEXT);
                state.sendEmail(u.ext, r.item(1), subject == null ? "" : new String(subject, StandardCharsets.UTF_8),
                        text == null ? "" : new String(text, StandardCharsets.UTF_8));
            } else if (MediaService.segmentData(envelope, MediaService.VOICEMAIL_GREETING) != null) {
                u.greeting = MediaService.segmentData(envelope, MediaService.VOICEMAIL);
            }
            answer(s, in, out, String.valueOf(state.nextHeaderId()));
            return;
        }
        long[] transfer = Wire.creditTransfer(blob);
        if (transfer != null && (!targets.contains(transfer[0]) || !state.transferCredit(u, transfer[0], transfer[1]))) {
            refuse(s, in, out, NO_CREDIT, "Credit transfer refused");
            return;
        }
        state.groupInvitation(u.ext, to, ByteCipher.decode(blob));
        long headerId = 0;
        for (long t : targets) {
            headerId = state.nextHeaderId();
            state.enqueue(t, new Stored(false, u.ext, t, headerId, messageId, blob));
        }
        owner.log("message " + messageId + " from " + u.ext + " stored for " + targets);
        // After a transfer the answer carries the account with its new balance, as at logon (value 2).
        String account = transfer == null ? null : state.accountInfo(u);
        answer(s, in, out, String.valueOf(headerId), account == null ? new String[0] : new String[] {"", "", account});
    }

    private void route(OutputStream out, Wire.Request r, User u) throws IOException {
        long dialled = r.conversationId;
        u.lastRoute = r.item(0);
        u.lastRouteNumber = dialled;
        if (r.item(0).endsWith("LineOnly")) {
            // A call the user asked to go out on a phone line: there is no line gateway behind this node.
            out.write(Wire.reply(NOT_AVAILABLE, "", true, String.valueOf(NOT_AVAILABLE), "No line gateway"));
            return;
        }
        if (r.item(0).contains("Surf")) {
            out.write(Wire.reply(NOT_AVAILABLE, "", true, String.valueOf(NOT_AVAILABLE), "No surf routes"));
            return;
        }
        // The stand-in's conference bridge has no mixer: a member of a conference hears itself, as the echo party.
        boolean echo = dialled == owner.echoNumber() || dialled == u.ext || state.isConference(dialled);
        User callee = echo ? u : state.findDialled(dialled);
        if (callee == null) {
            // No line gateway behind this node: off-net numbers cannot be reached.
            int status = u.balance <= 0 ? NO_CREDIT : NOT_AVAILABLE;
            out.write(Wire.reply(status, "", true, String.valueOf(status), "Number not reachable"));
            return;
        }
        TerminalService.Call call = terminal.newCall(u.ext, callee.ext, dialled, echo);
        if (call == null) {
            out.write(Wire.reply(NOT_AVAILABLE, "", true, String.valueOf(NOT_AVAILABLE), "No free line"));
            return;
        }
        if (!echo) {
            int answer = offer(callee.ext, ch -> ch.offerCall(call));
            owner.log("call " + call.conversationId + " offered to " + callee.ext + ": " + answer);
            if (answer != RESERVED_PHONE) {
                terminal.endCall(call);
                if (answer == BUSY) {
                    out.write(Wire.reply(RESERVE_BUSY, "", false));
                    out.write(Wire.reply(OK, "", true));
                } else {
                    out.write(Wire.reply(NOT_AVAILABLE, "", true, String.valueOf(NOT_AVAILABLE), "Not reachable"));
                }
                return;
            }
        }
        // conv, terminal host, three rates (free), credit, number to reserve, terminal port, caller id
        // A call sponsored by one of the user's adverts (its id is item 4) is paid from the advert's credit.
        ServerState.Advert advert = state.advert(parseLong(r.item(4), 0));
        boolean sponsored = advert != null && advert.user == u.ext && advert.balance > 0;
        // the numbers the account calls free (sent as FreeCallNumbers) cost nothing; the call is charged when it ends
        call.rate = sponsored ? ServerState.SPONSORED_RATE : List.of(u.freeNumbers.split(",")).contains(String.valueOf(dialled)) ? 0 : u.callRate;
        call.advert = sponsored ? advert : null;
        String rate = String.valueOf(call.rate / 100.0);
        String info = call.conversationId + "," + owner.terminalHost() + "," + rate + "," + rate + "," + rate + ","
                + (sponsored ? advert.balance : u.balance) + "," + dialled + "," + terminal.tcpPort() + "," + u.ext;
        out.write(Wire.reply(RESERVED_PHONE, info, false));
        out.write(Wire.reply(OK, "", true));
    }

    private interface Offer {
        int to(PushChannel ch) throws IOException;
    }

    /**
     * Makes an offer (a call, a conference) on the user's push channel and returns the answer, -1 when
     * the user cannot be reached. A device that drops its channel (it re-registers) gets the offer on
     * its new one, if that comes within 5 s.
     */
    private int offer(long user, Offer offer) {
        long until = System.currentTimeMillis() + 5000;
        for (PushChannel ch = channels.get(user); ch != null; ch = channels.get(user)) {
            try {
                return offer.to(ch);
            } catch (IOException e) {
                ch.close();
            }
            try {
                while (channels.get(user) == null && System.currentTimeMillis() < until) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return -1;
    }

    /**
     * A user in a call brings another into a conference: the body is [inviter][conference, 0 for a new
     * one][coefficient]; the invited user (the conversation id) is offered it on its push channel. The
     * reply's value is the conference number.
     */
    private void inviteToConference(Socket s, DataInputStream in, OutputStream out, Wire.Request r, User u) throws IOException {
        ByteBuffer body = Wire.le(r.body);
        long inviter = body.getLong();
        long conference = body.getLong();
        float coefficient = body.getFloat();
        if (conference == 0 || !state.isConference(conference)) {
            conference = state.newConference();
        }
        long offered = conference;
        int answer = offer(r.conversationId, ch -> ch.offerConference(inviter, offered, coefficient));
        owner.log("conference " + conference + " offered to " + r.conversationId + " by " + inviter + ": " + answer);
        if (answer == OK) {
            answer(s, in, out, "", String.valueOf(conference));
        } else {
            refuse(s, in, out, NOT_AVAILABLE, "Not reachable");
        }
    }

    /**
     * The info lists each asked id when that user is online and shares it, the id negated when a
     * known user is offline, else 0.
     */
    private void checkRegistered(Socket s, DataInputStream in, OutputStream out, Wire.Request r) throws IOException {
        StringBuilder info = new StringBuilder();
        for (long id : r.bodyLongs()) {
            PushChannel ch = channels.get(id);
            int answer = -1;
            if (ch != null) {
                try {
                    answer = ch.ping();
                } catch (IOException e) {
                    ch.close();
                }
            }
            info.append(info.length() > 0 ? "," : "")
                    .append(answer == REVERSE_PING ? id : answer < 0 && state.user(id) != null ? -id : 0);
        }
        answer(s, in, out, info.toString());
    }

    /** An SMS to a phone, paid from credit: the value is "<pence>;<balance>" or "-11;<balance>". */
    private void putSms(Socket s, DataInputStream in, OutputStream out, Wire.Request r, User u) throws IOException {
        String text = r.item(0);
        long price = SMS_PRICE * Math.max(1, (text.length() + 159) / 160);
        if (!state.charge(u, price)) {
            answer(s, in, out, "", NO_CREDIT + ";" + u.balance);
            return;
        }
        // The sender shown is the caller id the app picked (item 3), when it is one of the user's.
        long cid = parseLong(r.item(3), u.ext);
        state.sendSms(("," + u.callerIds + ",").contains("," + cid + ",") ? cid : u.ext, r.conversationId, text);
        answer(s, in, out, "", price + ";" + u.balance);
    }

    private void admin(Socket s, DataInputStream in, OutputStream out, Wire.Request r, User u) throws IOException {
        String code = r.item(0);
        String[] values;
        switch (code) {
            case VERIFY_PIN: {
                long phone = parseLong(r.item(1), -1);
                User holder = state.user(phone);
                boolean valid = state.useCode(phone, r.item(2)) || state.pinMatches(holder, r.item(2));
                if (valid && u == null) {
                    // The app provisioned itself (zero keys and PIN); this device now holds the number.
                    state.addLocalUser(phone, r.terminalId);
                }
                values = new String[] {valid ? "Valid" : "Invalid"};
                break;
            }
            case "111":
                u.voicemail = !u.voicemail;
                values = new String[] {u.voicemail ? "1" : "0"};
                break;
            case "112":
            case "113":
                state.report(u.ext, code, r.item(1));
                values = new String[] {"200"};
                break;
            case "114": {
                User found = state.findByName(r.item(1));
                values = found == null ? new String[] {String.valueOf(NOT_FOUND), ""} : new String[] {"200", String.valueOf(found.ext)};
                break;
            }
            case "115":
                values = new String[] {"200", "", "", memberGetMember(u, r.item(1))};
                break;
            case "117":
                u.documentId = r.item(1);
                values = new String[] {"200"};
                break;
            default:
                values = group(code, r, u);
                if (values == null) {
                    refuse(s, in, out, UNKNOWN_INSTRUCTION, "Unknown command " + code);
                    return;
                }
        }
        answer(s, in, out, "", values);
    }

    private String memberGetMember(User u, String member) {
        if (member.isEmpty()) {
            return "Your member number is " + u.ext;
        }
        long ext = parseLong(member, -1);
        if (state.user(ext) != null) {
            return "+" + ext + " is already a member";
        }
        state.sendSms(u.ext, ext, u.friendlyName + " invites you to join");
        return "Invitation sent to +" + ext;
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Group administration (messages.GroupOperation codes); null for a code that is none. */
    private String[] group(String code, Wire.Request r, User u) {
        List<Long> members = r.bodyLongs();
        synchronized (state) {
            if (code.equals("100")) { // CreateGroup [name] + member ids
                Group g = state.newGroup(u.ext, r.item(1));
                for (long m : members) {
                    g.members.putIfAbsent(m, ServerState.MEMBER);
                }
                return ok(g);
            }
            if (code.equals("106")) { // GetGroups: "id:name,id:name"
                StringBuilder list = new StringBuilder();
                for (Group g : state.groupsOf(u.ext)) {
                    list.append(list.length() > 0 ? "," : "").append(g.id).append(':').append(g.name);
                }
                return new String[] {"200", list.toString()};
            }
            if (!code.matches("-1|10[1-57-9]")) {
                return null;
            }
            Group g = state.group(parseLong(r.item(1), -1));
            Integer mine = g == null ? null : g.members.get(u.ext);
            if (g == null || (mine == null && !code.equals("-1"))) {
                return new String[] {"-101", "Group not found"};
            }
            boolean admin = mine != null && (mine & (ServerState.ADMIN | ServerState.OWNER)) != 0;
            boolean isOwner = mine != null && (mine & ServerState.OWNER) != 0;
            switch (code) {
                case "-1": // JoinGroup
                    g.members.putIfAbsent(u.ext, ServerState.MEMBER);
                    return ok(g);
                case "104": // GetGroupDetails: id, name, -, permissions, owner
                    return new String[] {String.valueOf(g.id), g.name, "", g.permissions(), String.valueOf(g.owner())};
                case "103": { // LeaveGroup [id, member]
                    long who = parseLong(r.item(2), u.ext);
                    if (who != u.ext && !admin) {
                        return denied();
                    }
                    g.members.remove(who);
                    if (g.members.isEmpty()) {
                        state.removeGroup(g.id);
                    }
                    return ok(g);
                }
                default:
                    break;
            }
            if (!admin || (code.equals("105") && !isOwner)) {
                return denied();
            }
            int bits = (int) parseLong(r.item(2), ServerState.MEMBER);
            for (long m : members) {
                Integer old = g.members.get(m);
                boolean groupOwner = old != null && (old & ServerState.OWNER) != 0;
                switch (code) {
                    case "101": // AddMember
                        g.members.putIfAbsent(m, ServerState.MEMBER);
                        break;
                    case "102": // RemoveGroupMembers
                        if (!groupOwner) {
                            g.members.remove(m);
                        }
                        break;
                    case "107": // SetPermissions
                        if (old != null) {
                            g.members.put(m, bits | (old & ServerState.OWNER));
                        }
                        break;
                    case "108": // AddPermissions
                        if (old != null) {
                            g.members.put(m, old | bits);
                        }
                        break;
                    case "109": // RemovePermissions
                        if (old != null && !groupOwner) {
                            g.members.put(m, old & ~bits);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (code.equals("105")) { // DeleteGroup
                state.removeGroup(g.id);
            }
            return ok(g);
        }
    }

    private static String[] ok(Group g) {
        return new String[] {"200", String.valueOf(g.id), "", g.permissions()};
    }

    private static String[] denied() {
        return new String[] {"-102", "Not allowed"};
    }
}
