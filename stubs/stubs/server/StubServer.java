/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * One small program on the loopback interface only: the node's TCP protocol (NodeService), the
 * terminal's call set-up TCP and UDP media relay (TerminalService), the HTTPS JSON host
 * (RestService) and the media server's HTTPS sticker store (MediaService), sharing one ServerState. The app finds it through its resources (hosts.xml) and
 * settings: node port = BasePort (the NodeBasePort that provisioning returns), the REST host on
 * activation_port.
 *
 * Alone:  java -cp target/classes stubs.server.StubServer [--node P] [--terminal P] [--media P]
 *         [--https P] [--keystore FILE] [--voucher CODE=CENTS]... [--quiet]   (0 = a free port)
 * Tests:  StubServer s = StubServer.start(); s.trustInThisJvm(); ... s.state().codeFor(phone) ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** The ports hosts.xml and the app's defaults use (node 3010 is the app's fallback BasePort). */
    public static final int NODE_PORT = 3010, TERMINAL_PORT = 4000, MEDIA_PORT = 4001, HTTPS_PORT = 8443;
    /** The media server's HTTPS port (sticker store, MediaService; media_server in hosts.xml). */
    public static final int MEDIA_HTTP_PORT = 8080;
    /** Dialling this number (or one's own) gets the server itself as the far party, echoing the voice back. */
    public static final long ECHO_NUMBER = 8000;
    public static final String KEYSTORE_PASSWORD = "stubserver";
    /** The terminal name in incoming-call pushes; the app resolves it through HostResolver (7 to 18 characters). */
    public static final String TERMINAL_NAME = "terminal1";
    private static final String PROVISION_LINK = "horizoncall://";

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final ServerState state = new ServerState(PROVISION_LINK);
    private final File keystore;
    private KeyStore keys;
    private NodeService node;
    private TerminalService terminal;
    private RestService rest;
    private MediaService media;
    private volatile boolean verbose = true;

    private StubServer(File keystore) {
        this.keystore = keystore;
    }

    /** Starts on the default ports with the default keystore. */
    public static StubServer start() throws IOException {
        return start(NODE_PORT, TERMINAL_PORT, MEDIA_PORT, HTTPS_PORT, defaultKeystore());
    }

    /** Starts everything; a port of 0 takes a free one below 32768 (the app reads ports as signed shorts). */
    public static StubServer start(int nodePort, int terminalPort, int mediaPort, int httpsPort, File keystore) throws IOException {
        StubServer s = new StubServer(keystore);
        try {
            s.open(nodePort, terminalPort, mediaPort, httpsPort);
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public static File defaultKeystore() {
        return new File(System.getProperty("java.io.tmpdir"), "horizon-stub-server/keystore.p12");
    }

    private void open(int nodePort, int terminalPort, int mediaPort, int httpsPort) throws IOException {
        try {
            if (!keystore.isFile()) {
                RestService.createKeystore(keystore, KEYSTORE_PASSWORD);
            }
            keys = RestService.load(keystore, KEYSTORE_PASSWORD);
            SSLContext context = RestService.serverContext(keys, KEYSTORE_PASSWORD);
            terminal = new TerminalService(this, (ServerSocket) bind(terminalPort, false), (DatagramSocket) bind(mediaPort, true), pool);
            node = new NodeService(this, state, terminal, (ServerSocket) bind(nodePort, false), pool);
            HttpsServer https = null;
            for (int attempt = 0; https == null; attempt++) {
                int port = httpsPort != 0 ? httpsPort : freePort();
                try {
                    https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
                } catch (BindException e) {
                    if (httpsPort != 0 || attempt > 50) {
                        throw e;
                    }
                }
            }
            rest = new RestService(this, state, https, context, pool);
            HttpsServer mediaServer = HttpsServer.create(
                    new InetSocketAddress(loopback, httpsPort == 0 ? 0 : MEDIA_HTTP_PORT), 0);
            mediaServer.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(context));
            media = new MediaService(this, state, mediaServer, pool);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystore, e);
        }
        terminal.start();
        node.start();
        rest.start();
        media.start();
    }

    private static int freePort() {
        return 20000 + new Random().nextInt(12000);
    }

    private Closeable bind(int port, boolean udp) throws IOException {
        for (int attempt = 0; ; attempt++) {
            int p = port != 0 ? port : freePort();
            try {
                return udp ? new DatagramSocket(new InetSocketAddress(loopback, p)) : new ServerSocket(p, 50, loopback);
            } catch (BindException e) {
                if (port != 0 || attempt > 50) {
                    throw e;
                }
            }
        }
    }

    public void stop() {
        if (rest != null) {
            rest.stop();
        }
        if (media != null) {
            media.stop();
        }
        if (node != null) {
            node.stop();
        }
        if (terminal != null) {
            terminal.stop();
        }
        pool.shutdownNow();
    }

    /**
     * Makes HTTPS in this JVM trust the server's test certificate: the javax.net.ssl trust store
     * properties (for SSL contexts made later) and the default socket factory of HttpsURLConnection.
     * Another JVM gets the same with -Djavax.net.ssl.trustStore=<keystore> and the password.
     */
    public void trustInThisJvm() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(RestService.clientContext(keys).getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public ServerState state() {
        return state;
    }

    public int nodePort() {
        return node.port();
    }

    public int terminalPort() {
        return terminal.tcpPort();
    }

    public int mediaPort() {
        return terminal.udpPort();
    }

    public int httpsPort() {
        return rest.port();
    }

    public int mediaHttpPort() {
        return media.port();
    }

    public File keystore() {
        return keystore;
    }

    public long echoNumber() {
        return ECHO_NUMBER;
    }

    /** Whether the user's push channel (kept open at Register) is up. */
    public boolean isOnline(long user) {
        return node.isOnline(user);
    }

    public int activeCalls() {
        return terminal.activeCalls();
    }

    /** The rejoins (a call's leg back after a network change) accepted since the start. */
    public int rejoins() {
        return terminal.rejoins;
    }

    /** The UDP control codes (first byte of the 229-byte packets: DTMF 10..21, quality, hold 253, end 255...) the user sent in its latest call. */
    public java.util.List<Integer> controlCodes(long user) {
        return terminal.controlCodes(user);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    String terminalName() {
        return TERMINAL_NAME;
    }

    /** The terminal host a caller is given: the loopback address the terminal listens on. */
    String terminalHost() {
        return loopback.getHostAddress();
    }

    void log(String line) {
        if (verbose) {
            System.out.println("[stub-server] " + line);
        }
    }

    static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static void main(String[] args) throws Exception {
        int node = NODE_PORT, terminal = TERMINAL_PORT, media = MEDIA_PORT, https = HTTPS_PORT;
        File keystore = defaultKeystore();
        boolean quiet = false;
        java.util.Map<String, Long> vouchers = new java.util.LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--quiet")) {
                quiet = true;
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value for " + a);
            }
            String v = args[++i];
            switch (a) {
                case "--node": node = Integer.parseInt(v); break;
                case "--terminal": terminal = Integer.parseInt(v); break;
                case "--media": media = Integer.parseInt(v); break;
                case "--https": https = Integer.parseInt(v); break;
                case "--keystore": keystore = new File(v); break;
                case "--voucher": vouchers.put(v.substring(0, v.indexOf('=')), Long.parseLong(v.substring(v.indexOf('=') + 1))); break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        StubServer s = start(node, terminal, media, https, keystore);
        s.setVerbose(!quiet);
        vouchers.forEach(s.state()::addVoucher);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server for the app's servers, on " + s.loopback.getHostAddress() + " only");
        System.out.println("node      tcp " + s.nodePort());
        System.out.println("terminal  tcp " + s.terminalPort() + " (name " + TERMINAL_NAME + ")");
        System.out.println("media     udp " + s.mediaPort());
        System.out.println("rest      https " + s.httpsPort() + " (host localhost)");
        System.out.println("media     https " + s.mediaHttpPort() + " (sticker store)");
        System.out.println("keystore  " + keystore.getAbsolutePath() + " (PKCS12, password " + KEYSTORE_PASSWORD + ")");
        System.out.println("echo      dial " + ECHO_NUMBER);
        System.out.println("vouchers  " + vouchers);
        Thread.currentThread().join();
    }
}
