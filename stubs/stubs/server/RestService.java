/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the REST host (HTTPS, JSON object in, JSON object out, always status 200 as the app's
 * call.AbstractRestTask expects): first touch, register a number (issues the SMS code), resend,
 * submit the code (provisioning), re-register and migrate with number and PIN, invite, and voucher
 * top-up; and the contact check (plain "OK;..." text, see contactCheck); the legacy (V1) GET pages
 * with plain-text replies (see legacy). The page paths are the ones src/main/res/values/hosts.xml
 * gives the app.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import stubs.server.ServerState.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class RestService {
    static final String FIRST_TOUCH = "/mvc/firstTouch", REGISTER = "/mvc/register", ACTIVATE = "/mvc/activate",
            REREGISTER = "/mvc/reregister", MIGRATE = "/mvc/migrate", INVITE = "/mvc/inviteUser", TOP_UP = "/mvc/topUp",
            QUICK_REGISTER = "/mvc/quickRegister", ACTIVATION = "/mvc/activation";
    /** The contact check: the static resource (';' list body) and the page (form body). */
    static final String CONTACT_CHECK = "/static/contactChecker", CONTACT_CHECK_PAGE = "/mvc/contactsChecker";
    /** The secure-chat key page: .../keyId/<id>/cli/<ext>/lang/<l>/pin/<PIN>/brand/<b>, signed. */
    static final String ENCRYPTION_KEY = "/mvc/requestEncryptionKey/";
    static final String KEY_ALIAS = "stub";

    private final StubServer owner;
    private final ServerState state;
    private final HttpsServer server;

    RestService(StubServer owner, ServerState state, HttpsServer server, SSLContext context, ExecutorService pool) {
        this.owner = owner;
        this.state = state;
        this.server = server;
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    int port() {
        return server.getAddress().getPort();
    }

    /** A self-signed certificate for localhost and the loopback address, made with the JDK's keytool. */
    static void createKeystore(File file, String password) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:" + loopback,
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted");
        }
    }

    static KeyStore load(File file, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password.toCharArray());
        }
        return ks;
    }

    static SSLContext serverContext(KeyStore ks, String password) throws GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A client context that trusts this server's certificate. */
    static SSLContext clientContext(KeyStore ks) throws GeneralSecurityException, IOException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry(KEY_ALIAS, ks.getCertificate(KEY_ALIAS));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals(CONTACT_CHECK) || path.equals(CONTACT_CHECK_PAGE)) {
                String text = contactCheck(path, body, ex);
                owner.log("https " + path + " " + body + " -> " + text);
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            String legacyText = "GET".equals(ex.getRequestMethod()) ? legacy(path, ex) : null;
            if (legacyText != null) {
                owner.log("https GET " + ex.getRequestURI() + " -> " + legacyText);
                byte[] bytes = legacyText.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                String page = AccountPages.page(state, path, AccountPages.query(ex.getRequestURI().getRawQuery()));
                owner.log("https GET " + ex.getRequestURI() + " -> " + (page == null ? "404" : page));
                byte[] bytes = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", page == null ? "text/plain" : "text/html; charset=utf-8");
                ex.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            Map<String, Object> reply = "POST".equals(ex.getRequestMethod()) ? dispatch(path, Json.parseObject(body), ex) : null;
            owner.log("https " + ex.getRequestMethod() + " " + path + " " + body + " -> " + (reply == null ? "404" : Json.write(reply)));
            byte[] bytes = reply == null ? "Not found".getBytes(StandardCharsets.UTF_8) : Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(String path, Map<String, Object> in, HttpExchange ex) {
        switch (path) {
            case FIRST_TOUCH:
                return map("DownloadToken", state.downloadToken(text(in, "DeviceUniqueId")));
            case REGISTER:
                return register(in);
            case ACTIVATE: {
                long phone = number(text(in, "PhoneNumber"));
                if (!state.useCode(phone, text(in, "RegistrationCode"))) {
                    return map("Result", "InvalidCode", "Message", "The code is not valid for this number");
                }
                return provisioned(state.provision(phone), "Activation complete");
            }
            case REREGISTER:
                return withPin(number(text(in, "Cli")), text(in, "Pin"));
            case MIGRATE:
                return withPin(number(text(in, "PhoneNumber")), text(in, "UserPin"));
            case INVITE:
                return invite(in);
            case AccountPages.VALIDATE_RECEIPT:
                return AccountPages.validateReceipt(state, in);
            default:
                return path.contains(TOP_UP) ? topUp(path, in, ex) : path.startsWith(ENCRYPTION_KEY) ? encryptionKey(path, in) : null;
        }
    }

    /**
     * The legacy (V1) pages: GET, plain-text reply "CODE;text" or the provisioning line. Quick register
     * (cli, pf) issues an SMS code; activation takes that code as its token; migration takes the
     * number and PIN from the request headers cli and pin.
     */
    private String legacy(String path, HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        switch (path) {
            case QUICK_REGISTER: {
                long phone = number(q.getOrDefault("pf", "") + q.getOrDefault("cli", ""));
                if (phone < 0) {
                    return "WRONGNUMBERFORMAT;The number is not valid";
                }
                state.issueCode(phone);
                return "SUCCESS;A code has been sent by SMS to +" + phone;
            }
            case ACTIVATION: {
                long phone = state.useToken(q.getOrDefault("token", ""));
                return phone < 0 ? "WRONGTOKEN" : line(state.provision(phone));
            }
            case MIGRATE: {
                User u = state.user(number(String.valueOf(ex.getRequestHeaders().getFirst("cli"))));
                return state.pinMatches(u, ex.getRequestHeaders().getFirst("pin")) ? line(state.provision(u.ext)) : "WRONGPARAMETERS";
            }
            default:
                return null;
        }
    }

    /** ext;pin;node;terminalId;billingId;key1;key2;key3;basePort;gpc;lat;lon;reserved;phoneNumber */
    private String line(User u) {
        owner.log("provisioned " + u.ext + " terminal " + u.terminalId);
        return u.ext + ";" + u.pin + ";1;" + u.terminalId + ";" + u.billingId + ";" + u.key1 + ";" + u.key2 + ";" + u.key3
                + ";" + owner.nodePort() + ";0;0.0;0.0;x;" + u.ext;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String text(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    /** The digits of a phone number as a long; -1 when there are fewer than 6 or more than 15. */
    private static long number(String text) {
        String digits = text.replaceAll("\\D", "").replaceFirst("^0+", "");
        return digits.length() < 6 || digits.length() > 15 ? -1 : Long.parseLong(digits);
    }

    /** Register the number, or resend: a new code goes out by SMS. The app reads "Text" here. */
    private Map<String, Object> register(Map<String, Object> in) {
        long phone = number(text(in, "PhoneNumber"));
        if (phone < 0) {
            return map("Result", "WrongNumber", "Text", "The number " + text(in, "PhoneNumber") + " is not valid");
        }
        String voucher = text(in, "VoucherCode");
        if (!voucher.isEmpty()) {
            if (!state.voucherExists(voucher)) {
                return map("Result", "InvalidVoucher", "Text", "The voucher " + voucher + " is not valid");
            }
            state.holdVoucher(phone, voucher);
        }
        state.issueCode(phone);
        return map("Result", "Success", "Text", "A code has been sent by SMS to +" + phone);
    }

    private Map<String, Object> withPin(long ext, String pin) {
        User u = state.user(ext);
        if (!state.pinMatches(u, pin)) {
            return map("Result", "WrongPin", "Message", "Wrong number or PIN");
        }
        return provisioned(state.provision(ext), "Registration complete");
    }

    /** Everything the provisioning tasks read; all keys are required by call.ActivateTask. */
    private Map<String, Object> provisioned(User u, String message) {
        owner.log("provisioned " + u.ext + " terminal " + u.terminalId);
        return map("Result", "Success", "Message", message, "Cli", u.ext, "Pin", u.pin, "CreditBalance", u.balance,
                "TerminalId", u.terminalId, "BillingId", u.billingId, "SecKey1", u.key1, "SecKey2", u.key2,
                "SecKey3", u.key3, "NodeId", 1, "DeviceId", u.deviceId, "CordX", "0.0", "CordY", "0.0", "GPC", false,
                "NodeBasePort", owner.nodePort(), "PhoneNumber", u.ext);
    }

    /** InvitationStatus as call.InvitationStatus: 0 cancelled, 1 pending, 2 accepted, 3 rejected. */
    private Map<String, Object> invite(Map<String, Object> in) {
        User u = state.user(number(text(in, "Cli")));
        if (!state.pinMatches(u, text(in, "Pin"))) {
            return map("InvitationCode", "", "InvitationStatus", 3, "Text", "Wrong number or PIN");
        }
        long target = number(text(in, "InviteNumber"));
        if (target < 0) {
            return map("InvitationCode", "", "InvitationStatus", 0, "Text", "The number is not valid");
        }
        if (state.user(target) != null) {
            return map("InvitationCode", "", "InvitationStatus", 2, "Text", "+" + target + " already uses the app");
        }
        state.sendSms(u.ext, target, text(in, "Text"));
        return map("InvitationCode", u.ext + "-" + target, "InvitationStatus", 1, "Text", "Invitation sent to +" + target);
    }

    /**
     * Which of the posted numbers (';'-separated, international without "00") reach a registered
     * user: "OK" then per such number ";number", or ";number,user" when it reaches the user in
     * another form (national, as findDialled matches it) or is one of the user's caller ids, which
     * the app stores as an alias. The
     * account comes from the OHG-Custom header (brand;terminal;ext;PIN) on the static resource,
     * and from the form fields cli, pin, users on the page. "Error" for an unknown account.
     */
    private String contactCheck(String path, String body, HttpExchange ex) {
        Map<String, String> form = new LinkedHashMap<>();
        if (path.equals(CONTACT_CHECK_PAGE)) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        } else {
            String custom = ex.getRequestHeaders().getFirst("OHG-Custom");
            String[] parts = custom == null ? new String[0] : custom.split(";");
            form.put("cli", parts.length >= 4 ? parts[2] : "");
            form.put("pin", parts.length >= 4 ? parts[3] : "");
            form.put("users", body);
        }
        User u = state.user(number(form.getOrDefault("cli", "")));
        if (!state.pinMatches(u, form.get("pin"))) {
            return "Error";
        }
        StringBuilder reply = new StringBuilder("OK");
        for (String n : form.getOrDefault("users", "").split(";")) {
            long dialled = number(n);
            User found = dialled < 0 ? null : state.findDialled(dialled);
            found = found != null || dialled < 0 ? found : state.findByCallerId(dialled);
            if (found != null) {
                reply.append(';').append(found.ext == dialled ? String.valueOf(dialled) : dialled + "," + found.ext);
            }
        }
        return reply.toString();
    }

    /**
     * The AES key of a secure chat (encryption.EncryptionKeyRequester): the same key for both peers
     * of the key id that SecureChat gave them, for the number and PIN in the path, when the
     * signature is Base64(SHA-256) of the upper-cased path.
     */
    private Map<String, Object> encryptionKey(String path, Map<String, Object> in) {
        String[] parts = path.substring(ENCRYPTION_KEY.length()).split("/");
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i + 1 < parts.length; i += 2) {
            fields.put(parts[i], parts[i + 1]);
        }
        String signature;
        try {
            signature = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(path.toUpperCase().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        long ext = number(fields.getOrDefault("cli", ""));
        User u = state.user(ext);
        String key = state.pinMatches(u, fields.get("pin")) && signature.equals(text(in, "signature"))
                ? state.chatKey(fields.getOrDefault("keyId", "").matches("\\d{1,18}") ? Long.parseLong(fields.get("keyId")) : -1, ext) : null;
        if (key == null) {
            return map("StatusCode", 403, "Message", "No key for this number");
        }
        return map("StatusCode", 200, "key", key, "expiryTime", System.currentTimeMillis() / 1000 + 86400);
    }

    /**
     * Voucher top-up: the account comes from the OHG-Custom header (brand;deviceId;userExt;PIN), the
     * code from "VoucherCode", the query, or the path after the top-up endpoint. "Value" is read as
     * a double.
     */
    private Map<String, Object> topUp(String path, Map<String, Object> in, HttpExchange ex) {
        String custom = ex.getRequestHeaders().getFirst("OHG-Custom");
        String[] parts = custom == null ? new String[0] : custom.split(";");
        User u = parts.length >= 4 ? state.user(number(parts[2])) : null;
        if (!state.pinMatches(u, parts.length >= 4 ? parts[3] : "")) {
            return map("Result", "Failed", "Message", "Unknown account", "Value", 0.0);
        }
        String rest = path.substring(path.indexOf(TOP_UP) + TOP_UP.length());
        if (rest.startsWith("?type=ECOCASH")) {
            return AccountPages.mobileMoney(state, u, AccountPages.query(rest.substring(1)));
        }
        String code = text(in, "VoucherCode");
        String query = ex.getRequestURI().getQuery();
        if (code.isEmpty() && query != null && query.contains("=")) {
            code = query.substring(query.indexOf('=') + 1);
        }
        if (code.isEmpty()) {
            code = path.substring(path.indexOf(TOP_UP) + TOP_UP.length()).replaceAll("^/+|/+$", "");
        }
        long cents = state.redeem(code);
        if (cents < 0) {
            return map("Result", "Failed", "Message", "The voucher is not valid or was used", "Value", 0.0);
        }
        state.credit(u, cents);
        return map("Result", "Success", "Message", String.format("%.2f added, balance %.2f", cents / 100.0, u.balance / 100.0),
                "Value", cents / 100.0);
    }
}
