// Replacement of the video site's server (stand-in for local runs and tests); see the class comment.
package siteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement of the video site's JSON API (api_public/...), its upload endpoint
 * (actions/file_uploader.php), its HTML pages and its media files, for local runs and tests of the
 * app. Loopback only (binds 127.0.0.1). Written from the app's calls (shared/api.md).
 * <p>
 * Each instance keeps its own state in memory, seeded at start from stubs/seed.json (where "{base}"
 * is replaced by this server's address) and serving stubs/media/ at {base}media/NAME. Uploaded
 * files go to a temporary folder that stop() removes. Users are identified by the session cookie
 * that login/ sets. Every reply is HTTP 200 with a JSON body, computed from the stored data.
 * <p>
 * The stubs folder is found from -Dsiteserver.stubs=DIR, or by looking for stubs/seed.json in the
 * working directory and its parents. -Dsiteserver.log=true prints each request.
 */
public final class SiteServer {

    private static final int PAGE_SIZE = 20;
    private static final String COOKIE = "sid";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> ID = Map.of("users", "userid", "videos", "videoid",
            "photos", "photo_id", "groups", "group_id", "collections", "collection_id",
            "playlists", "playlist_id", "topics", "topic_id", "comments", "comment_id");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Path media;
    private final Path uploads;
    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, Object> site = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Bodies a test has the server give instead of its own reply, by request path. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    private SiteServer(int port, Path stubs) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        media = stubs.resolve("media");
        uploads = Files.createTempDirectory("siteserver-uploads");
        load(stubs.resolve("seed.json"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "siteserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh instance on 127.0.0.1; port 0 picks a free port. */
    public static SiteServer start(int port) {
        try {
            return new SiteServer(port, stubsDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", the form of the app's Config.BaseURL. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // temporary files only
        }
    }

    public static void main(String[] args) throws InterruptedException {
        SiteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    private static Path stubsDir() {
        String dir = System.getProperty("siteserver.stubs");
        if (dir != null) return Paths.get(dir);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.exists(d.resolve("stubs/seed.json"))) return d.resolve("stubs");
            if (Files.exists(d.resolve("seed.json")) && Files.isDirectory(d.resolve("media"))) return d;
        }
        throw new IllegalStateException("stubs/seed.json not found; set -Dsiteserver.stubs=DIR");
    }

    @SuppressWarnings("unchecked")
    private void load(Path seed) throws IOException {
        String text = new String(Files.readAllBytes(seed), UTF_8).replace("{base}", base);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(text)).entrySet()) {
            if (e.getKey().equals("categories")) {
                for (Map.Entry<String, Object> c : ((Map<String, Object>) e.getValue()).entrySet()) {
                    for (Map<String, Object> row : (List<Map<String, Object>>) c.getValue()) {
                        row.put("type", c.getKey());
                        t("categories").add(row);
                    }
                }
            } else if (e.getValue() instanceof List) {
                db.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
            } else {
                site.put(e.getKey(), e.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request: its parameters (query, form or multipart text parts), files and session user. */
    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String uid;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (Boolean.getBoolean("siteserver.log"))
                System.out.println("[siteserver] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            if (replies.containsKey(path)) {
                send(ex, 200, "application/json; charset=utf-8", replies.get(path).getBytes(UTF_8));
                return;
            }
            Req r = new Req(ex);
            parseForm(ex.getRequestURI().getRawQuery(), r.p, true);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, type, r);
            else parseForm(new String(body, UTF_8), r.p, false);
            Object reply;
            String html = null;
            synchronized (this) {
                r.uid = sessions.get(cookie(ex));
                if (path.startsWith("/api_public/")) reply = api(path.substring(12).replaceAll("/+$", ""), r);
                else if (path.equals("/actions/file_uploader.php")) reply = fileUploader(r);
                else {
                    reply = null;
                    html = html(path, r);
                }
            }
            if (reply != null) send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF_8));
            else if (html != null) send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
            else send(ex, 404, "text/html; charset=utf-8", htmlPage("Not found", "<p>Not found</p>").getBytes(UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8", Json.write(fail("server error: " + t)).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // headers may already be sent
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1].trim();
            }
        }
        return "";
    }

    /**
     * Form bodies and query strings. Volley and the upload tasks URL-encode; the app's JSONClient
     * writes raw values, in which spaces, '+' and '&' may appear. A body with characters that a
     * URL-encoded body cannot hold is taken raw; a piece after '&' that does not start with a
     * "name=" is glued back onto the previous value.
     */
    private static void parseForm(String s, Map<String, String> out, boolean query) {
        if (s == null || s.isEmpty()) return;
        boolean encoded = query || s.chars().allMatch(c -> c < 128
                && (Character.isLetterOrDigit(c) || "._~*%+=&-\r\n".indexOf(c) >= 0));
        String last = null;
        for (String piece : s.split("&")) {
            int eq = piece.indexOf('=');
            String key = eq > 0 ? (encoded ? decode(piece.substring(0, eq)) : piece.substring(0, eq)).trim() : "";
            if (!key.matches("[A-Za-z0-9_\\[\\]]+")) {
                if (last != null) out.put(last, out.get(last) + "&" + (encoded ? decode(piece) : piece));
                continue;
            }
            String value = piece.substring(eq + 1);
            out.put(key, encoded ? decode(value) : value);
            last = key;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Lenient multipart reader: repeated names, no part Content-Type, stray part headers. */
    private static void multipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            if (end - start >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(body, start, headerEnd - start, ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
                String name = attribute(headers, "name"), file = attribute(headers, "filename");
                if (name != null && file != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, file);
                } else if (name != null && !(name.equals("metadata") && r.p.containsKey(name))) {
                    r.p.put(name, new String(content, UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** GET {base}media/NAME: uploaded files first, then stubs/media. Single byte ranges are served. */
    private void media(HttpExchange ex, String raw) throws IOException {
        String name = decode(raw);
        Path file = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            file = Files.isRegularFile(uploads.resolve(name)) ? uploads.resolve(name) : media.resolve(name);
        }
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(file);
        int from = 0, to = all.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = (int) Math.max(0, all.length - Long.parseLong(m.group(2)));
            } else {
                from = (int) Math.min(Long.parseLong(m.group(1)), all.length);
                if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, code, type, Arrays.copyOfRange(all, from, to + 1));
    }

    // ------------------------------------------------------------------ HTML pages

    /** The site's pages: /page/ID/..., /watch/VIDEOID (video_link), /photo/PHOTOID, and / . */
    private String html(String path, Req r) {
        String[] seg = path.split("/");
        String id = seg.length > 2 ? seg[2] : "";
        if (seg.length > 2 && seg[1].equals("page")) {
            Map<String, Object> page = find("pages", "page_id", id);
            if (page != null) return htmlPage(s(page, "page_title"), s(page, "content"));
        } else if (seg.length > 2 && seg[1].equals("watch")) {
            Map<String, Object> v = find("videos", "videoid", id);
            if (v != null && visibleVideo(v, r)) return htmlPage(s(v, "title"), "<video controls src=\""
                    + esc(s(v, "file")) + "\" poster=\"" + esc(s(v, "thumb")) + "\"></video><p>" + esc(s(v, "description")) + "</p>");
        } else if (seg.length > 2 && seg[1].equals("photo")) {
            Map<String, Object> p = find("photos", "photo_id", id);
            if (p != null) return htmlPage(s(p, "photo_title"), "<img src=\"" + esc(s(p, "file")) + "\" alt=\"\"><p>"
                    + esc(s(p, "photo_description")) + "</p>");
        } else if (path.equals("/")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (Map<String, Object> page : t("pages"))
                b.append("<li><a href=\"").append(esc(pageUrl(page))).append("\">").append(esc(s(page, "page_title"))).append("</a></li>");
            return htmlPage(s(site, "title"), b.append("</ul>").toString());
        }
        return null;
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String pageUrl(Map<String, Object> page) {
        return base + "page/" + s(page, "page_id") + "/" + s(page, "page_name");
    }

    // ------------------------------------------------------------------ small helpers

    private static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static String or(String s, String other) {
        return s.isEmpty() ? other : s;
    }

    private static long num(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(long n) {
        return Long.toString(n);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static long epoch(String date) {
        try {
            return LocalDateTime.parse(date, DATE).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Video title/description go out as UTF-8 bytes read as Latin-1 (the app decodes them back). */
    private static String latin(String s) {
        return new String(s.getBytes(UTF_8), ISO_8859_1);
    }

    private List<Map<String, Object>> t(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private Map<String, Object> find(String kind, String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> row : t(kind)) if (s(row, key).equals(value)) return row;
        return null;
    }

    private List<Map<String, Object>> where(String kind, Predicate<Map<String, Object>> p) {
        return t(kind).stream().filter(p).collect(Collectors.toList());
    }

    private long count(String kind, Predicate<Map<String, Object>> p) {
        return t(kind).stream().filter(p).count();
    }

    private String nextId(String kind) {
        long max = 0;
        for (Map<String, Object> row : t(kind)) max = Math.max(max, num(s(row, ID.get(kind))));
        return str(max + 1);
    }

    private Map<String, Object> user(String id) {
        return find("users", "userid", id);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof List)) row.put(key, v = new ArrayList<>());
        return (List<Object>) v;
    }

    private static boolean has(List<Object> l, String v) {
        return l.stream().anyMatch(o -> String.valueOf(o).equals(v));
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static <T> List<T> page(List<T> l, Req r) {
        int from = (int) (Math.max(1, num(r.p("page"))) - 1) * PAGE_SIZE;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ envelopes

    private static Map<String, Object> ok(Object data) {
        return ok("success", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return m("code", "200", "status", "success", "msg", msg, "data", data);
    }

    /** The failure text is in msg and, for reportIt (which shows data), in data as well. */
    private static Map<String, Object> fail(String msg) {
        return m("code", "400", "status", "failure", "msg", msg, "data", msg);
    }

    private Map<String, Object> okPage(List<Map<String, Object>> rows, Req r,
                                       BiFunction<Map<String, Object>, Req, Object> json) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : page(rows, r)) out.add(json.apply(row, r));
        return ok(out);
    }

    // ------------------------------------------------------------------ derived values

    /** Short type codes: v video, u user, p photo, g group, t topic, cl collection. */
    private static String norm(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "v": case "video": case "videos": return "v";
            case "u": case "user": case "users": case "channel": return "u";
            case "p": case "photo": case "photos": return "p";
            case "g": case "group": case "groups": return "g";
            case "t": case "topic": return "t";
            case "c": case "cl": case "collection": case "collections": return "cl";
            default: return "";
        }
    }

    private Map<String, Object> target(String type, String id) {
        switch (type) {
            case "v": return find("videos", "videoid", id);
            case "u": return user(id);
            case "p": return find("photos", "photo_id", id);
            case "g": return find("groups", "group_id", id);
            case "t": return find("topics", "topic_id", id);
            case "cl": return find("collections", "collection_id", id);
            default: return null;
        }
    }

    private static boolean spam(Map<String, Object> c) {
        return s(c, "spam").equals("yes");
    }

    private long commentCount(String type, String id) {
        return count("comments", c -> s(c, "type").equals(type) && s(c, "type_id").equals(id) && !spam(c));
    }

    private long votes(String type, String id, boolean like) {
        return count("ratings", x -> s(x, "type").equals(type) && s(x, "id").equals(id) && (num(s(x, "rating")) >= 3) == like);
    }

    private String rating(String type, String id) {
        long likes = votes(type, id, true), all = likes + votes(type, id, false);
        return all == 0 ? "0" : str(Math.round(10.0 * likes / all));
    }

    private long comments(String kind, Map<String, Object> x) {
        switch (kind) {
            case "videos": return commentCount("v", s(x, "videoid"));
            case "photos": return commentCount("p", s(x, "photo_id"));
            case "collections": return commentCount("cl", s(x, "collection_id"));
            case "groups": return count("topics", tp -> s(tp, "group_id").equals(s(x, "group_id")));
            default: return count("comments", c -> s(c, "userid").equals(s(x, "userid")) && !spam(c));
        }
    }

    private long likes(String kind, Map<String, Object> x) {
        switch (kind) {
            case "videos": return votes("v", s(x, "videoid"), true);
            case "photos": return votes("p", s(x, "photo_id"), true);
            case "users": return votes("u", s(x, "userid"), true);
            case "groups": return list(x, "members").size();
            default: return count("favorites", f -> s(f, "type").equals("cl") && s(f, "id").equals(s(x, "collection_id")));
        }
    }

    /** sort = most_recent (default) | most_viewed | featured | most_commented | top_rated. */
    private List<Map<String, Object>> sort(List<Map<String, Object>> in, String sort, String kind) {
        List<Map<String, Object>> l = new ArrayList<>(in);
        if (sort.equals("featured")) l.removeIf(x -> !s(x, "featured").equalsIgnoreCase("yes"));
        String views = kind.equals("users") ? "profile_hits" : kind.equals("groups") ? "total_views" : "views";
        ToLongFunction<Map<String, Object>> key;
        switch (sort) {
            case "most_viewed": key = x -> num(s(x, views)); break;
            case "most_commented": key = x -> comments(kind, x); break;
            case "top_rated": key = x -> likes(kind, x); break;
            default: key = x -> epoch(s(x, "date_added"));
        }
        String id = ID.get(kind);
        l.sort((a, b) -> {
            int c = Long.compare(key.applyAsLong(b), key.applyAsLong(a));
            return c != 0 ? c : Long.compare(num(s(b, id)), num(s(a, id)));
        });
        return l;
    }

    private Map<String, Object> category(String type, String id) {
        for (Map<String, Object> c : t("categories"))
            if (s(c, "type").equals(type) && s(c, "category_id").equals(id)) return c;
        return null;
    }

    /** cat empty or "all" matches all; otherwise the row's category or its parent must be cat. */
    private boolean inCategory(Map<String, Object> row, String type, String cat) {
        if (cat.isEmpty() || cat.equals("all")) return true;
        Map<String, Object> c = category(type, s(row, "category"));
        return s(row, "category").equals(cat) || (c != null && s(c, "parent_id").equals(cat));
    }

    private List<Map<String, Object>> filter(List<Map<String, Object>> rows, String type, Req r) {
        rows.removeIf(x -> !inCategory(x, type, r.p("category")));
        long days = r.p("span_time").equals("today") ? 1 : r.p("span_time").equals("this_week") ? 7
                : r.p("span_time").equals("this_month") ? 30 : 0;
        long since = LocalDateTime.now().minusDays(days).toEpochSecond(ZoneOffset.UTC);
        if (days > 0) rows.removeIf(x -> epoch(s(x, "date_added")) < since);
        return rows;
    }

    private boolean visibleVideo(Map<String, Object> v, Req r) {
        return s(v, "status").equals("Successful") && (!s(v, "broadcast").equals("private") || s(v, "userid").equals(r.uid));
    }

    private boolean visibleCollection(Map<String, Object> c, Req r) {
        return !s(c, "broadcast").equals("private") || s(c, "userid").equals(r.uid);
    }

    private List<Map<String, Object>> videos(Req r) {
        return where("videos", v -> visibleVideo(v, r));
    }

    private List<Map<String, Object>> videosById(List<Object> ids, Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> v = find("videos", "videoid", String.valueOf(id));
            if (v != null && visibleVideo(v, r)) out.add(v);
        }
        return out;
    }

    private boolean blocked(String by, String id) {
        return by != null && count("blocks", b -> s(b, "userid").equals(by) && s(b, "blocked").equals(id)) > 0;
    }

    // ------------------------------------------------------------------ JSON of the models

    @SuppressWarnings("unchecked")
    private Map<String, Object> sub(Map<String, Object> u, String key, String... fields) {
        Object v = u.get(key);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, v instanceof Map ? s((Map<String, ?>) v, f) : "");
        return out;
    }

    private Map<String, Object> userJson(Map<String, Object> u, Req r) {
        if (u == null) u = m("userid", "0", "username", "deleted");
        String id = s(u, "userid"), first = s(u, "first_name"), last = s(u, "last_name");
        Map<String, Object> x = u;
        return m("userid", id, "username", s(u, "username"), "name", or(s(u, "name"), (first + " " + last).trim()),
                "first_name", first, "last_name", last, "email", s(u, "email"),
                "avatar", s(u, "avatar"), "cover", s(u, "cover"),
                "profile_hits", str(num(s(u, "profile_hits"))),
                "total_videos", str(count("videos", v -> s(v, "userid").equals(id) && s(v, "status").equals("Successful"))),
                "total_comments", str(comments("users", x)),
                "rated_by", str(votes("u", id, true) + votes("u", id, false)),
                "total_likes", str(votes("u", id, true)), "total_dislikes", str(votes("u", id, false)),
                "total_photos", str(count("photos", p -> s(p, "userid").equals(id))),
                "total_groups", str(count("groups", g -> has(list(g, "members"), id))),
                "rating", rating("u", id), "featured", or(s(u, "featured"), "no"),
                "subscribers", str(count("subscriptions", sb -> s(sb, "subscribed_to").equals(id))),
                "total_subscriptions", str(count("subscriptions", sb -> s(sb, "userid").equals(id))),
                "profile_title", s(u, "profile_title"), "profile_desc", s(u, "profile_desc"),
                "is_blocked", blocked(r.uid, id) ? "yes" : "no", "level", or(s(u, "level"), "2"),
                "category", s(u, "category"), "date_added", s(u, "date_added"),
                "portfolio", sub(u, "portfolio", "about", "companies", "blog_site"),
                "location", sub(u, "location", "city", "country", "home_town", "postal_code"),
                "user_activity", m("joined", s(u, "date_added"), "last_login", s(u, "last_login"),
                        "user_status", sessions.containsValue(id) ? "Online" : "Offline"),
                "basic_info", sub(u, "basic_info", "profile_tags", "blog_site", "facebook"),
                "permissions", m("allow_video_upload", "yes"));
    }

    private Map<String, Object> videoJson(Map<String, Object> v, Req r) {
        String id = s(v, "videoid");
        Map<String, Object> files = m("sd", s(v, "file"));
        if (!s(v, "file_hd").isEmpty()) files.put("hd", s(v, "file_hd"));
        String thumb = or(s(v, "thumb"), base + "media/thumb_default.png");
        Map<String, Object> video = m("videoid", id, "videokey", s(v, "videokey"),
                "title", latin(s(v, "title")), "description", latin(s(v, "description")),
                "tags", s(v, "tags"), "category", s(v, "category"), "broadcast", s(v, "broadcast"), "userid", s(v, "userid"),
                "views", str(num(s(v, "views"))), "comments_count", str(commentCount("v", id)),
                "rated_by", str(votes("v", id, true)), "total_dislikes", str(votes("v", id, false)),
                "rating", rating("v", id), "duration", or(s(v, "duration"), "1.0"), "date_added", s(v, "date_added"),
                "file_name", s(v, "file_name"), "is_premium", "no", "watch_premium", false,
                "thumbs", m("big", thumb), "default", thumb, "status", s(v, "status"), "active", "yes",
                "content_allowed", "yes", "version", "1", "is_commentable", or(s(v, "is_commentable"), "yes"),
                "embed_code", "none", "files", files, "video_link", base + "watch/" + id, "featured", or(s(v, "featured"), "no"));
        Map<String, Object> cat = category("v", s(v, "category"));
        List<Object> cats = new ArrayList<>();
        if (cat != null) cats.add(m("category_id", s(cat, "category_id"), "category_name", s(cat, "category_name")));
        return m("video", video, "uploader", userJson(user(s(v, "userid")), r), "video_categories", cats);
    }

    private Map<String, Object> photoJson(Map<String, Object> p, Req r) {
        String id = s(p, "photo_id");
        return m("photo", m("photo_id", id, "photo_title", s(p, "photo_title"), "photo_description", s(p, "photo_description"),
                        "photo_tags", s(p, "photo_tags"), "collection_id", s(p, "collection_id"), "category", s(p, "category"),
                        "userid", s(p, "userid"), "views", str(num(s(p, "views"))), "total_comments", str(commentCount("p", id)),
                        "total_likes", str(votes("p", id, true)), "total_dislikes", str(votes("p", id, false)),
                        "date_added", s(p, "date_added"), "featured", or(s(p, "featured"), "no"),
                        "photo_link", s(p, "file"), "photo_link_web", base + "photo/" + id),
                "uploader", userJson(user(s(p, "userid")), r));
    }

    private Map<String, Object> groupJson(Map<String, Object> g, Req r) {
        String id = s(g, "group_id");
        return m("group", m("group_id", id, "group_privacy", or(s(g, "group_privacy"), "0"), "group_name", s(g, "group_name"),
                        "group_description", s(g, "group_description"), "avatar", or(s(g, "avatar"), base + "media/group.png"),
                        "date_added", s(g, "date_added"), "category", s(g, "category"), "userid", s(g, "userid"),
                        "total_views", str(num(s(g, "total_views"))), "total_videos", str(videosById(list(g, "videos"), r).size()),
                        "total_members", str(list(g, "members").size()), "total_topics", str(comments("groups", g)),
                        "parent_id", "0", "featured", or(s(g, "featured"), "no"),
                        "is_joined", r.uid != null && has(list(g, "members"), r.uid)),
                "uploader", userJson(user(s(g, "userid")), r));
    }

    private Map<String, Object> topicJson(Map<String, Object> tp, Req r) {
        String id = s(tp, "topic_id");
        return m("Topic", m("topic_id", id, "topic_title", s(tp, "topic_title"), "group_id", s(tp, "group_id"),
                        "topic_post", s(tp, "topic_post"), "date_added", s(tp, "date_added"),
                        "total_views", str(num(s(tp, "total_views"))), "total_replies", str(commentCount("t", id))),
                "Uploader", userJson(user(s(tp, "userid")), r));
    }

    private Map<String, Object> commentJson(Map<String, Object> c, Req r) {
        String id = s(c, "comment_id");
        Map<String, Object> inner = m("comment_id", id, "comment", s(c, "comment"), "date_added", s(c, "date_added"),
                "type", s(c, "type"), "type_id", s(c, "type_id"), "parent_id", or(s(c, "parent_id"), "0"), "userid", s(c, "userid"));
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> k : t("comments"))
            if (s(k, "parent_id").equals(id) && !spam(k)) children.add(commentJson(k, r));
        if (!children.isEmpty()) inner.put("Children", children);
        return m("Comment", inner, "Uploader", userJson(user(s(c, "userid")), r));
    }

    /** Items of a collection: photos naming it, or the videos listed in it. */
    private List<Map<String, Object>> collectionItems(Map<String, Object> c, Req r) {
        if (s(c, "type").equals("photos"))
            return sort(where("photos", p -> s(p, "collection_id").equals(s(c, "collection_id"))), "most_recent", "photos");
        return videosById(list(c, "items"), r);
    }

    private Map<String, Object> collectionJson(Map<String, Object> c, Req r) {
        String id = s(c, "collection_id");
        List<Map<String, Object>> items = collectionItems(c, r);
        String thumb = base + "media/collection.png";
        if (!items.isEmpty()) thumb = s(c, "type").equals("photos") ? s(items.get(0), "file") : or(s(items.get(0), "thumb"), thumb);
        return m("collection", m("collection_id", id, "collection_name", s(c, "collection_name"),
                        "collection_description", s(c, "collection_description"), "collection_tags", s(c, "collection_tags"),
                        "category", s(c, "category"), "type", or(s(c, "type"), "videos"), "broadcast", or(s(c, "broadcast"), "public"),
                        "allow_comments", or(s(c, "allow_comments"), "yes"), "public_upload", or(s(c, "public_upload"), "no"),
                        "views", str(num(s(c, "views"))), "total_objects", str(items.size()), "total_comments", str(commentCount("cl", id)),
                        "date_added", s(c, "date_added"), "thumb", thumb, "featured", or(s(c, "featured"), "no"), "userid", s(c, "userid")),
                "uploader", userJson(user(s(c, "userid")), r));
    }

    /** getPlaylists: fields at top level plus "uploader"; home feed: {"playlist":{...},"uploader":{...}}. */
    private Map<String, Object> playlistJson(Map<String, Object> p, Req r, boolean home) {
        List<Map<String, Object>> items = videosById(list(p, "items"), r);
        Map<String, Object> fields = m("playlist_id", s(p, "playlist_id"), "playlist_name", s(p, "playlist_name"),
                "description", s(p, "description"), "userid", s(p, "userid"), "rated_by", "0", "total_comments", "0",
                "total_items", str(items.size()), "date_added", s(p, "date_added"),
                "thumb", items.isEmpty() ? base + "media/playlist.png" : or(s(items.get(items.size() - 1), "thumb"), base + "media/playlist.png"));
        if (!items.isEmpty()) fields.put("last_item", videoJson(items.get(items.size() - 1), r));
        Map<String, Object> uploader = userJson(user(s(p, "userid")), r);
        if (home) return m("playlist", fields, "uploader", uploader);
        fields.put("uploader", uploader);
        return fields;
    }

    private Map<String, Object> categoryJson(Map<String, Object> c) {
        Map<String, Object> out = m("category_id", s(c, "category_id"), "category_name", s(c, "category_name"),
                "category_desc", s(c, "category_desc"), "category_order", or(s(c, "category_order"), "0"),
                "parent_id", or(s(c, "parent_id"), "0"));
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map<String, Object> k : t("categories"))
            if (s(k, "type").equals(s(c, "type")) && s(k, "parent_id").equals(s(c, "category_id")))
                children.put(s(k, "category_id"), categoryJson(k));
        if (!children.isEmpty()) out.put("children", children);
        return out;
    }

    // ------------------------------------------------------------------ the API

    @SuppressWarnings("unchecked")
    private Object api(String mode, Req r) throws IOException {
        switch (mode) {
            case "getConfigs": return m("status", "success", "msg", "success", "data", m("baseurl", base.substring(0, base.length() - 1),
                    "file_upload_url", base + "actions/file_uploader.php", "adminConfigs", site.get("adminConfigs")));
            case "getPages": {
                List<Object> pages = new ArrayList<>();
                for (Map<String, Object> p : t("pages")) pages.add(m("page_id", s(p, "page_id"), "page_order", s(p, "page_order"),
                        "page_name", s(p, "page_name"), "page_title", s(p, "page_title"), "userid", s(p, "userid"), "page_url", pageUrl(p)));
                return ok(pages);
            }
            case "getCategories": {
                String type = norm(r.p("type")).equals("cl") ? "cl" : r.p("type");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : t("categories"))
                    if (s(c, "type").equals(type) && or(s(c, "parent_id"), "0").equals("0")) out.add(categoryJson(c));
                return ok(out);
            }
            case "getFields": return ok(t("fields"));
            case "homePage": return homePage(r);
            case "getVideos": return getVideos(r);
            case "getVideo": {
                Map<String, Object> v = find("videos", "videoid", r.p("videoid"));
                if (v == null) v = find("videos", "videokey", r.p("videokey"));
                if (v == null || !visibleVideo(v, r)) return fail("Video does not exist");
                v.put("views", str(num(s(v, "views")) + 1));
                return ok(videoJson(v, r));
            }
            case "getRelatedVideos": {
                Map<String, Object> v = find("videos", "videoid", r.p("videoid"));
                if (v == null) return fail("Video does not exist");
                List<Map<String, Object>> l = sort(videos(r), "most_recent", "videos");
                l.remove(v);
                l.sort(Comparator.comparingInt((Map<String, Object> x) -> s(x, "category").equals(s(v, "category")) ? 0 : 1));
                return okPage(l, r, this::videoJson);
            }
            case "getUsers": {
                if (!r.p("userid").isEmpty()) {
                    Map<String, Object> u = user(r.p("userid"));
                    return u == null ? fail("User does not exist") : ok(List.of(userJson(u, r)));
                }
                return okPage(sort(filter(new ArrayList<>(t("users")), "u", r), r.p("sort"), "users"), r, this::userJson);
            }
            case "getUser": {
                Map<String, Object> u = user(r.p("userid"));
                if (u == null) u = find("users", "username", r.p("username"));
                if (u == null) return fail("User does not exist");
                u.put("profile_hits", str(num(s(u, "profile_hits")) + 1));
                return ok(userJson(u, r));
            }
            case "getSubscribers": case "getSubscriptions": {
                boolean mine = mode.equals("getSubscriptions");
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map<String, Object> sb : t("subscriptions"))
                    if (s(sb, mine ? "userid" : "subscribed_to").equals(r.p("userid")))
                        users.add(user(s(sb, mine ? "subscribed_to" : "userid")));
                users.removeIf(u -> u == null);
                return okPage(users, r, this::userJson);
            }
            case "isSubscribed": case "subscribeUser": case "unsubscribeUser": return subscription(mode, r);
            case "sendMessage": return sendMessage(r);
            case "blockUser": case "unBlockUser": return block(mode.equals("blockUser"), r);
            case "rateIt": return rateIt(r);
            case "rateUser": case "rateVideo": {
                boolean u = mode.equals("rateUser");
                r.p.put("type", u ? "user" : "video");
                if (r.p("id").isEmpty()) r.p.put("id", r.p(u ? "userid" : "videoid"));
                return rateIt(r);
            }
            case "getLikes": {
                String type = norm(r.p("item_type")), id = r.p("item_id");
                if (target(type, id) == null) return fail("Item does not exist");
                Map<String, Object> mine = r.uid == null ? null : where("ratings", x -> s(x, "userid").equals(r.uid)
                        && s(x, "type").equals(type) && s(x, "id").equals(id)).stream().findFirst().orElse(null);
                long vote = mine == null ? 0 : num(s(mine, "rating"));
                return ok(m("total_likes", str(votes(type, id, true)), "total_dislikes", str(votes(type, id, false)),
                        "has_liked", vote >= 3 ? "1" : "0", "has_disliked", vote > 0 && vote < 3 ? "1" : "0"));
            }
            case "addFavorite": return addFavorite(r);
            case "videoFlagOptions": {
                List<Object> flags = new ArrayList<>();
                for (Map<String, Object> f : t("flags")) flags.add(m("flag_type_id", s(f, "flag_type_id"), "flag_type", s(f, "flag_type")));
                return ok(flags);
            }
            case "reportIt": return reportIt(r);
            case "getGroups": case "getMyGroups": case "getJoinedGroups": return getGroups(mode, r);
            case "getGroupVideos": case "getGroupMembers": case "getGroupTopics": {
                Map<String, Object> g = find("groups", "group_id", r.p("group_id"));
                if (g == null) return fail("Group does not exist");
                if (mode.equals("getGroupVideos")) return okPage(videosById(list(g, "videos"), r), r, this::videoJson);
                if (mode.equals("getGroupTopics"))
                    return okPage(sort(where("topics", tp -> s(tp, "group_id").equals(s(g, "group_id"))), "most_recent", "topics"), r, this::topicJson);
                List<Map<String, Object>> members = new ArrayList<>();
                for (Object id : list(g, "members")) if (user(String.valueOf(id)) != null) members.add(user(String.valueOf(id)));
                return okPage(members, r, this::userJson);
            }
            case "joinGroup": case "leaveGroup": case "deleteGroup": return membership(mode, r);
            case "getCollections": {
                List<Map<String, Object>> l = where("collections", c -> visibleCollection(c, r));
                String uid = r.p("userid");
                if (uid.equals("featured")) l = sort(l, "featured", "collections");
                else if (!uid.isEmpty()) l = sort(where("collections", c -> s(c, "userid").equals(uid) && visibleCollection(c, r)), "most_recent", "collections");
                else l = sort(l, r.p("sort"), "collections");
                return okPage(filter(l, "cl", r), r, this::collectionJson);
            }
            case "getCollectionItems": {
                Map<String, Object> c = find("collections", "collection_id", r.p("collection_id"));
                if (c == null || !visibleCollection(c, r)) return fail("Collection does not exist");
                return okPage(collectionItems(c, r), r, s(c, "type").equals("photos") ? this::photoJson : this::videoJson);
            }
            case "createCollection": return createCollection(r);
            case "getPhotos": {
                String uid = r.p("userid");
                List<Map<String, Object>> l = uid.isEmpty() ? sort(t("photos"), r.p("sort"), "photos")
                        : sort(where("photos", p -> s(p, "userid").equals(uid)), "most_recent", "photos");
                return okPage(filter(l, "p", r), r, this::photoJson);
            }
            case "uploadPhoto": return uploadPhoto(r);
            case "updatePhoto": return updatePhoto(r);
            case "getPlaylists": {
                String uid = or(r.p("userid"), r.uid == null ? "" : r.uid);
                return okPage(sort(where("playlists", p -> s(p, "userid").equals(uid)), "most_recent", "playlists"), r,
                        (p, q) -> playlistJson(p, q, false));
            }
            case "addPlaylist": return addPlaylist(r);
            case "addPlaylistItem": return addPlaylistItem(r);
            case "getPlaylistItems": {
                Map<String, Object> p = find("playlists", "playlist_id", r.p("playlist_id"));
                if (p == null) return fail("Playlist does not exist");
                return okPage(videosById(list(p, "items"), r), r, (v, q) -> {
                    Map<String, Object> json = videoJson(v, q);
                    ((Map<String, Object>) json.get("video")).put("playlist_item_id", s(p, "playlist_id") + "-" + s(v, "videoid"));
                    return json;
                });
            }
            case "getComments": {
                String type = norm(r.p("type")), id = r.p("type_id");
                List<Map<String, Object>> l = sort(where("comments", c -> s(c, "type").equals(type) && s(c, "type_id").equals(id)
                        && or(s(c, "parent_id"), "0").equals("0") && !spam(c)), "most_recent", "comments");
                return okPage(l, r, this::commentJson);
            }
            case "addComment": return addComment(r);
            case "spamComment": {
                Map<String, Object> c = find("comments", "comment_id", r.p("cid"));
                if (r.uid == null) return fail("Please login to report a comment");
                if (c == null || spam(c)) return fail("Comment does not exist");
                c.put("spam", "yes");
                c.put("spam_by", r.uid);
                return ok("Comment has been reported as spam");
            }
            case "search": return search(r);
            case "login": return login(r);
            case "signupWithSocialNetworks": return socialLogin(r);
            case "signup": return signup(r);
            case "codeActivate": case "codeResend": {
                Map<String, Object> u = find("users", "username", r.p("username"));
                if (u == null) u = find("users", "email", r.p("email"));
                if (u == null) return fail("User does not exist");
                if (mode.equals("codeResend")) return ok("Activation code has been sent", "");
                if (!s(u, "avcode").isEmpty() && !s(u, "avcode").equals(r.p("code"))) return fail("Invalid activation code");
                u.put("status", "Ok");
                return ok("Your account has been activated", userJson(u, r));
            }
            case "logout": {
                sessions.remove(cookie(r.ex));
                r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=deleted; Path=/; Max-Age=0");
                return ok("logout successfully", "");
            }
            case "updateVideo": return updateVideo(r);
            case "submit_channel_claim_request": return claim(r);
            case "start_streaming": case "stop_streaming": return streaming(mode.equals("start_streaming"), r);
            default: return fail("Unknown call: " + mode);
        }
    }

    private Object homePage(Req r) {
        List<Object> sections = new ArrayList<>();
        List<Map<String, Object>> vids = videos(r);
        section(sections, "Featured Videos", "videos", sort(vids, "featured", "videos"), this::videoJson, r);
        section(sections, "Recent Videos", "videos", sort(vids, "most_recent", "videos"), this::videoJson, r);
        section(sections, "Playlists", "Playlists", sort(where("playlists", p -> !videosById(list(p, "items"), r).isEmpty()),
                "most_recent", "playlists"), (p, q) -> playlistJson(p, q, true), r);
        section(sections, "Photos", "Photos", sort(t("photos"), "most_recent", "photos"), this::photoJson, r);
        return ok(sections);
    }

    private void section(List<Object> out, String name, String key, List<Map<String, Object>> rows,
                         BiFunction<Map<String, Object>, Req, Object> json, Req r) {
        if (rows.isEmpty()) return;
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(0, Math.min(10, rows.size()))) items.add(json.apply(row, r));
        out.add(m("name", name, "type", key.toLowerCase(Locale.ROOT), key, items));
    }

    private Object getVideos(Req r) {
        String uid = r.p("userid");
        List<Map<String, Object>> l;
        if (!uid.isEmpty() && r.p("favorite").equals("yes")) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> f : sort(where("favorites", f -> s(f, "userid").equals(uid) && s(f, "type").equals("v")), "most_recent", "favorites"))
                ids.add(s(f, "id"));
            l = videosById(ids, r);
        } else if (!uid.isEmpty()) {
            l = sort(where("videos", v -> s(v, "userid").equals(uid) && visibleVideo(v, r)), "most_recent", "videos");
        } else {
            l = sort(videos(r), r.p("sort"), "videos");
        }
        return okPage(filter(l, "v", r), r, this::videoJson);
    }

    private Object search(Req r) {
        String q = r.p("query").toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return fail("Please enter something to search");
        Predicate<String> hit = text -> text.toLowerCase(Locale.ROOT).contains(q);
        switch (norm(r.p("type"))) {
            case "v": return okPage(sort(where("videos", v -> visibleVideo(v, r) && (hit.test(s(v, "title"))
                    || hit.test(s(v, "tags")))), "most_recent", "videos"), r, this::videoJson);
            case "u": return okPage(sort(where("users", u -> hit.test(s(u, "username")) || hit.test(s(u, "name"))
                    || hit.test(s(u, "first_name") + " " + s(u, "last_name"))), "most_recent", "users"), r, this::userJson);
            case "p": return okPage(sort(where("photos", p -> hit.test(s(p, "photo_title")) || hit.test(s(p, "photo_tags"))),
                    "most_recent", "photos"), r, this::photoJson);
            case "g": return okPage(sort(where("groups", g -> hit.test(s(g, "group_name"))), "most_recent", "groups"), r, this::groupJson);
            case "cl": return okPage(sort(where("collections", c -> visibleCollection(c, r) && hit.test(s(c, "collection_name"))),
                    "most_recent", "collections"), r, this::collectionJson);
            default: return fail("Unknown search type");
        }
    }

    // ---- account

    private Object startSession(Map<String, Object> u, Req r) {
        String token = token();
        sessions.put(token, s(u, "userid"));
        r.uid = s(u, "userid");
        u.put("last_login", now());
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
        return ok(userJson(u, r));
    }

    private Object login(Req r) {
        String name = r.p("username"), password = r.p.getOrDefault("password", "");
        if (name.isEmpty() || password.isEmpty()) return fail("Please enter username and password");
        for (Map<String, Object> u : t("users"))
            if ((s(u, "username").equalsIgnoreCase(name) || s(u, "email").equalsIgnoreCase(name)) && s(u, "password").equals(password))
                return startSession(u, r);
        return fail("Invalid username or password");
    }

    private Object socialLogin(Req r) {
        String account = r.p("social_ac_id"), network = r.p("network");
        if (account.isEmpty() || r.p("email").isEmpty()) return fail("Missing social account details");
        for (Map<String, Object> u : t("users"))
            if ((s(u, "social_ac_id").equals(account) && s(u, "network").equals(network)) || s(u, "email").equalsIgnoreCase(r.p("email")))
                return startSession(u, r);
        String name = or(or(r.p("username"), r.p("email").split("@")[0]).replaceAll("[^A-Za-z0-9_]", ""), "user");
        while (find("users", "username", name) != null) name = name + random.nextInt(10);
        Map<String, Object> u = newUser(name, r.p("email"), token());
        u.put("social_ac_id", account);
        u.put("network", network);
        return startSession(u, r);
    }

    private Map<String, Object> newUser(String name, String email, String password) {
        Map<String, Object> u = m("userid", nextId("users"), "username", name, "password", password, "email", email,
                "first_name", "", "last_name", "", "level", "2", "featured", "no", "profile_hits", "0",
                "avatar", base + "media/avatar1.png", "cover", base + "media/cover.png", "date_added", now(), "status", "Ok");
        t("users").add(u);
        return u;
    }

    private Object signup(Req r) {
        String name = r.p("username"), email = r.p("email"), password = r.p.getOrDefault("password", "");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return fail("Please fill in username, email and password");
        if (find("users", "username", name) != null) return fail("Username already exists");
        if (find("users", "email", email) != null) return fail("Email already exists");
        Map<String, Object> u = newUser(name, email, password);
        u.put("first_name", r.p("first_name"));
        u.put("last_name", r.p("last_name"));
        return ok("Account created successfully", userJson(u, r));
    }

    // ---- channels

    private Object subscription(String mode, Req r) {
        if (r.uid == null) return fail("Please login first");
        String to = mode.equals("isSubscribed") ? r.p("userid") : r.p("subscribed_to");
        if (user(to) == null) return fail("User does not exist");
        List<Map<String, Object>> rows = where("subscriptions", x -> s(x, "userid").equals(r.uid) && s(x, "subscribed_to").equals(to));
        switch (mode) {
            case "isSubscribed":
                return rows.isEmpty() ? fail("user is not subscribed") : ok("user is subscribed", "");
            case "subscribeUser":
                if (to.equals(r.uid)) return fail("You cannot subscribe to yourself");
                if (!rows.isEmpty()) return fail("You are already subscribed to this user");
                t("subscriptions").add(m("userid", r.uid, "subscribed_to", to, "date_added", now()));
                return ok("subscribed successfully", userJson(user(to), r));
            default:
                if (rows.isEmpty()) return fail("You are not subscribed to this user");
                t("subscriptions").removeAll(rows);
                return ok("unsubscribed successfully", userJson(user(to), r));
        }
    }

    private Object sendMessage(Req r) {
        if (r.uid == null) return fail("Please login to send a message");
        Map<String, Object> to = find("users", "username", r.p("username"));
        if (to == null) return fail("User does not exist");
        if (r.p("subject").isEmpty() || r.p("content").isEmpty()) return fail("Please enter subject and message");
        t("messages").add(m("message_id", str(t("messages").size() + 1), "from", r.uid, "to", s(to, "userid"),
                "subject", r.p("subject"), "content", r.p("content"), "date_added", now()));
        return ok("Message has been sent", "");
    }

    /** The session user blocks or unblocks the channel's user named in the request (api.md section 6). */
    private Object block(boolean block, Req r) {
        if (r.uid == null) return fail("Please login first");
        Map<String, Object> u = find("users", "username", r.p(block ? "block_user" : "unblock_user"));
        if (u == null) return fail("User does not exist");
        List<Map<String, Object>> rows = where("blocks", b -> s(b, "userid").equals(r.uid) && s(b, "blocked").equals(s(u, "userid")));
        t("blocks").removeAll(rows);
        if (block) t("blocks").add(m("userid", r.uid, "blocked", s(u, "userid"), "date_added", now()));
        return ok(block ? "User has been blocked" : "User has been unblocked", "");
    }

    private Object claim(Req r) {
        String by = r.uid != null ? r.uid : r.p("userid");
        if (user(by) == null) return fail("Please login first");
        if (user(r.p("cchannelid")) == null) return fail("Channel does not exist");
        if (r.p("claimer_bsns").isEmpty() || r.p("claimer_bsns_email").isEmpty()) return fail("Please fill in the form");
        Map<String, Object> row = new LinkedHashMap<>(r.p);
        row.put("userid", by);
        row.put("date_added", now());
        t("claims").add(row);
        return ok("Your claim request has been submitted", "");
    }

    /** StreamService's map: video_file, file_directory, upload_url, userid, description, title. */
    private Object streaming(boolean start, Req r) {
        String by = r.uid != null ? r.uid : r.p("userid");
        if (user(by) == null) return m("status", "failure", "msg", "Please login first", "err", "Please login first");
        if (start) {
            if (r.p("title").isEmpty()) return m("status", "failure", "msg", "Please enter a title", "err", "Please enter a title");
            String id = nextId("videos");
            t("videos").add(m("videoid", id, "videokey", token(), "title", r.p("title"), "description", r.p("description"),
                    "userid", by, "status", "Live", "broadcast", "public", "file", r.p("upload_url"), "file_name", r.p("video_file"),
                    "file_directory", r.p("file_directory"), "views", "0", "date_added", now()));
            return m("code", "200", "status", "success", "msg", "success", "videoid", id);
        }
        Map<String, Object> v = find("videos", "videoid", r.p("videoid"));
        if (v == null) v = where("videos", x -> s(x, "userid").equals(by) && s(x, "status").equals("Live")).stream().findFirst().orElse(null);
        if (v == null || !s(v, "userid").equals(by)) return m("status", "failure", "msg", "No live stream", "err", "No live stream");
        v.put("status", "Ended");
        return m("code", "200", "status", "success", "msg", "success", "videoid", s(v, "videoid"));
    }

    // ---- ratings, favourites, reports

    private Object rateIt(Req r) {
        if (r.uid == null) return fail("Please login to rate");
        String type = norm(r.p("type")), id = r.p("id");
        if (!List.of("v", "u", "p").contains(type) || target(type, id) == null) return fail("Item does not exist");
        t("ratings").removeAll(where("ratings", x -> s(x, "userid").equals(r.uid) && s(x, "type").equals(type) && s(x, "id").equals(id)));
        t("ratings").add(m("userid", r.uid, "type", type, "id", id, "rating", num(r.p("rating")) >= 3 ? "5" : "1", "date_added", now()));
        return ok(m("total_likes", str(votes(type, id, true)), "total_dislikes", str(votes(type, id, false))));
    }

    private Object addFavorite(Req r) {
        if (r.uid == null) return fail("Please login to add favorites");
        String type = norm(r.p("type")), id = r.p("type_id");
        if (!List.of("v", "p", "cl").contains(type) || target(type, id) == null) return fail("Item does not exist");
        if (count("favorites", f -> s(f, "userid").equals(r.uid) && s(f, "type").equals(type) && s(f, "id").equals(id)) > 0)
            return fail("Already in your favorites");
        t("favorites").add(m("userid", r.uid, "type", type, "id", id, "date_added", now()));
        return ok("Added to your favorites", "");
    }

    private Object reportIt(Req r) {
        if (r.uid == null) return fail("Please login to report");
        String type = norm(r.p("type")), id = r.p("id");
        if (target(type, id) == null) return fail("Item does not exist");
        Map<String, Object> flag = find("flags", "flag_type_id", r.p("flag_type"));
        if (flag == null) return fail("Please choose a reason");
        if (count("reports", x -> s(x, "userid").equals(r.uid) && s(x, "type").equals(type) && s(x, "id").equals(id)) > 0)
            return fail("You have already reported this");
        t("reports").add(m("report_id", str(t("reports").size() + 1), "type", type, "id", id, "flag_type", s(flag, "flag_type_id"),
                "flag_name", s(flag, "flag_type"), "userid", r.uid, "date_added", now()));
        return ok("Thanks for reporting, it has been flagged as \"" + s(flag, "flag_type") + "\"");
    }

    // ---- groups

    private Object getGroups(String mode, Req r) {
        if (mode.equals("getGroups") && !r.p("group_id").isEmpty()) {
            Map<String, Object> g = find("groups", "group_id", r.p("group_id"));
            if (g == null) return fail("Group does not exist");
            g.put("total_views", str(num(s(g, "total_views")) + 1));
            return ok(List.of(groupJson(g, r)));
        }
        String uid = r.p("userid");
        List<Map<String, Object>> l;
        if (mode.equals("getMyGroups")) l = where("groups", g -> s(g, "userid").equals(uid));
        else if (!uid.isEmpty()) l = where("groups", g -> has(list(g, "members"), uid));
        else l = sort(t("groups"), r.p("sort"), "groups");
        if (!uid.isEmpty()) l = sort(l, "most_recent", "groups");
        return okPage(filter(l, "g", r), r, this::groupJson);
    }

    private Object membership(String mode, Req r) {
        if (r.uid == null) return fail("Please login first");
        Map<String, Object> g = find("groups", "group_id", r.p("group_id"));
        if (g == null) return fail("Group does not exist");
        List<Object> members = list(g, "members");
        boolean owner = s(g, "userid").equals(r.uid), member = has(members, r.uid);
        switch (mode) {
            case "joinGroup":
                if (member) return fail("You are already a member of this group");
                if (s(g, "group_privacy").equals("2")) return fail("This is a private group");
                if (s(g, "group_privacy").equals("1")) {
                    if (has(list(g, "requests"), r.uid)) return fail("Your request is already pending");
                    list(g, "requests").add(r.uid);
                    return ok("Your request to join group has been sent successfully", "");
                }
                members.add(r.uid);
                return ok("You have successfully joined group", groupJson(g, r));
            case "leaveGroup":
                if (owner) return fail("The owner cannot leave the group");
                if (!member) return fail("You are not a member of this group");
                members.removeIf(x -> String.valueOf(x).equals(r.uid));
                return ok("left group successfully", groupJson(g, r));
            default:
                if (!owner) return fail("Only the owner can delete this group");
                List<String> topics = where("topics", tp -> s(tp, "group_id").equals(s(g, "group_id"))).stream()
                        .map(tp -> s(tp, "topic_id")).collect(Collectors.toList());
                t("comments").removeIf(c -> s(c, "type").equals("t") && topics.contains(s(c, "type_id")));
                t("topics").removeIf(tp -> topics.contains(s(tp, "topic_id")));
                t("groups").remove(g);
                return ok("group deleted successfully", "");
        }
    }

    // ---- collections, playlists, comments

    private Object createCollection(Req r) {
        if (r.uid == null) return fail("Please login to create a collection");
        if (r.p("collection_name").isEmpty()) return fail("Please enter collection name");
        String type = r.p("type").equalsIgnoreCase("photos") ? "photos" : "videos";
        String cat = category("cl", r.p("category")) != null ? r.p("category")
                : where("categories", c -> s(c, "type").equals("cl")).stream().map(c -> s(c, "category_id")).findFirst().orElse("");
        Map<String, Object> c = m("collection_id", nextId("collections"), "collection_name", r.p("collection_name"),
                "collection_description", r.p("collection_description"), "collection_tags", r.p("collection_tags"),
                "category", cat, "type", type, "broadcast", r.p("broadcast").equals("private") ? "private" : "public",
                "allow_comments", r.p("allow_comments").equals("no") ? "no" : "yes",
                "public_upload", r.p("public_upload").equals("yes") ? "yes" : "no",
                "userid", r.uid, "views", "0", "featured", "no", "date_added", now(), "items", new ArrayList<>());
        t("collections").add(c);
        return ok("Collection has been created", collectionJson(c, r));
    }

    private Object addPlaylist(Req r) {
        if (r.uid == null) return fail("Please login to create a playlist");
        String name = r.p("name");
        if (name.isEmpty()) return fail("Please enter playlist name");
        if (count("playlists", p -> s(p, "userid").equals(r.uid) && s(p, "playlist_name").equalsIgnoreCase(name)) > 0)
            return fail("You already have a playlist with this name");
        Map<String, Object> p = m("playlist_id", nextId("playlists"), "playlist_name", name, "description", r.p("description"),
                "userid", r.uid, "date_added", now(), "items", new ArrayList<>());
        t("playlists").add(p);
        return ok("Playlist has been created", playlistJson(p, r, false));
    }

    private Object addPlaylistItem(Req r) {
        if (r.uid == null) return fail("Please login first");
        Map<String, Object> p = find("playlists", "playlist_id", r.p("pid"));
        Map<String, Object> v = find("videos", "videoid", r.p("videoid"));
        if (p == null || !s(p, "userid").equals(r.uid)) return fail("Playlist does not exist");
        if (v == null || !visibleVideo(v, r)) return fail("Video does not exist");
        if (has(list(p, "items"), s(v, "videoid"))) return fail("This video is already in the playlist");
        list(p, "items").add(s(v, "videoid"));
        return ok("Video has been added to playlist", playlistJson(p, r, false));
    }

    private Object addComment(Req r) {
        if (r.uid == null) return fail("Please login to comment");
        String type = norm(r.p("type")), id = r.p("type_id"), text = r.p("comment"), parent = r.p("reply_to");
        if (text.isEmpty()) return fail("Please enter a comment");
        Map<String, Object> item = List.of("v", "t", "p", "cl").contains(type) ? target(type, id) : null;
        if (item == null) return fail("Item does not exist");
        if (s(item, "is_commentable").equals("no") || s(item, "allow_comments").equals("no")) return fail("Comments are disabled");
        if (!parent.isEmpty() && !parent.equals("0")) {
            Map<String, Object> p = find("comments", "comment_id", parent);
            if (p == null || !s(p, "type").equals(type) || !s(p, "type_id").equals(id)) return fail("Comment does not exist");
        } else {
            parent = "0";
        }
        Map<String, Object> c = m("comment_id", nextId("comments"), "type", type, "type_id", id, "userid", r.uid,
                "comment", text, "parent_id", parent, "date_added", now(), "spam", "no");
        t("comments").add(c);
        return ok(commentJson(c, r));
    }

    // ---- uploads

    private String store(String prefix, Req r, String part) throws IOException {
        String original = Paths.get(r.fileNames.get(part).replace('\\', '/')).getFileName().toString();
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = prefix + nextCounter() + "_" + token().substring(0, 8) + ext.toLowerCase(Locale.ROOT);
        Files.write(uploads.resolve(name), r.files.get(part));
        return name;
    }

    private long nextCounter() {
        return t("uploads").size() + 1;
    }

    /** actions/file_uploader.php: multipart "Filedata" stores a file; insertVideo=yes makes a pending video. */
    private Object fileUploader(Req r) throws IOException {
        if (r.files.containsKey("Filedata")) {
            if (r.uid == null) return m("success", "no", "err", "Please login to upload");
            if (r.files.get("Filedata").length == 0) return m("success", "no", "err", "Empty file");
            String name = store("v", r, "Filedata");
            t("uploads").add(m("file_name", name, "userid", r.uid, "original", r.fileNames.get("Filedata"), "used", "no",
                    "duration", mp4Duration(r.files.get("Filedata"))));
            return m("success", "yes", "file_name", name);
        }
        if (r.p("insertVideo").equals("yes")) {
            if (r.uid == null) return m("status", "failure", "err", "Please login to upload");
            Map<String, Object> up = find("uploads", "file_name", r.p("file_name"));
            if (up == null || !s(up, "userid").equals(r.uid) || !s(up, "used").equals("no"))
                return m("status", "failure", "err", "Unknown file");
            up.put("used", "yes");
            String id = nextId("videos");
            String cat = where("categories", c -> s(c, "type").equals("v")).stream().map(c -> s(c, "category_id")).findFirst().orElse("");
            t("videos").add(m("videoid", id, "videokey", token(), "title", or(r.p("title"), s(up, "original")), "description", "",
                    "tags", "", "category", cat, "userid", r.uid, "views", "0", "duration", s(up, "duration"),
                    "date_added", now(), "featured", "no", "broadcast", "public", "is_commentable", "yes", "status", "Pending",
                    "file_name", s(up, "file_name"), "file", base + "media/" + s(up, "file_name"), "thumb", base + "media/thumb_default.png"));
            return m("status", "success", "msg", "success", "videoid", id);
        }
        return m("success", "no", "err", "Nothing uploaded");
    }

    /** Seconds from the MP4 "mvhd" box; "1.0" when the file is not an MP4 this can read. */
    private static String mp4Duration(byte[] f) {
        int i = indexOf(f, "mvhd".getBytes(ISO_8859_1), 0);
        if (i < 0 || i + 32 > f.length) return "1.0";
        boolean v1 = f[i + 4] == 1;
        long scale = be(f, i + (v1 ? 24 : 16), 4), length = be(f, i + (v1 ? 28 : 20), v1 ? 8 : 4);
        return scale <= 0 ? "1.0" : String.format(Locale.ROOT, "%.1f", (double) length / scale);
    }

    private static long be(byte[] f, int at, int n) {
        long v = 0;
        for (int k = 0; k < n && at + k < f.length; k++) v = (v << 8) | (f[at + k] & 0xff);
        return v;
    }

    /** updateVideo/: the upload form's fields (getFields names) plus videoid; the video is then listed. */
    private Object updateVideo(Req r) {
        if (r.uid == null) return fail("Please login first");
        Map<String, Object> v = find("videos", "videoid", r.p("videoid"));
        if (v == null || !s(v, "userid").equals(r.uid)) return fail("Video does not exist");
        for (String k : List.of("title", "description", "tags", "country", "location", "datecreated"))
            if (!r.p(k).isEmpty()) v.put(k, r.p(k));
        String cat = or(r.p("category"), or(r.p("category[]"), r.p("category[0]")));
        if (category("v", cat) != null) v.put("category", cat);
        if (!r.p("broadcast").isEmpty()) v.put("broadcast", r.p("broadcast").equals("private") ? "private" : "public");
        if (!r.p("allow_comments").isEmpty()) v.put("is_commentable", r.p("allow_comments").equals("no") ? "no" : "yes");
        if (s(v, "status").equals("Pending")) v.put("status", "Successful");
        return ok("Video has been updated", videoJson(v, r));
    }

    /** uploadPhoto/: multipart photo_title, photo_description, photo_tags, collection_id, photo_file. */
    private Object uploadPhoto(Req r) throws IOException {
        if (r.uid == null) return fail("Please login to upload");
        if (!r.files.containsKey("photo_file") || r.files.get("photo_file").length == 0) return fail("Please choose a photo");
        String name = store("p", r, "photo_file");
        t("uploads").add(m("file_name", name, "userid", r.uid, "original", r.fileNames.get("photo_file"), "used", "yes"));
        String title = r.p("photo_title").equals("null") ? "" : r.p("photo_title");
        Map<String, Object> p = m("photo_id", nextId("photos"),
                "photo_title", or(title, r.fileNames.get("photo_file").replaceAll("\\.[^.]*$", "")), "photo_description", "",
                "photo_tags", "", "collection_id", "", "category", "", "userid", r.uid, "views", "0", "featured", "no",
                "date_added", now(), "file", base + "media/" + name);
        applyPhoto(p, r);
        t("photos").add(p);
        return ok(List.of(photoJson(p, r)));
    }

    private Object updatePhoto(Req r) {
        if (r.uid == null) return fail("Please login first");
        Map<String, Object> p = find("photos", "photo_id", r.p("photo_id"));
        if (p == null || !s(p, "userid").equals(r.uid)) return fail("Photo does not exist");
        applyPhoto(p, r);
        return ok("Photo has been updated", photoJson(p, r));
    }

    /** The app sends the text "null" for fields it has no value for. */
    private void applyPhoto(Map<String, Object> p, Req r) {
        for (String k : List.of("photo_title", "photo_description", "photo_tags"))
            if (!r.p(k).isEmpty() && !r.p(k).equals("null")) p.put(k, r.p(k));
        Map<String, Object> c = find("collections", "collection_id", r.p("collection_id"));
        if (c != null && s(c, "type").equals("photos") && (s(c, "userid").equals(r.uid) || s(c, "public_upload").equals("yes")))
            p.put("collection_id", s(c, "collection_id"));
    }
}
