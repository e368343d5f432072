// Stand-in for the servers the app calls (www.site-two.example app/lawyer/* and tencent/createOrder,
// www.site-one.example law/api.php and law/portrait/*) and for the image and page hosts: one in-process
// HTTP server reached through the JVM proxy setting, its state in memory loaded from stubserver/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Public API: {@link #start()}, {@link #port()}, {@link #reset()}, {@link #state()} (the live state: arrays
 * lawyers, users, orders, posts, cases, schedules, news, evaluations, applications, ... and the object
 * "trades", tradeNum to {tradeNum, phone, identify, money, paid, used}) and {@link #lastCode(String)}.
 */
public final class StubServer implements HttpHandler {
    private static final String[] DATED = {"lawyers", "orders", "posts", "cases", "schedules", "news", "evaluations"};
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d");
    private static StubServer running;

    private final HttpServer http;
    private final LawyerApi api = new LawyerApi(this);
    private final LawSite site = new LawSite(this);
    JSONObject db;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private long seq;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server once, loads the seed and points the JVM's HTTP proxy at it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                StubServer s = new StubServer();
                s.reset();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("stub server", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reloads the seed: every record, file, code and pending failure made since is dropped. */
    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            files.clear();
            failing.clear();
            codes.clear();
            seq = 1000;
            for (String k : new String[]{"applications", "complaints", "feedbacks", "withdrawals"}) {
                db.put(k, new JSONArray());
            }
            db.put("trades", new JSONObject());
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (String k : DATED) {
                for (JSONObject o : list(k)) {
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String key = it.next();
                        Object v = o.get(key);
                        if (v instanceof String && DATE.matcher((String) v).matches()) {
                            o.put(key, f.parse((String) v).getTime());
                        }
                    }
                    if (!o.has("addDateMillis") && ("posts".equals(k) || "schedules".equals(k))) {
                        o.put("addDateMillis", String.valueOf(o.getLong("addDate")));
                    }
                }
            }
            JSONObject images = db.getJSONObject("images");
            for (Iterator<String> it = images.keys(); it.hasNext(); ) {
                String path = it.next();
                JSONArray size = images.getJSONArray(path);
                files.put(path, png(size.getInt(0), size.getInt(1), path.hashCode()));
            }
            JSONObject pages = db.getJSONObject("pages");
            for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
                String path = it.next();
                files.put(path, pages.getString(path).getBytes(StandardCharsets.UTF_8));
            }
            for (JSONObject l : list("lawyers")) {
                LawyerApi.chatAccount(l.getString("phone"), l.getString("password"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed", e);
        }
    }

    public synchronized JSONObject state() {
        return db;
    }

    /** The last SMS code sent to a phone (the app's user reads it from the SMS), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Answers the next call of this endpoint (last path part or law site method) with 503, as a failing network would. */
    public synchronized void failNext(String endpoint) {
        failing.add(endpoint);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex);
            if (failing.remove(path.substring(path.lastIndexOf('/') + 1)) || failing.remove(r.get("method"))) {
                send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/app/lawyer/") || path.equals("/tencent/createOrder")) {
                JSONObject answer = api.call(path.startsWith("/app/lawyer/") ? path.substring(12) : path.substring(1), r);
                if (answer == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/law/api.php")) {
                String answer = site.call(r.get("method"), r);
                if (answer == null) {
                    send(ex, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] data = files.get(path.substring(1));
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(path), data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(data);
            }
        }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return p.contains(".") ? "application/octet-stream" : "text/html; charset=utf-8";
    }

    /** The objects of one array of the state. */
    List<JSONObject> list(String key) {
        JSONArray a = db.optJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    JSONObject find(String key, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject o : list(key)) {
            if (value.equals(o.optString(field))) {
                return o;
            }
        }
        return null;
    }

    void remove(String key, JSONObject o) {
        JSONArray a = db.optJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    long next() {
        return ++seq;
    }

    /** Stores an uploaded file and returns the relative path it is served at on every host. */
    String store(Part p) {
        String n = p.filename == null ? "" : p.filename.toLowerCase();
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "jpg";
        String path = "upload/" + next() + "." + ext;
        files.put(path, p.data);
        return path;
    }

    /** Width and height of a PNG or JPEG, {0, 0} when unknown. */
    static int[] size(byte[] d) {
        if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return new int[]{ByteBuffer.wrap(d, 16, 4).getInt(), ByteBuffer.wrap(d, 20, 4).getInt()};
        }
        int i = 2;
        while (d.length > 1 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && i + 9 < d.length && (d[i] & 0xff) == 0xff) {
            int m = d[i + 1] & 0xff;
            if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
                return new int[]{u16(d, i + 7), u16(d, i + 5)};
            }
            i += 2 + u16(d, i + 2);
        }
        return new int[]{0, 0};
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) << 8 | (d[i + 1] & 0xff);
    }

    /** A PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (w * 3 + 1);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(t).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    /** A request's parameters (query, form or multipart text parts) and its file parts. */
    static final class Req {
        private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] b = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(body, b, 0);
            while (i >= 0 && i + b.length + 2 <= body.length && body[i + b.length] != '-') {
                int start = i + b.length + 2;
                int next = indexOf(body, b, start);
                int h = indexOf(body, gap, start);
                if (next < 0 || h < 0 || h > next) {
                    return;
                }
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, next - 2));
                Matcher n = NAME.matcher(headers);
                Matcher f = FILENAME.matcher(headers);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) {
                    parts.add(new Part(name, f.group(1), data));
                } else {
                    p.put(name, new String(data, StandardCharsets.UTF_8));
                }
                i = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A parameter, trimmed; "" when absent. */
        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int page(String key) {
            try {
                return Math.max(1, Integer.parseInt(get(key).replace(",", "")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** The file parts named in a comma list (by field name or file name), else all of them in order. */
        List<Part> files(String listKey) {
            String names = get(listKey);
            if (names.isEmpty()) {
                return parts;
            }
            List<Part> l = new ArrayList<>();
            for (String n : names.split(",")) {
                for (Part part : parts) {
                    if (n.equals(part.name) || n.equals(part.filename)) {
                        l.add(part);
                        break;
                    }
                }
            }
            return l.size() == names.split(",").length ? l : null;
        }
    }
}
