/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the REST host (HTTPS, JSON object in, JSON object out, always status 200 as the app's
 * call.AbstractRestTask expects): first touch, register a number (issues the SMS code), resend,
 * submit the code (provisioning), re-register and migrate with number and PIN, invite, and voucher
 * top-up. The page paths are the ones src/main/res/values/hosts.xml gives the app.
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
            REREGISTER = "/mvc/reregister", MIGRATE = "/mvc/migrate", INVITE = "/mvc/inviteUser", TOP_UP = "/mvc/topUp";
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
            default:
                return path.contains(TOP_UP) ? topUp(path, in, ex) : null;
        }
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

    /** Everything the provisioning tasks read; all keys are required by call.AutoProvisionTask3. */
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
