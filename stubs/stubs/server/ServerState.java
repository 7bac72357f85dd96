/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: what the stand-in remembers (users and their keys, the SMS codes it issues, PINs,
 * balances, vouchers, stored messages, groups). Every reply is computed from it. A test reads the
 * SMS code that the server issued with codeFor(phone) or smsOutbox().
 */
package stubs.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class ServerState {
    /** Group permission bits (messages.FeatureFlags): every feature, then admin and owner. */
    static final int MEMBER = 0x7F, ADMIN = 0x80, OWNER = 0x100;

    public static final class User {
        public final long ext;
        public long pin;
        public long key1, key2, key3;
        public String terminalId;
        public long billingId;
        public int deviceId;
        /** Credit in cents. */
        public long balance;
        public String friendlyName = "";
        public boolean voicemail;
        public String documentId = "";
        public String lastEvent = "";

        User(long ext) {
            this.ext = ext;
        }
    }

    public static final class Group {
        public final long id;
        public String name;
        public final Map<Long, Integer> members = new LinkedHashMap<>();

        Group(long id, String name) {
            this.id = id;
            this.name = name;
        }

        long owner() {
            for (Map.Entry<Long, Integer> e : members.entrySet()) {
                if ((e.getValue() & OWNER) != 0) {
                    return e.getKey();
                }
            }
            return members.isEmpty() ? 0 : members.keySet().iterator().next();
        }

        /** "ext=perm,ext=perm" as messages.GroupOperation.parsePermissions reads it. */
        String permissions() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Long, Integer> e : members.entrySet()) {
                sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }
    }

    /** A push waiting for its user: a data message, or the delivery ack of one. */
    public static final class Stored {
        public final boolean ack;
        public final long sender, recipient, headerId, messageId;
        final byte[] blob;

        Stored(boolean ack, long sender, long recipient, long headerId, long messageId, byte[] blob) {
            this.ack = ack;
            this.sender = sender;
            this.recipient = recipient;
            this.headerId = headerId;
            this.messageId = messageId;
            this.blob = blob;
        }
    }

    public static final class Sms {
        public final long from, to;
        public final String text;

        Sms(long from, long to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, String> codes = new HashMap<>();
    private final Map<Long, String> pendingVouchers = new HashMap<>();
    private final List<Sms> smsOutbox = new ArrayList<>();
    private final Map<String, Long> vouchers = new HashMap<>();
    private final Map<Long, Group> groups = new HashMap<>();
    private final Map<Long, Deque<Stored>> queues = new HashMap<>();
    private final Map<String, Integer> downloadTokens = new HashMap<>();
    private final Map<String, Long> keyIds = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final String provisionLink;
    private long nextGroupId = 1000001;
    private long nextBilling = 1;
    private long lastHeaderId;

    ServerState(String provisionLink) {
        this.provisionLink = provisionLink;
    }

    // ---- users, codes and PINs ------------------------------------------------------------

    public synchronized User user(long ext) {
        return users.get(ext);
    }

    /** Issues a new 6-digit code for the number and "sends" it: the SMS lands in smsOutbox. */
    public synchronized String issueCode(long phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        smsOutbox.add(new Sms(0, phone, "Your activation code is " + code + ". " + provisionLink
                + "provision?webtoken=" + code));
        return code;
    }

    /** The code most recently issued for the number and not yet used, or null. */
    public synchronized String codeFor(long phone) {
        return codes.get(phone);
    }

    public synchronized List<Sms> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    synchronized void sendSms(long from, long to, String text) {
        smsOutbox.add(new Sms(from, to, text));
    }

    /** True, and the code is used up, when it is the one issued for the number. */
    synchronized boolean useCode(long phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    synchronized boolean pinMatches(User u, String pin) {
        return u != null && String.valueOf(u.pin).equals(pin == null ? "" : pin.trim());
    }

    /**
     * Gives the number a device identity: a new user gets a PIN and credit from the voucher named
     * at registration; a known user keeps PIN and balance, and the old device's keys stop working.
     */
    synchronized User provision(long phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User(phone);
            u.pin = 1000 + random.nextInt(9000);
            u.billingId = nextBilling++;
            users.put(phone, u);
            String voucher = pendingVouchers.remove(phone);
            if (voucher != null) {
                u.balance += Math.max(0, redeem(voucher));
            }
        }
        u.deviceId++;
        u.terminalId = "T" + (100000000 + random.nextInt(900000000));
        u.key1 = 1 + random.nextInt(Integer.MAX_VALUE);
        u.key2 = 1 + random.nextInt(Integer.MAX_VALUE);
        u.key3 = 1 + random.nextInt(Integer.MAX_VALUE);
        return u;
    }

    /** A number the app provisioned itself (local provisioning): its device, zero keys and PIN. */
    synchronized User addLocalUser(long phone, String terminalId) {
        User u = users.get(phone);
        if (u == null) {
            u = new User(phone);
            u.billingId = nextBilling++;
            users.put(phone, u);
        }
        u.terminalId = terminalId;
        u.key1 = u.key2 = u.key3 = u.pin = 0;
        return u;
    }

    /** The user a dialled number reaches: that number, else one whose number ends with it (national form). */
    synchronized User findDialled(long dialled) {
        User found = users.get(dialled);
        String digits = String.valueOf(dialled);
        for (User u : users.values()) {
            String ext = String.valueOf(u.ext);
            if (found == null && digits.length() >= 6 && ext.length() - digits.length() <= 3 && ext.endsWith(digits)) {
                found = u;
            }
        }
        return found;
    }

    synchronized User findByName(String name) {
        for (User u : users.values()) {
            if (String.valueOf(u.ext).equals(name) || (!name.isEmpty() && name.equalsIgnoreCase(u.friendlyName))) {
                return u;
            }
        }
        return null;
    }

    synchronized int downloadToken(String device) {
        Integer token = downloadTokens.get(device);
        if (token == null) {
            token = downloadTokens.size() + 1;
            downloadTokens.put(device, token);
        }
        return token;
    }

    /** One key id per pair of peers, the same for both (SecureChat). */
    synchronized long keyId(long a, long b) {
        String pair = Math.min(a, b) + "-" + Math.max(a, b);
        Long id = keyIds.get(pair);
        if (id == null) {
            id = (long) (keyIds.size() + 1);
            keyIds.put(pair, id);
        }
        return id;
    }

    synchronized void report(long ext, String kind, String text) {
        reports.add(ext + " " + kind + " " + text);
    }

    // ---- credit and vouchers --------------------------------------------------------------

    public synchronized void addVoucher(String code, long cents) {
        vouchers.put(code, cents);
    }

    synchronized boolean voucherExists(String code) {
        return vouchers.containsKey(code);
    }

    synchronized void holdVoucher(long phone, String code) {
        pendingVouchers.put(phone, code);
    }

    /** The voucher's value in cents, or -1 when it does not exist or was used. */
    synchronized long redeem(String code) {
        Long cents = vouchers.remove(code);
        return cents == null ? -1 : cents;
    }

    synchronized boolean charge(User u, long cents) {
        if (u.balance < cents) {
            return false;
        }
        u.balance -= cents;
        return true;
    }

    synchronized void credit(User u, long cents) {
        u.balance += cents;
    }

    // ---- store and forward ----------------------------------------------------------------

    /** Header ids are decimal yyMMddHHmmss plus a 3-digit counter (UTC), strictly rising. */
    synchronized long nextHeaderId() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long id = Long.parseLong(format.format(new Date())) * 1000;
        lastHeaderId = Math.max(id, lastHeaderId + 1);
        return lastHeaderId;
    }

    synchronized void enqueue(long user, Stored s) {
        queues.computeIfAbsent(user, k -> new ArrayDeque<>()).add(s);
        notifyAll();
    }

    /** The oldest push waiting for the user, waiting up to the given time for one. */
    synchronized Stored next(long user, long waitMillis) throws InterruptedException {
        Deque<Stored> q = queues.get(user);
        if (q == null || q.isEmpty()) {
            wait(waitMillis);
            q = queues.get(user);
        }
        return q == null ? null : q.peek();
    }

    synchronized void delivered(long user, Stored s) {
        Deque<Stored> q = queues.get(user);
        if (q != null) {
            q.remove(s);
        }
    }

    /** The pushes still waiting for a user (messages and acks). */
    public synchronized List<Stored> queued(long user) {
        Deque<Stored> q = queues.get(user);
        return q == null ? new ArrayList<>() : new ArrayList<>(q);
    }

    // ---- groups ---------------------------------------------------------------------------

    synchronized Group newGroup(long owner, String name) {
        Group g = new Group(nextGroupId++, name.replace(",", " ").replace(":", " "));
        g.members.put(owner, MEMBER | ADMIN | OWNER);
        groups.put(g.id, g);
        return g;
    }

    public synchronized Group group(long id) {
        return groups.get(id);
    }

    synchronized void removeGroup(long id) {
        groups.remove(id);
    }

    synchronized List<Group> groupsOf(long ext) {
        List<Group> result = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(ext)) {
                result.add(g);
            }
        }
        return result;
    }
}
