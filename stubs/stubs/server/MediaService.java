/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the media server (HTTPS, media_server in hosts.xml) that serves the sticker store
 * from ServerState's sticker sets, on the signed paths the app's sticker/* loaders build
 * (<path of the user>/<kind>/<id>/signature/<sig>/<action>, the signature being
 * protocol.DigestHelper's over the part before "/signature/" plus "/", with the user's terminal
 * keys and PIN): filter/<category|all>/headers (banners and sets), stickerSetid/<set>/preview,
 * stickerid/<set><graphic>/readone (one picture) and stickersetid/<set>/readall (the set with its
 * stickers; a priced set not owned is paid from credit, 402 when short). Pictures are made here
 * (solid PNGs, a colour per graphic). Also makes the advert messages ServerState.sendAdvert pushes:
 * the envelope (messages.MessageEnvelope layout) with the Advert, Text, Duration segments and a
 * Speex sound (chunks as voicemail.VoicemailRecorder writes them) or a logo and large picture.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.ServerState.Advert;
import stubs.server.ServerState.StickerSet;
import stubs.server.ServerState.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.xiph.speex.Bits;
import org.xiph.speex.NbEncoder;

final class MediaService {
    /** Graphic ids of a set: its title is its first sticker; tab (set icon) and banner are extra. */
    static final String TITLE = "001", TAB = "fff", BANNER = "000";
    static final byte ADVERT = 35, TEXT = 1, VOICEMAIL = 2, PNG = 5, DURATION = 17, VOICEMAIL_GREETING = 30;

    private final StubServer owner;
    private final ServerState state;
    private final HttpServer server;

    MediaService(StubServer owner, ServerState state, HttpServer server, ExecutorService pool) {
        this.owner = owner;
        this.state = state;
        this.server = server;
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

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Object reply = null;
        try {
            reply = serve(path);
            status = reply == null ? 404 : reply instanceof Integer ? (Integer) reply : 200;
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = (status == 200 ? Json.write(reply) : "Error " + status).getBytes(StandardCharsets.UTF_8);
        owner.log("media GET " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The reply object, an Integer HTTP status for a refusal, or null when there is no such thing. */
    private Object serve(String path) {
        int sig = path.indexOf("/signature/");
        String[] parts = path.substring(1).split("/");
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < parts.length; i += 2) {
            p.put(parts[i].toLowerCase(), parts[i + 1]);
        }
        User u = state.user(Long.parseLong(p.getOrDefault("userext", "0")));
        if (sig < 0 || u == null || !u.terminalId.equals(p.get("terminalid"))
                || !signatureValid(path.substring(0, sig) + "/", p.get("signature"), u)) {
            return 403;
        }
        String action = parts[parts.length - 1];
        if (action.equals("headers")) {
            List<Object> banners = new ArrayList<>(), sets = new ArrayList<>();
            for (StickerSet s : state.stickerSets()) {
                if (p.get("filter").equals("all") || p.get("filter").equalsIgnoreCase(s.category)) {
                    banners.add(map("setid", s.id, "bannergraphicid", s.id + BANNER));
                    sets.add(header(s, u, false));
                }
            }
            return map("banners", banners, "stickersets", sets);
        }
        StickerSet set = state.stickerSet(action.equals("readone") ? p.get("stickerid").substring(0, 6) : p.get("stickersetid"));
        if (set == null) {
            return null;
        }
        switch (action) {
            case "readone":
                return sticker(set, p.get("stickerid").substring(6));
            case "preview":
                return map("id", set.id + TITLE, "image", png(set.id + "preview", 240, 120));
            case "readall":
                return state.acquire(u, set) ? header(set, u, true) : Integer.valueOf(402);
            default:
                return null;
        }
    }

    private Map<String, Object> header(StickerSet s, User u, boolean withImages) {
        List<Object> stickers = new ArrayList<>();
        for (int i = 1; i <= s.stickers; i++) {
            stickers.add(withImages ? sticker(s, String.format("%03d", i)) : map("id", s.id + String.format("%03d", i)));
        }
        return map("setid", s.id, "setname", s.name, "description", s.name + " stickers", "titlegraphicid", s.id + TITLE,
                "tabgraphicid", s.id + TAB, "rank", 1, "datecreated", s.created, "dateupdated", s.created, "tandc", "",
                "previousprice", s.price / 100.0, "category", s.category, "price", s.price / 100.0,
                "owned", state.owns(u.ext, s), "stickers", stickers);
    }

    private static Map<String, Object> sticker(StickerSet s, String graphic) {
        return map("id", s.id + graphic, "imagetype", "png", "alttext", s.name + " " + graphic,
                "image", png(s.id + graphic, 64, 64));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static final Method SIGNER = findSigner();

    /** The app's own signer, protocol.DigestHelper; looked up at run time so this file compiles alone. */
    private static Method findSigner() {
        try {
            return Class.forName("com.peltadex.android.horizoncalllibrary.protocol.DigestHelper")
                    .getMethod("digestStringWithIdsAndTime", String.class, long.class, long.class, long.class, long.class);
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean signatureValid(String signed, String signature, User u) {
        if (SIGNER == null) {
            return true;
        }
        try {
            byte[] digest = (byte[]) SIGNER.invoke(null, signed, u.key1, u.key2, u.key3, u.pin);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(signature);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    // ---- pictures and sound ---------------------------------------------------------------

    /** A solid-colour PNG (colour from the name), Base64. */
    static String png(String name, int w, int h) {
        return Base64.getEncoder().encodeToString(pngBytes(name.hashCode(), w, h));
    }

    static byte[] pngBytes(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * A 440 Hz tone of the given seconds, Speex narrowband (8000 Hz, 20 ms frames), in chunks that
     * end after the frame passing 3000 bytes, as the app's voicemail recorder writes its files.
     */
    static byte[] tone(int seconds) {
        NbEncoder encoder = new NbEncoder();
        encoder.nbinit();
        encoder.setQuality(8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        Bits bits = new Bits();
        bits.init();
        float[] frame = new float[160];
        int frames = seconds * 50;
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < 160; i++) {
                frame[i] = (float) (8000 * Math.sin(2 * Math.PI * 440 * (f * 160 + i) / 8000.0));
            }
            encoder.encode(bits, frame);
            if (bits.getBufferSize() > 3000 || f == frames - 1) {
                file.write(bits.getBuffer(), 0, bits.getBufferSize());
                bits.init();
            }
        }
        return file.toByteArray();
    }

    /** The advert's message: version 2, the segment count, then each segment's type, size (int32) and data. */
    static byte[] advertEnvelope(Advert a) {
        List<byte[]> segments = new ArrayList<>();
        segments.add(segment(ADVERT, le(16).putLong(a.id).putInt(a.balance).putInt(a.validityDays).array()));
        segments.add(segment(TEXT, a.text.getBytes(StandardCharsets.UTF_8)));
        segments.add(segment(DURATION, le(4).putInt(a.seconds).array()));
        segments.add(segment(PNG, pngBytes(0x3366CC, 120, 60))); // the sponsor's logo
        segments.add(segment(a.sound ? VOICEMAIL : PNG, a.sound ? tone(a.seconds) : pngBytes(0xCC6633, 240, 400)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(segments.size());
        for (byte[] s : segments) {
            out.write(s, 0, s.length);
        }
        return out.toByteArray();
    }

    /** The data of the envelope's first segment of the type, or null. */
    static byte[] segmentData(byte[] envelope, byte type) {
        ByteBuffer b = ByteBuffer.wrap(envelope).order(ByteOrder.LITTLE_ENDIAN);
        b.position(2);
        for (int i = 0; i < (envelope[1] & 0xFF) && b.remaining() >= 5; i++) {
            byte t = b.get();
            byte[] data = new byte[b.getInt()];
            b.get(data);
            if (t == type) {
                return data;
            }
        }
        return null;
    }

    private static byte[] segment(byte type, byte[] data) {
        return le(5 + data.length).put(type).putInt(data.length).put(data).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
