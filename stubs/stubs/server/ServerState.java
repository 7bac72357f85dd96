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
        /** The voicemail box greeting the user uploaded (Speex, as its VoiceMailGreeting segment held it). */
        public byte[] greeting;
        public String documentId = "";
        public String lastEvent = "";
        /** The routing kind of the user's latest Route ("ClientRoutingPhone", "ClientRoutingLineOnly"...). */
        public String lastRoute = "";
        public long lastRouteNumber;
        /** What the user's calls cost, cents a minute at every quality (the rates of the Route reply); 0 is free. */
        public long callRate;
        /** The push token parameter ("<token>;<GCM id>") of the latest Register, "" when it had none. */
        public String pushToken = "";
        /** How many times the app has logged on (Register) to the node. */
        public int registrations;
        /** The position the app sent with its last request. */
        public float latitude, longitude;
        /**
         * The account details the node sends with Register (protocol.UserAccount reads them): the
         * feature bits (Setting.AllowInAppPurchases is bit 2, AllowVoucherTopUp bit 8, ...); -1,
         * the default, sends none, and the app keeps what it had. Expiries are "yyyy-MM-dd HH:mm:ss" UTC.
         */
        public long features = -1;
        /** Top-up is by Global Phone Credit, on its web page (Setting.UsesGlobalPhoneCredit). */
        public boolean globalPhoneCredit;
        public int type, creditPlan = 1, minimumBalance = -1, statisticsMinutes = 60;
        public String giftBalance = "", mainExpiry = "", giftExpiry = "", smsBundle = "", smsExpiry = "";
        /** Caller ids ("a,b"), numbers called free ("a,b") and the zones where top-up is refused ("[lat,lon,km],..."). */
        public String callerIds = "", freeNumbers = "", gpsZones = "";
        /** Purchase tokens whose receipts were credited (each is credited once). */
        final java.util.Set<String> creditedPurchases = new java.util.HashSet<>();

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

        /** The coded envelope as the sender put it (messages.ByteCipher), null for an ack. */
        public byte[] blob() {
            return blob == null ? null : blob.clone();
        }
    }

    /** An e-mail a user sent through the node (PutData to 0 with the address as item 1). */
    public static final class Email {
        public final long from;
        public final String to, subject, text;

        Email(long from, String to, String subject, String text) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.text = text;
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
    private final List<Email> emailOutbox = new ArrayList<>();
    private final Map<String, Long> vouchers = new HashMap<>();
    /** The credit products sold through Google Play: product id to cents. */
    private final Map<String, Long> products = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new HashMap<>();
    private final Map<Long, Deque<Stored>> queues = new HashMap<>();
    private final Map<String, Integer> downloadTokens = new HashMap<>();
    private final Map<String, Long> keyIds = new HashMap<>();
    private final Map<Long, String> chatKeys = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final String provisionLink;
    /** Group numbers start with 999, as the app tells them from users' numbers (Session.isGroupAddress). */
    private long nextGroupId = 999200001L;
    /** Conference numbers handed out (999 numbers, as the app tells conferences by). */
    private final java.util.Set<Long> conferences = new java.util.HashSet<>();
    private long nextConference = 999300001L;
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

    public synchronized List<Email> emailOutbox() {
        return new ArrayList<>(emailOutbox);
    }

    synchronized void sendEmail(long from, String to, String subject, String text) {
        emailOutbox.add(new Email(from, to, subject, text));
    }

    /**
     * An e-mail from outside for a user: an envelope of EmailFrom, EmailSubject, Text and From
     * segments (features.MessageType 12, 13, 1, 14), queued for the user's device.
     */
    public void receiveEmail(long user, String from, String subject, String text) {
        java.io.ByteArrayOutputStream envelope = new java.io.ByteArrayOutputStream();
        envelope.write(2);
        envelope.write(4);
        Object[] segments = {12, from, 13, subject, 1, text, 14, from};
        for (int i = 0; i < segments.length; i += 2) {
            byte[] data = ((String) segments[i + 1]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            envelope.write((Integer) segments[i]);
            envelope.write(java.nio.ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(data.length).array(), 0, 4);
            envelope.write(data, 0, data.length);
        }
        byte[] coded = com.peltadex.android.horizoncalllibrary.messages.ByteCipher.encode(envelope.toByteArray());
        enqueue(user, new Stored(false, 0, user, nextHeaderId(), 1 + random.nextInt(Integer.MAX_VALUE), coded));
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

    /** The number the unused code was issued for (the code is used up), or -1. */
    synchronized long useToken(String code) {
        for (Map.Entry<Long, String> e : codes.entrySet()) {
            if (e.getValue().equals(code)) {
                codes.remove(e.getKey());
                return e.getKey();
            }
        }
        return -1;
    }

    synchronized boolean pinMatches(User u, String pin) {
        return u != null && String.valueOf(u.pin).equals(pin == null ? "" : pin.trim());
    }

    /**
     * Gives the number a device identity: a new user gets a PIN and credit from the voucher named
     * at registration; a known user keeps PIN and balance, and the old device's keys stop working.
     */
    public synchronized User provision(long phone) {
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

    /** The user who has the number among their caller ids (numbers they own besides their own), or null. */
    synchronized User findByCallerId(long number) {
        for (User u : users.values()) {
            if (("," + u.callerIds + ",").contains("," + number + ",")) {
                return u;
            }
        }
        return null;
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

    /** The secure-chat key of a key id, made on first use, for either peer of its pair only; else null. */
    synchronized String chatKey(long keyId, long ext) {
        for (Map.Entry<String, Long> e : keyIds.entrySet()) {
            if (e.getValue() == keyId && java.util.Arrays.asList(e.getKey().split("-")).contains(String.valueOf(ext))) {
                return chatKeys.computeIfAbsent(keyId, k -> String.format("%016x%016x", random.nextLong(), random.nextLong()));
            }
        }
        return null;
    }

    synchronized void report(long ext, String kind, String text) {
        reports.add(ext + " " + kind + " " + text);
    }

    /** What users reported: "ext code text" (112 feedback, 113 usage statistics, ...). */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The ';'-separated account details of a Register reply, in protocol.UserAccount's order
     * (type, balance in currency units, plan, charges, ..., features, ..., Play products,
     * statistics interval, minimum balance, expiries, gift credit, top-up zones, node, -, SMS
     * bundle and its expiry); null while the user's features are unset.
     */
    synchronized String accountInfo(User u) {
        if (u.features < 0) {
            return null;
        }
        Object[] fields = {u.type, u.balance / 100.0, u.creditPlan, 0, 0, 0, 0, "0.0", -99, 0, 0, 0, 0, 0, u.ext,
                Long.MAX_VALUE, 0, u.globalPhoneCredit ? 1 : 0, 0, 1, 60, 0, 0, 0, u.callerIds, 0, 800, 24, 0, u.freeNumbers,
                u.features, 0, 2, 60000, 2, "",
                String.join(",", products.keySet()),
                u.statisticsMinutes, u.minimumBalance, u.mainExpiry, u.giftBalance, u.giftExpiry, u.gpsZones, 1, "",
                u.smsBundle, u.smsExpiry};
        StringBuilder sb = new StringBuilder();
        for (Object f : fields) {
            sb.append(sb.length() > 0 ? ";" : "").append(f);
        }
        return sb.toString();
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

    /** Mobile-money payments asked for and not yet approved by the payer: user to cents. */
    private final Map<Long, Long> mobileMoney = new HashMap<>();

    /** A mobile-money payment (Ecocash) is asked of the user's wallet; it credits once approved. */
    synchronized void requestMobileMoney(User u, long cents) {
        mobileMoney.merge(u.ext, cents, Long::sum);
    }

    /**
     * For tests: the payer approves on the phone what the operator asked; the account is credited.
     * Returns the cents credited (0 when nothing was asked).
     */
    public synchronized long approveMobileMoney(long ext) {
        Long cents = mobileMoney.remove(ext);
        User u = users.get(ext);
        if (cents == null || u == null) {
            return 0;
        }
        u.balance += cents;
        return cents;
    }

    public synchronized void addProduct(String id, long cents) {
        products.put(id, cents);
    }

    /** The product's credit in cents, or -1 when the server sells no such product. */
    synchronized long productCents(String id) {
        Long cents = products.get(id);
        return cents == null ? -1 : cents;
    }

    /** Credits a paid Play purchase once: false when its token was credited before. */
    synchronized boolean creditPurchase(User u, String token, long cents) {
        if (!u.creditedPurchases.add(token)) {
            return false;
        }
        u.balance += cents;
        return true;
    }

    /** Moves credit to another user: false when the recipient is unknown or the sender has too little. */
    synchronized boolean transferCredit(User from, long to, long cents) {
        User recipient = users.get(to);
        if (recipient == null || cents <= 0 || from.balance < cents) {
            return false;
        }
        from.balance -= cents;
        recipient.balance += cents;
        return true;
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

    /** A call's charge, from the advert that sponsored it, else from the caller's credit, down to nothing. */
    synchronized void chargeCall(long caller, Advert advert, long cents) {
        if (advert != null) {
            advert.balance -= (int) Math.min(advert.balance, cents);
        } else if (users.containsKey(caller)) {
            users.get(caller).balance -= Math.max(0, Math.min(users.get(caller).balance, cents));
        }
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

    synchronized long newConference() {
        conferences.add(nextConference);
        return nextConference++;
    }

    synchronized boolean isConference(long number) {
        return conferences.contains(number);
    }

    synchronized Group newGroup(long owner, String name) {
        Group g = new Group(nextGroupId++, name.replace(",", " ").replace(":", " "));
        g.members.put(owner, MEMBER | ADMIN | OWNER);
        groups.put(g.id, g);
        return g;
    }

    /** Test hook: a group another user made (owner first), with these members. */
    public synchronized Group addGroup(long owner, String name, long... members) {
        Group g = newGroup(owner, name);
        for (long m : members) {
            g.members.putIfAbsent(m, MEMBER);
        }
        return g;
    }

    public synchronized Group group(long id) {
        return groups.get(id);
    }

    /** Group invitations waiting for their answer: [invited user, inviter] to the group. */
    private final Map<List<Long>, Long> invitations = new HashMap<>();

    /**
     * A group invitation between users, GroupManagement (23) action 2: sent by an admin of the group
     * its GroupDetails (22) "id;name" names, it waits for the answer the invited user sends back to
     * the inviter, whose flag 1 (accept) adds the user to the group and 0 (reject) does not. The
     * answer names no group: it answers the inviter's latest invitation to the user.
     */
    synchronized void groupInvitation(long from, long to, byte[] envelope) {
        byte[] m = MediaService.segmentData(envelope, (byte) 23), details = MediaService.segmentData(envelope, (byte) 22);
        if (m == null || m.length == 0 || m[0] != 2) {
            return;
        }
        Long answered = invitations.remove(List.of(from, to));
        if (answered != null) {
            if (m.length > 1 && m[1] == 1 && group(answered) != null) {
                group(answered).members.putIfAbsent(from, MEMBER);
            }
        } else if (details != null) {
            Group g = group(Long.parseLong(new String(details, java.nio.charset.StandardCharsets.UTF_8).split(";")[0]));
            if (g != null && (g.members.getOrDefault(from, 0) & (ADMIN | OWNER)) != 0) {
                invitations.put(List.of(to, from), g.id);
            }
        }
    }

    synchronized void removeGroup(long id) {
        groups.remove(id);
    }

    public synchronized List<Group> groupsOf(long ext) {
        List<Group> result = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(ext)) {
                result.add(g);
            }
        }
        return result;
    }

    // ---- adverts and the sticker store (MediaService) -------------------------------------

    /** The number adverts come from (their sender on the push channel). */
    public static final long ADVERT_SENDER = 8001;
    /** What a call sponsored by an advert costs the advert's credit, in cents a minute. */
    public static final int SPONSORED_RATE = 600;

    /** A sponsor's advert sent to one user: credit (cents) it gives for calls, left to use. */
    public static final class Advert {
        public final long id, user;
        public final String text;
        public final int validityDays, seconds;
        public final boolean sound;
        public int balance;

        Advert(long id, long user, String text, int balance, int validityDays, int seconds, boolean sound) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.balance = balance;
            this.validityDays = validityDays;
            this.seconds = seconds;
            this.sound = sound;
        }
    }

    /** A sticker set of the store: id (6 hex digits), stickers "001".., price in cents (0 = free). */
    public static final class StickerSet {
        public final String id, name, category, created;
        public final int stickers;
        public final long price;
        final java.util.Set<Long> owners = new java.util.HashSet<>();

        StickerSet(String id, String name, String category, int stickers, long price, String created) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.stickers = stickers;
            this.price = price;
            this.created = created;
        }
    }

    private final Map<Long, Advert> adverts = new LinkedHashMap<>();
    private final List<StickerSet> stickerSets = new ArrayList<>();

    /**
     * Sends the user an advert (a sound of the given seconds, or a picture), as a message on the
     * push channel (MediaService.advertEnvelope), queued while the user is offline.
     */
    public Advert sendAdvert(long user, String text, int balanceCents, int validityDays, int seconds, boolean sound) {
        Advert a;
        synchronized (this) {
            a = new Advert(900001 + adverts.size(), user, text, balanceCents, validityDays, seconds, sound);
            adverts.put(a.id, a);
        }
        byte[] blob = com.peltadex.android.horizoncalllibrary.messages.ByteCipher.encode(MediaService.advertEnvelope(a));
        enqueue(user, new Stored(false, ADVERT_SENDER, user, nextHeaderId(), a.id, blob));
        return a;
    }

    public synchronized Advert advert(long id) {
        return adverts.get(id);
    }

    public synchronized StickerSet addStickerSet(String name, String category, int stickers, long priceCents) {
        String created = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()
                + stickerSets.size()));
        StickerSet set = new StickerSet(String.format("%06x", 0xa00001 + stickerSets.size()), name, category, stickers,
                priceCents, created);
        stickerSets.add(set);
        return set;
    }

    public synchronized List<StickerSet> stickerSets() {
        return new ArrayList<>(stickerSets);
    }

    synchronized StickerSet stickerSet(String id) {
        for (StickerSet s : stickerSets) {
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    public synchronized boolean owns(long user, StickerSet set) {
        return set.price == 0 || set.owners.contains(user);
    }

    /** The user gets the set: a priced set not yet owned is paid from credit; false when short. */
    synchronized boolean acquire(User u, StickerSet set) {
        if (!owns(u.ext, set) && !charge(u, set.price)) {
            return false;
        }
        set.owners.add(u.ext);
        return true;
    }
}
