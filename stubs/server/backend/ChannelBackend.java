/*
 * Public calls go through start() and admin(). admin() runs command() on this copy's state or,
 * when start() found the ports held by another copy, sends the same command to that copy's /admin/
 * URL through call(). Request threads from pool read onAir, nowPlaying, streamFailures, listeners
 * and feed while admin commands change them, and those are concurrent collections or a volatile
 * field. channels and liveSeconds are filled by load() before either port is bound and are only
 * read after that. Each connection carries one request and is closed after the answer, so every
 * reply says Connection: close instead of keeping the connection open as HTTP/1.1 does by default.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's channel backend, which can't be had here. It serves, on loopback only,
 * the channels JSON, one channel's JSON, an Icecast-like status page, live MP3 audio with ICY
 * now-playing metadata, channel logos and pages (HTTP, 127.0.0.1:8077), and each channel's
 * recordings JSON and recording files (HTTPS, 127.0.0.1:8443, certificate in stub-tls.p12). Every
 * answer is computed from channels.json and from which mounts are on air; an admin call or the
 * static API starts and stops a mount or sets its now-playing title; /admin/feed?mode=fail|empty|bare
 * makes channels.json fail (HTTP 500), list no mounts, or lack its "mounts" field until reset;
 * /admin/stream_fail?mount=m&title=<code> makes a mount's live stream answer with that HTTP status.
 *
 * Plain sockets rather than com.sun.net.httpserver, because that server capitalises header names
 * ("Icy-metaint"), and the JVM's HttpURLConnection under Robolectric hands ExoPlayer a
 * case-sensitive header map in which it looks up "icy-metaint".
 */
public final class ChannelBackend {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8077;
    public static final int HTTPS_PORT = 8443;
    /** Where the app's own URLs start (StreamURL is BASE + "live/"). */
    public static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/wavelet.uk/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Audio bytes between two ICY metadata blocks: 50 frames, 1.2 s. */
    static final int METAINT = 4800;
    /** Frames sent at once when a listener connects (2.88 s), then the pace is real time. */
    static final int BURST_FRAMES = 120;

    private static final List<Map<String, Object>> channels = new ArrayList<>();
    private static long liveSeconds = 60;
    private static final Set<String> onAir = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> nowPlaying = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> listeners = new ConcurrentHashMap<>();
    private static ServerSocket httpSocket;
    private static ServerSocket httpsSocket;
    /** True when the ports are already served by another copy (another class loader or process). */
    private static boolean remote;
    private static ExecutorService pool;
    /** How channels.json answers: ok (from the data), fail (HTTP 500), empty (no mounts), bare ({}). */
    private static volatile String feed = "ok";
    /** Mounts whose live stream answers with an HTTP error status (e.g. 403, a full server). */
    private static final Map<String, Integer> streamFailures = new ConcurrentHashMap<>();

    private ChannelBackend() {
    }

    // ---- Java API ----

    /**
     * Starts both listeners once; later calls do nothing. When the ports are already served by
     * this stand-in elsewhere (e.g. a second Robolectric sandbox), the API drives that one.
     */
    public static synchronized void start() {
        if (httpSocket != null || remote) {
            return;
        }
        try {
            load();
            try {
                httpSocket = bind(ServerSocketFactory.getDefault(), HTTP_PORT);
            } catch (BindException e) {
                if (!"backend".equals(call("ping", Collections.emptyMap()))) {
                    throw e;
                }
                remote = true;
                return;
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(read("stub-tls.p12")), PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            // The JVM's first TLS provider: under Robolectric that is Conscrypt, with which the
            // JDK's own TLS fails to initialise (its EC parameters go to Conscrypt).
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            tls.createSSLEngine();
            httpsSocket = bind(tls.getServerSocketFactory(), HTTPS_PORT);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-request");
                t.setDaemon(true);
                return t;
            });
            accept(httpSocket, false);
            accept(httpsSocket, true);
        } catch (IOException | GeneralSecurityException e) {
            close(httpSocket);
            close(httpsSocket);
            httpSocket = null;
            httpsSocket = null;
            throw new IllegalStateException("Channel backend stand-in could not start", e);
        }
    }

    /** Puts a mount on air (its live stream and status entry appear) or takes it off air. */
    public static void setOnAir(String mount, boolean on) {
        admin(on ? "start" : "stop", mount, null);
    }

    public static boolean isOnAir(String mount) {
        return Boolean.parseBoolean(admin("on_air", mount, null));
    }

    /** Sets the title sent in the mount's ICY metadata and status entry. */
    public static void setNowPlaying(String mount, String title) {
        admin("now_playing", mount, title);
    }

    /** Makes the mount's live stream answer with this HTTP status until reset (0: serve it again). */
    public static void setStreamFailure(String mount, int code) {
        admin("stream_fail", mount, String.valueOf(code));
    }

    /** Makes channels.json answer as the mode says (ok, fail, empty, bare) until reset. */
    public static void setChannelsFeed(String mode) {
        admin("feed", null, mode);
    }

    /** Back to the data file's on-air mounts and titles, and the normal channels.json. */
    public static void reset() {
        admin("reset", null, null);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (remote) {
            System.out.println("The channel backend stand-in is already running.");
            return;
        }
        System.out.println("Channel backend stand-in: " + BASE + "api/channels.json, https://" + HOST + ":"
                + HTTPS_PORT + "/rec.co.uk/api/v1.0/get_recordings.php?channel=<mount>, " + "http://" + HOST
                + ":" + HTTP_PORT + "/admin/start?mount=<mount>");
        Thread.currentThread().join();
    }

    private static String admin(String cmd, String mount, String title) {
        start();
        Map<String, String> query = new HashMap<>();
        if (mount != null) {
            query.put("mount", mount);
        }
        if (title != null) {
            query.put("title", title);
        }
        String answer;
        try {
            answer = remote ? call(cmd, query) : command(cmd, query);
        } catch (IOException e) {
            throw new IllegalStateException("Channel backend stand-in did not answer", e);
        }
        if (answer == null) {
            throw new IllegalArgumentException("Unknown mount: " + mount);
        }
        return answer;
    }

    /** Runs an admin command on this copy's state; null for an unknown mount or command. */
    private static String command(String cmd, Map<String, String> query) {
        if (cmd.equals("ping")) {
            return "backend";
        } else if (cmd.equals("reset")) {
            applyInitialState();
            return "reset";
        } else if (cmd.equals("feed")) {
            feed = query.getOrDefault("mode", query.getOrDefault("title", "ok"));
            return "feed " + feed;
        }
        String mount = query.get("mount");
        if (channel(mount) == null) {
            return null;
        }
        switch (cmd) {
            case "start":
                onAir.add(mount);
                return mount + " on air";
            case "stop":
                onAir.remove(mount);
                return mount + " off air";
            case "on_air":
                return String.valueOf(onAir.contains(mount));
            case "stream_fail":
                streamFailures.put(mount, Integer.parseInt(query.getOrDefault("title", "0")));
                return mount + " stream answers " + streamFailures.get(mount);
            case "now_playing":
                nowPlaying.put(mount, query.getOrDefault("title", ""));
                return mount + " now playing: " + nowPlaying.get(mount);
            default:
                return null;
        }
    }

    /** The same command through the admin URL of the stand-in that holds the ports. */
    private static String call(String cmd, Map<String, String> query) throws IOException {
        StringBuilder url = new StringBuilder("http://" + HOST + ":" + HTTP_PORT + "/admin/" + cmd);
        char sep = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try {
            if (c.getResponseCode() == 404) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    // ---- data ----

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        Map<String, Object> data = (Map<String, Object>) Formats.parseJson(new String(read("channels.json"), StandardCharsets.UTF_8));
        channels.clear();
        for (Object o : (List<Object>) data.get("channels")) {
            channels.add((Map<String, Object>) o);
        }
        if (data.get("live_seconds") instanceof Number) {
            liveSeconds = ((Number) data.get("live_seconds")).longValue();
        }
        applyInitialState();
    }

    /** Data files are read from -Dbackend.dir, else the class path, else stubs/server/backend. */
    private static byte[] read(String name) throws IOException {
        String dir = System.getProperty("backend.dir");
        if (dir == null) {
            try (InputStream in = ChannelBackend.class.getResourceAsStream(name)) {
                if (in != null) {
                    return in.readAllBytes();
                }
            }
            dir = "stubs/server/backend";
        }
        return Files.readAllBytes(Paths.get(dir, name));
    }

    private static synchronized void applyInitialState() {
        onAir.clear();
        nowPlaying.clear();
        streamFailures.clear();
        feed = "ok";
        for (Map<String, Object> ch : channels) {
            String mount = text(ch, "mname");
            if (Boolean.TRUE.equals(stub(ch).get("on_air"))) {
                onAir.add(mount);
            }
            nowPlaying.put(mount, text(stub(ch), "now_playing"));
        }
    }

    private static Map<String, Object> channel(String mount) {
        for (Map<String, Object> ch : channels) {
            if (text(ch, "mname").equals(mount)) {
                return ch;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stub(Map<String, Object> ch) {
        Object stub = ch.get("stub");
        return stub instanceof Map ? (Map<String, Object>) stub : Collections.emptyMap();
    }

    private static String text(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** A channel as the app reads it: the data entry without "stub", with its on-air status. */
    private static Map<String, Object> publicEntry(Map<String, Object> ch) {
        Map<String, Object> entry = new LinkedHashMap<>(ch);
        entry.remove("stub");
        boolean live = onAir.contains(text(ch, "mname"));
        entry.put("sstatus", !live ? "red" : Boolean.TRUE.equals(stub(ch).get("live24x7")) ? "live24x7" : "green");
        return entry;
    }

    private static String channelsJson() {
        List<Object> mounts = new ArrayList<>();
        for (Map<String, Object> ch : feed.equals("empty") ? Collections.<Map<String, Object>>emptyList() : channels) {
            mounts.add(publicEntry(ch));
        }
        return Formats.toJson(Collections.singletonMap("mounts", mounts));
    }

    private static String oneChannelJson(String mount) {
        Map<String, Object> ch = channel(mount);
        return Formats.toJson(ch == null ? Collections.emptyList() : Collections.singletonList(publicEntry(ch)));
    }

    /** Icecast-like status: one source per mount on air, each with "mount":"/<mount>". */
    private static String statusJson() {
        List<Object> sources = new ArrayList<>();
        for (Map<String, Object> ch : channels) {
            String mount = text(ch, "mname");
            if (!onAir.contains(mount)) {
                continue;
            }
            Map<String, Object> source = new LinkedHashMap<>();
            source.put("audio_info", "channels=1;samplerate=48000;bitrate=32");
            source.put("genre", text(ch, "genre"));
            source.put("listeners", (long) listeners.computeIfAbsent(mount, k -> new AtomicInteger()).get());
            source.put("listenurl", BASE + "live/" + mount);
            source.put("mount", "/" + mount);
            source.put("server_description", text(ch, "location"));
            source.put("server_name", text(ch, "sname"));
            source.put("server_type", "audio/mpeg");
            source.put("title", nowPlaying.getOrDefault(mount, ""));
            sources.add(source);
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("host", HOST);
        stats.put("server_id", "channel backend stand-in");
        // This is always a list, even with one mount on air, unlike Icecast, whose status-json.xsl
        // gives a lone source as an object rather than an array.
        stats.put("source", sources);
        return Formats.toJson(Collections.singletonMap("icestats", stats));
    }

    private static String listingUrl(Map<String, Object> ch) {
        return "https://" + text(ch, "recordings_platform") + ".co.uk/api/v1.0/get_recordings.php";
    }

    private static String recordingUrl(Map<String, Object> ch, Map<String, Object> rec) {
        return "https://" + text(ch, "recordings_platform") + ".co.uk/recordings/" + text(ch, "mname") + "/" + text(rec, "file");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> recordings(Map<String, Object> ch) {
        Object list = stub(ch).get("recordings");
        return list instanceof List ? (List<Map<String, Object>>) list : Collections.emptyList();
    }

    /** The recordings of a channel whose recordings_platform leads to this URL; else "data":[]. */
    private static String recordingsJson(String url, String mount) {
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> ch = channel(mount);
        if (ch != null && listingUrl(ch).equals(url)) {
            DateTimeFormatter date = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.US);
            DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
            for (Map<String, Object> rec : recordings(ch)) {
                LocalDateTime start = LocalDateTime.parse(text(rec, "start"));
                long seconds = ((Number) rec.get("length_seconds")).longValue();
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("channel", mount);
                entry.put("date", date.format(start));
                entry.put("time", time.format(start));
                entry.put("length", seconds >= 3600
                        ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                        : String.format("%d:%02d", seconds / 60, seconds % 60));
                entry.put("length_seconds", seconds);
                entry.put("title", text(rec, "title"));
                if (rec.containsKey("category")) {
                    entry.put("category", text(rec, "category"));
                }
                entry.put("url", recordingUrl(ch, rec));
                entry.put("web_url", "http://" + HOST + ":" + HTTP_PORT + "/sites/" + mount + "/recordings#" + text(rec, "file"));
                entry.put("start", text(rec, "start"));
                data.add(entry);
            }
            // Newest first.
            data.sort((a, b) -> text(b, "start").compareTo(text(a, "start")));
            for (Map<String, Object> entry : data) {
                entry.remove("start");
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("channel", mount == null ? "" : mount);
        answer.put("count", (long) data.size());
        answer.put("data", data);
        return Formats.toJson(answer);
    }

    // ---- sockets and requests ----

    private static ServerSocket bind(ServerSocketFactory factory, int port) throws IOException {
        ServerSocket socket = factory.createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(HOST, port), 50);
        return socket;
    }

    private static void accept(ServerSocket server, boolean secure) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> handle(socket, secure));
                } catch (IOException | RuntimeException e) {
                    pause(50);
                }
            }
        }, "backend-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private static final class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
    }

    private static void handle(Socket socket, boolean secure) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length < 2) {
                return;
            }
            Request r = new Request();
            r.method = parts[0];
            String target = parts[1];
            int q = target.indexOf('?');
            r.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            for (int i = 0; i < 100; i++) {
                String header = readLine(in);
                if (header == null || header.isEmpty()) {
                    break;
                }
                int colon = header.indexOf(':');
                if (colon > 0) {
                    r.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
                }
            }
            // Arguments travel in the query; a body (e.g. of a POST) is read and dropped.
            long body = Math.min(65536, Long.parseLong(r.headers.getOrDefault("content-length", "0")));
            in.readNBytes((int) body);
            OutputStream out = new BufferedOutputStream(s.getOutputStream(), 8192);
            if (secure) {
                serveHttps(r, out);
            } else {
                serveHttp(r, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The client went away or sent something unreadable; its connection is closed.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8192; i++) {
            int c = in.read();
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * r.method is never checked, so a HEAD request gets the full body like a GET, unlike HTTP,
     * where a HEAD answer carries headers only.
     */
    private static void serveHttp(Request r, OutputStream out) throws IOException {
        String p = r.path;
        if (p.equals("/wavelet.uk/api/channels.json") && feed.equals("fail")) {
            reply(out, 500, "text/plain; charset=utf-8", "Feed unavailable".getBytes(StandardCharsets.UTF_8), "");
        } else if (p.equals("/wavelet.uk/api/channels.json")) {
            json(out, feed.equals("bare") ? "{}" : channelsJson());
        } else if (p.equals("/wavelet.uk/api/channel.json")) {
            json(out, oneChannelJson(r.query.get("mount")));
        } else if (p.equals("/wavelet.uk/status-json.xsl")) {
            json(out, statusJson());
        } else if (p.startsWith("/wavelet.uk/live/")) {
            live(r, out, p.substring("/wavelet.uk/live/".length()));
        } else if (p.startsWith("/wavelet.uk/logos/") && p.endsWith(".png")) {
            logo(out, p.substring("/wavelet.uk".length()));
        } else if (p.startsWith("/sites/")) {
            site(out, p.substring("/sites/".length()));
        } else if (p.startsWith("/admin/")) {
            String answer = command(p.substring("/admin/".length()), r.query);
            reply(out, answer == null ? 404 : 200, "text/plain; charset=utf-8",
                    (answer == null ? "Unknown mount or command" : answer).getBytes(StandardCharsets.UTF_8), "");
        } else {
            notFound(out);
        }
    }

    private static void serveHttps(Request r, OutputStream out) throws IOException {
        String url = "https://" + HOST + ":" + HTTPS_PORT + r.path;
        if (r.path.endsWith(".co.uk/api/v1.0/get_recordings.php")) {
            json(out, recordingsJson(url, r.query.get("channel")));
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            List<Map<String, Object>> recs = recordings(channels.get(i));
            for (int j = 0; j < recs.size(); j++) {
                if (recordingUrl(channels.get(i), recs.get(j)).equals(url)) {
                    long seconds = ((Number) recs.get(j).get("length_seconds")).longValue();
                    recording(r, out, Formats.toneFrame(24 + 4 * j), Formats.framesFor(seconds));
                    return;
                }
            }
        }
        notFound(out);
    }

    /** Live MP3 while the mount is on air, with ICY metadata when asked; ends when it goes off air. */
    private static void live(Request r, OutputStream out, String mount) throws IOException {
        Map<String, Object> ch = channel(mount);
        if (ch == null || !onAir.contains(mount)) {
            notFound(out);
            return;
        } else if (streamFailures.getOrDefault(mount, 0) != 0) {
            reply(out, streamFailures.get(mount), "text/plain; charset=utf-8", "Stream unavailable".getBytes(StandardCharsets.UTF_8), "");
            return;
        }
        boolean icy = "1".equals(r.headers.get("icy-metadata"));
        String genre = text(ch, "genre").isEmpty() ? "Other" : text(ch, "genre");
        head(out, 200, "audio/mpeg", -1, "icy-name: " + text(ch, "sname") + "\r\nicy-genre: " + genre
                + "\r\nicy-description: " + text(ch, "location") + "\r\nicy-url: " + text(ch, "web_url")
                + "\r\nicy-br: 32\r\nicy-pub: 0\r\n" + (icy ? "icy-metaint: " + METAINT + "\r\n" : ""));
        byte[] frame = Formats.toneFrame(16 + 4 * channels.indexOf(ch));
        // Unlike an Icecast mount, which streams for as long as its source stays connected, each
        // listener here gets only the burst plus live_seconds of audio. The connection then
        // closes, even while the mount stays on air.
        long frames = BURST_FRAMES + Formats.framesFor(liveSeconds);
        int interval = icy ? METAINT : Integer.MAX_VALUE;
        int sinceMeta = 0;
        String sentTitle = null;
        AtomicInteger count = listeners.computeIfAbsent(mount, k -> new AtomicInteger());
        count.incrementAndGet();
        try {
            for (long i = 0; i < frames && onAir.contains(mount); i++) {
                int off = 0;
                while (off < frame.length) {
                    int n = Math.min(frame.length - off, interval - sinceMeta);
                    out.write(frame, off, n);
                    off += n;
                    sinceMeta += n;
                    if (sinceMeta == interval) {
                        String title = nowPlaying.getOrDefault(mount, "");
                        out.write(metadataBlock(title.equals(sentTitle) ? null : title));
                        sentTitle = title;
                        sinceMeta = 0;
                    }
                }
                if (i + 1 >= BURST_FRAMES && (i + 1) % 10 == 0) {
                    out.flush();
                    if (!pause(10 * Formats.FRAME_MILLIS)) {
                        break;
                    }
                }
            }
        } finally {
            count.decrementAndGet();
        }
    }

    /** "StreamTitle='...';" padded to 16-byte blocks after a block-count byte; null: unchanged. */
    static byte[] metadataBlock(String title) {
        if (title == null) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
        return block;
    }

    /** A finite MP3 file of the given frames, with byte ranges for seeking. */
    private static void recording(Request r, OutputStream out, byte[] frame, long frames) throws IOException {
        long length = frames * frame.length;
        long from = 0;
        long to = length - 1;
        String range = r.headers.get("range");
        // A list of ranges (one with a comma) gets the whole file with 200 rather than a
        // multipart/byteranges answer, since HTTP lets a server ignore Range.
        boolean partial = range != null && range.startsWith("bytes=") && range.indexOf(',') < 0;
        if (partial) {
            String[] ends = range.substring(6).split("-", -1);
            from = ends[0].isEmpty() ? Math.max(0, length - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
            to = ends[0].isEmpty() || ends[1].isEmpty() ? to : Math.min(to, Long.parseLong(ends[1]));
            if (from > to) {
                head(out, 416, "text/plain", 0, "Content-Range: bytes */" + length + "\r\n");
                return;
            }
        }
        head(out, partial ? 206 : 200, "audio/mpeg", to - from + 1, "Accept-Ranges: bytes\r\n"
                + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n" : ""));
        for (long pos = from; pos <= to; ) {
            int off = (int) (pos % frame.length);
            int n = (int) Math.min(frame.length - off, to - pos + 1);
            out.write(frame, off, n);
            pos += n;
        }
    }

    private static void logo(OutputStream out, String path) throws IOException {
        for (Map<String, Object> ch : channels) {
            if (!path.isEmpty() && text(ch, "logo_url").endsWith(path)) {
                String colour = text(stub(ch), "logo_colour");
                int rgb = colour.startsWith("#") ? Integer.parseInt(colour.substring(1), 16) : 0x607D8B;
                reply(out, 200, "image/png", Formats.png(rgb, 96), "");
                return;
            }
        }
        notFound(out);
    }

    /** The channels' website, donate, salaah-times, map and recordings pages: /sites/<mount>/<page>. */
    private static void site(OutputStream out, String rest) throws IOException {
        String[] parts = rest.split("/", 2);
        Map<String, Object> ch = channel(parts[0]);
        if (ch == null) {
            notFound(out);
            return;
        }
        String page = parts.length > 1 ? parts[1] : "website";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(text(ch, "sname"))
                + "</title></head><body><h1>" + escape(text(ch, "sname")) + "</h1><p>" + escape(page) + " page, "
                + escape(text(ch, "location")) + "</p></body></html>";
        reply(out, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(OutputStream out, String json) throws IOException {
        reply(out, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), "");
    }

    private static void notFound(OutputStream out) throws IOException {
        reply(out, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), "");
    }

    private static void reply(OutputStream out, int code, String type, byte[] body, String extra) throws IOException {
        head(out, code, type, body.length, extra);
        out.write(body);
    }

    /** Status line and headers, names written as given (lower-case icy-*); length -1: until close. */
    private static void head(OutputStream out, int code, String type, long length, String extra) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found" : code == 500 ? "Internal Server Error" : code == 403 ? "Forbidden" : "Range Not Satisfiable";
        String h = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "Cache-Control: no-cache\r\nConnection: close\r\n" + extra + "\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void close(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static boolean pause(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
