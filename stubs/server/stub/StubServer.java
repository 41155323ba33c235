// Stand-in for the service's server: serves the lineup, registration, IN channel list, live meta info, keep-alive, EPG, images and HLS playlists from data files, answering from the request.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small JDK-only HTTP server following the app's protocol notes; data comes from channels.txt, epg.txt, lineup.json and img/. */
public class StubServer {
    private static final Map<String, Integer> SEG_KIB = Map.of("zm", 32, "sd", 48, "hd", 64, "fhd", 96);
    private static final Pattern SEQ = Pattern.compile("(.+)_(\\d{8})_(\\d+)");

    private record Channel(String lang, int number, String id, String kind, String icon) {}

    private record Slot(LocalTime start, String title) {}

    private final Path dir;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final List<Slot> slots = new ArrayList<>();
    private final String template;
    private final Set<String> tags = ConcurrentHashMap.newKeySet();
    private final Set<String> phones = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final HttpServer server;

    private StubServer(int port, Path dir) throws IOException {
        this.dir = dir;
        for (String[] f : rows("channels.txt", 5)) {
            channels.put(f[2], new Channel(f[0], Integer.parseInt(f[1]), f[2], f[3], f[4].equals("-") ? "" : f[4]));
        }
        for (String[] f : rows("epg.txt", 2)) {
            slots.add(new Slot(LocalTime.parse(f[0]), f[1]));
        }
        template = Files.readString(dir.resolve("lineup.json"));
        // Without TCP_NODELAY, delayed ACKs hold each segment back some 40 ms, far from a real link.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts on the port (0 = a free one) with the data dir from system property "stub.data". */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Path.of(System.getProperty("stub.data", "stubs/server/data")));
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The path and query of every request so far, in the order they came. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Non-blank, non-comment lines of a data file, split into at most n whitespace-separated fields. */
    private List<String[]> rows(String file, int n) throws IOException {
        return Files.readAllLines(dir.resolve(file)).stream()
                .map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.split("\\s+", n)).toList();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestURI().toString());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/lineup")) {
                lineup(ex, base);
            } else if (path.equals("/register")) {
                String p = first(q, "phone");
                if (p == null || p.isBlank()) {
                    error(ex, 400, "phone required");
                } else if (phones.add(p)) {
                    json(ex, 201, "{\"result\":\"registered\"}");
                } else {
                    json(ex, 200, "{\"result\":\"ok\"}");
                }
            } else if (path.equals("/in/channels")) {
                String p = first(q, "phone");
                if (p == null || !phones.contains(p)) {
                    error(ex, 403, "phone not registered");
                } else {
                    json(ex, 200, "{\"channels\":" + list("in", base, "&phone=" + URLEncoder.encode(p, StandardCharsets.UTF_8)) + "}");
                }
            } else if (path.equals("/meta")) {
                Channel c = channels.get(first(q, "channel"));
                if (c == null) {
                    error(ex, 404, "unknown channel");
                } else {
                    json(ex, 200, "{\"meta_info\":{\"program_name\":" + str(onAir().title()) + ",\"has_notice\":"
                            + c.kind().equals("notice") + ",\"notice_url\":" + str(base + "/img/notice.png") + "}}");
                }
            } else if (path.equals("/keepalive")) {
                if (hasTag(q)) {
                    json(ex, 200, "{\"result\":\"ok\"}");
                } else {
                    error(ex, 401, "Session expired.");
                }
            } else if (path.equals("/epg")) {
                epg(ex, q);
            } else if ((m = match("/vod/[^/]+/([^/]+)/playlist\\.m3u8", path)) != null) {
                if (!hasTag(q)) {
                    error(ex, 403, "not authorized");
                } else if (!ended(first(q, "seq"))) {
                    error(ex, 404, "unknown seq");
                } else {
                    playlist(ex, m.group(1), 3, 2, true, -1, "");
                }
            } else if ((m = match("/live/([^/]+)\\.m3u8", path)) != null) {
                live(ex, q, channels.get(m.group(1)));
            } else if ((m = match("/seg/([^/]+)/(\\d+)\\.ts", path)) != null) {
                segment(ex, m.group(1), first(q, "kbps"));
            } else if ((m = match("/img/([\\w-]+\\.png)", path)) != null && Files.isRegularFile(dir.resolve("img").resolve(m.group(1)))) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("img").resolve(m.group(1))));
            } else {
                error(ex, 404, "not found");
            }
        }
    }

    private void lineup(HttpExchange ex, String base) throws IOException {
        byte[] b = new byte[6];
        random.nextBytes(b);
        String tag = HexFormat.of().formatHex(b);
        tags.add(tag);
        StringBuilder all = new StringBuilder("{");
        for (String lang : channels.values().stream().map(Channel::lang).distinct().toList()) {
            all.append(all.length() > 1 ? "," : "").append(str(lang)).append(':')
                    .append(list(lang, base, lang.equals("in") ? "&tag=" + tag : ""));
        }
        json(ex, 200, template.replace("{channels}", all.append('}')).replace("{base}", base).replace("{tag}", tag));
    }

    /** JSON array of one language's channels; extra is appended to every stream URL. */
    private String list(String lang, String base, String extra) {
        List<String> out = new ArrayList<>();
        for (Channel c : channels.values()) {
            if (!c.lang().equals(lang)) {
                continue;
            }
            StringBuilder sb = new StringBuilder("{\"number\":" + c.number() + ",\"id\":" + str(c.id())
                    + ",\"icon\":" + str(c.icon().isEmpty() ? "" : base + "/img/" + c.icon()));
            if (c.number() == 0) {
                sb.append(",\"guide\":").append(str(base + "/img/guide1.png"));
            }
            for (String r : List.of("zm", "sd", "hd", "fhd")) {
                sb.append(",\"").append(r).append("\":").append(str(base + "/live/" + c.id() + ".m3u8?ch=" + c.id() + "&r=" + r + extra));
            }
            out.add(sb.append('}').toString());
        }
        return "[" + String.join(",", out) + "]";
    }

    private void epg(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        if (!channels.containsKey(first(q, "channel"))) {
            error(ex, 404, "unknown channel");
            return;
        }
        LocalDate day;
        try {
            day = LocalDate.parse(first(q, "date"));
        } catch (RuntimeException e) {
            error(ex, 400, "bad date");
            return;
        }
        String id = first(q, "channel");
        String ymd = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        LocalDateTime now = LocalDateTime.now();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            LocalDateTime start = day.atTime(slots.get(i).start()), end = end(day, i);
            int status = !end.isAfter(now) ? 3 : start.isAfter(now) ? 1 : 2;
            String time = slots.get(i).start() + " - " + (i + 1 < slots.size() ? slots.get(i + 1).start() : "24:00");
            out.add("{\"seq\":" + str(id + "_" + ymd + "_" + i) + ",\"title\":" + str(slots.get(i).title())
                    + ",\"time\":" + str(time) + ",\"status\":" + status + "}");
        }
        json(ex, 200, "{\"programs\":[" + String.join(",", out) + "]}");
    }

    private void live(HttpExchange ex, Map<String, List<String>> q, Channel c) throws IOException {
        String res = first(q, "r") != null ? first(q, "r") : "sd";
        if (c == null) {
            error(ex, 404, "unknown channel");
        } else if (c.kind().equals("locked")) {
            error(ex, 403, "channel locked");
        } else if (!hasTag(q) && q.getOrDefault("phone", List.of()).stream().noneMatch(phones::contains)) {
            error(ex, 403, "not authorized");
        } else if (c.kind().equals("offair")) {
            error(ex, 404, "off air");
        } else if (c.kind().equals("text")) {
            send(ex, 200, "text/html", "<html><body>Not a playlist</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (c.kind().equals("guide")) {
            playlist(ex, res, 3, 2, true, -1, "");
        } else {
            playlist(ex, res, 5, 4, false, c.kind().equals("gap") ? 1 : -1, c.kind().equals("slow") ? "?kbps=400" : "");
        }
    }

    /** count segments of dur seconds (the gap one, if any, 1 s and marked #EXT-X-GAP). */
    private void playlist(HttpExchange ex, String res, int count, int dur, boolean endList, int gap, String suffix) throws IOException {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + dur + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int n = 0; n < count; n++) {
            sb.append(n == gap ? "#EXT-X-GAP\n" : "").append("#EXTINF:").append(n == gap ? 1 : dur).append(".0,\n")
                    .append("/seg/").append(res).append('/').append(n).append(".ts").append(suffix).append('\n');
        }
        send(ex, 200, "application/vnd.apple.mpegurl", sb.append(endList ? "#EXT-X-ENDLIST\n" : "").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 0x47 then zeros per 188-byte packet; with kbps > 0 each 4 KiB chunk is sent once the rate allows it. */
    private void segment(HttpExchange ex, String res, String kbps) throws IOException {
        Integer kib = SEG_KIB.get(res);
        if (kib == null) {
            error(ex, 404, "unknown res");
            return;
        }
        // The body has MPEG-TS packet framing but no media payload, whereas the live service's
        // segments carry encoded video.
        byte[] data = new byte[kib * 1024];
        for (int i = 0; i < data.length; i += 188) {
            data[i] = 0x47;
        }
        long rate = kbps != null && kbps.matches("\\d{1,9}") ? Long.parseLong(kbps) : 0;
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, data.length);
        OutputStream os = ex.getResponseBody();
        long t0 = System.nanoTime();
        for (int off = 0; off < data.length; off += 4096) {
            int len = Math.min(4096, data.length - off);
            if (rate > 0) {
                long wait = t0 + (off + len) * 8_000_000L / rate - System.nanoTime();
                try {
                    TimeUnit.NANOSECONDS.sleep(Math.max(0, wait));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            os.write(data, off, len);
            os.flush();
        }
    }

    /** The programme on air now (before the first slot's start: the previous day's last one). */
    private Slot onAir() {
        LocalTime now = LocalTime.now();
        Slot on = slots.get(slots.size() - 1);
        for (Slot s : slots) {
            on = s.start().isAfter(now) ? on : s;
        }
        return on;
    }

    private LocalDateTime end(LocalDate day, int i) {
        return i + 1 < slots.size() ? day.atTime(slots.get(i + 1).start()) : day.plusDays(1).atStartOfDay();
    }

    /** True for "<channelId>_<yyyyMMdd>_<slotIndex>" of a known channel whose slot has ended. */
    private boolean ended(String seq) {
        Matcher m = SEQ.matcher(seq == null ? "" : seq);
        if (!m.matches() || !channels.containsKey(m.group(1))) {
            return false;
        }
        try {
            int i = Integer.parseInt(m.group(3));
            return i < slots.size() && !end(LocalDate.parse(m.group(2), DateTimeFormatter.BASIC_ISO_DATE), i).isAfter(LocalDateTime.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean hasTag(Map<String, List<String>> q) {
        return q.getOrDefault("tag", List.of()).stream().anyMatch(tags::contains);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? null : v.get(0);
    }

    /** A JSON string literal. */
    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static void error(HttpExchange ex, int status, String text) throws IOException {
        json(ex, status, "{\"error\":" + str(text) + "}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
