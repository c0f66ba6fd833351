/*
 * Stands in for the app's API server (Config.API_SERVER_URL, a placeholder host that can't be had):
 * the endpoints of data/remote/MovieApiService.kt plus the update check at Config.UPDATE_URL, on
 * the JDK's built-in HTTP server. Hit movies, website groups, resources, seed hot words and the
 * newest app version come from data.json beside this class (read from the class path); the newest
 * version's package, at the path data.json gives, is a small placeholder file; uploaded
 * resources and searched keywords are kept in memory for the life of the server.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class ApiServer {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final int HOT_WORD_COUNT = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final Data data;
    private final String startDate = now();
    /** Keyword (case-insensitive, first spelling kept) -> times searched and first search date. */
    private final Map<String, Searched> searched = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("apiserver/data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor: exchanges run one at a time on the server's thread, so the state needs no locks.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL with the trailing slash Retrofit needs, e.g. http://127.0.0.1:3000/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("API server at " + apiServer.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        String[] seg = path.split("/", -1);
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals(data.app.url)) {
            send(exchange, 200, "application/vnd.android.package-archive",
                    ("placeholder package of version " + data.app.version).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object result;
        try {
            result = route(method, path, seg, exchange);
        } catch (JsonParseException | IllegalArgumentException e) {
            send(exchange, 400, new Envelope(400, "bad request: " + e.getMessage(), ""));
            return;
        }
        if (result == null) {
            send(exchange, 404, new Envelope(404, "not found", ""));
        } else {
            send(exchange, 200, new Envelope(200, "ok", result));
        }
    }

    /** Returns the envelope's data, or null when no endpoint has this method and path. */
    private Object route(String method, String p, String[] seg, HttpExchange exchange) throws IOException {
        if (method.equals("POST")) {
            return p.equals("resource/upload") ? upload(exchange) : null;
        }
        if (!method.equals("GET")) {
            return null;
        }
        if (p.equals("v1/hitmovies")) {
            return data.movies;
        } else if (p.equals("v1/website")) {
            return data.websites;
        } else if (p.equals("v1/search/hot")) {
            return hotWords();
        } else if (p.equals("v1/search/alltips")) {
            return allTips();
        } else if (p.equals("appupdate/check/magnettv")) {
            return updateCheck(query(exchange, "version"));
        } else if (seg.length == 4 && p.startsWith("v1/search/command/")) {
            return suggestions(decode(seg[3]));
        } else if (seg.length == 6 && p.startsWith("v1/search/word/")
                && seg[4].matches("-?\\d+") && seg[5].matches("-?\\d+")) {
            return search(decode(seg[3]), Integer.parseInt(seg[4]), Integer.parseInt(seg[5]));
        }
        return null;
    }

    private ResourceResult search(String keyword, int page, int limit) {
        if (page < 0 || limit < 1) {
            throw new IllegalArgumentException("page must be >= 0 and limit >= 1");
        }
        String word = keyword.trim();
        if (!word.isEmpty()) {
            Searched s = searched.get(word);
            if (s == null) {
                s = new Searched(now());
                searched.put(word, s);
            }
            s.count++;
        }
        List<StoredResource> found = new ArrayList<>();
        for (StoredResource r : data.resources) {
            if (contains(r.name, word)) {
                found.add(r);
            }
        }
        // Newest first; the date strings sort like the dates.
        found.sort((a, b) -> b.createDate.compareTo(a.createDate));
        ResourceResult result = new ResourceResult();
        result.currentPage = page;
        result.limit = limit;
        result.count = found.size();
        result.totalPage = (found.size() + limit - 1) / limit;
        long from = (long) page * limit;
        result.result = from >= found.size() ? new ArrayList<>()
                : found.subList((int) from, (int) Math.min(from + limit, found.size()));
        return result;
    }

    private List<HitWord> hotWords() {
        List<Map.Entry<String, Searched>> entries = new ArrayList<>(searched.entrySet());
        entries.sort((a, b) -> b.getValue().count - a.getValue().count);
        List<HitWord> words = new ArrayList<>();
        for (Map.Entry<String, Searched> e : entries.subList(0, Math.min(HOT_WORD_COUNT, entries.size()))) {
            words.add(new HitWord(e.getKey()));
        }
        if (words.isEmpty()) {
            for (String seed : data.hotWords) {
                words.add(new HitWord(seed));
            }
        }
        return words;
    }

    /** Keywords (seeds and searched) and resource names that hold the text, case-insensitive. */
    private List<Tip> suggestions(String text) {
        List<Tip> matching = new ArrayList<>();
        for (Tip tip : allTips()) {
            if (contains(tip.title, text.trim())) {
                matching.add(tip);
            }
        }
        return matching;
    }

    /** Titles unique regardless of case: seed hot words, stored resource names and searched keywords. */
    private List<Tip> allTips() {
        Map<String, String> tips = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String seed : data.hotWords) {
            tips.putIfAbsent(seed, startDate);
        }
        for (StoredResource r : data.resources) {
            tips.putIfAbsent(r.name, r.createDate);
        }
        for (Map.Entry<String, Searched> e : searched.entrySet()) {
            tips.putIfAbsent(e.getKey(), e.getValue().firstDate);
        }
        List<Tip> list = new ArrayList<>();
        for (Map.Entry<String, String> e : tips.entrySet()) {
            list.add(new Tip(e.getKey(), e.getValue()));
        }
        return list;
    }

    private String upload(HttpExchange exchange) throws IOException {
        Upload up;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            up = gson.fromJson(reader, Upload.class);
        }
        if (up == null || up.url == null || up.url.isEmpty()) {
            throw new IllegalArgumentException("url is missing");
        }
        StoredResource r = new StoredResource();
        r.url = up.url;
        r.files = up.files != null ? up.files : new ArrayList<>();
        r.name = up.name != null ? up.name : !r.files.isEmpty() && r.files.get(0).name != null ? r.files.get(0).name : up.url;
        long size = 0;
        for (FileEntry f : r.files) {
            size += f.size != null ? f.size : 0;
        }
        r.size = up.size != null ? up.size : size;
        r.urlType = up.url.toLowerCase(Locale.ROOT).startsWith("magnet:") ? "magnet" : "http";
        r.createDate = now();
        // A task posts its resource each time it starts: the newest post replaces the old entry.
        data.resources.removeIf(old -> old.url.equals(r.url));
        data.resources.add(r);
        return "ok";
    }

    private Update updateCheck(String version) {
        Update update = new Update();
        update.update = compareVersions(data.app.version, version == null ? "" : version) > 0;
        update.version = data.app.version;
        update.notes = data.app.notes;
        update.url = url() + data.app.url;
        return update;
    }

    /** Compares dotted numbers part by part ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(number(pa, i), number(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        return i < parts.length && parts[i].trim().matches("\\d{1,18}") ? Long.parseLong(parts[i].trim()) : 0;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** Decodes one %-encoded path segment; '+' stays a plus there. */
    private static String decode(String segment) throws UnsupportedEncodingException {
        return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
    }

    private static String query(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void send(HttpExchange exchange, int code, Envelope envelope) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The whole of data.json; movies and website groups are sent as they are. */
    private static class Data {
        JsonArray movies;
        JsonArray websites;
        List<StoredResource> resources;
        List<String> hotWords;
        AppVersion app;
    }

    private static class AppVersion {
        String version;
        String notes;
        /** The package's path on this server. */
        String url;
    }

    /** A stored resource; sent as a search result (name, size, url, urlType, createDate, files). */
    private static class StoredResource {
        String name;
        long size;
        String url;
        String urlType;
        String createDate;
        List<FileEntry> files;
    }

    private static class FileEntry {
        String name;
        Long size;
    }

    /** The body of POST resource/upload. */
    private static class Upload {
        String name;
        String url;
        Long size;
        List<FileEntry> files;
    }

    private static class Searched {
        int count;
        final String firstDate;

        Searched(String firstDate) {
            this.firstDate = firstDate;
        }
    }

    private static class Envelope {
        final int status;
        final String message;
        final Object data;

        Envelope(int status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }
    }

    private static class ResourceResult {
        int currentPage;
        int limit;
        int totalPage;
        int count;
        List<StoredResource> result;
    }

    private static class HitWord {
        final String name;

        HitWord(String name) {
            this.name = name;
        }
    }

    /** A search tip or suggested keyword: {"title", "createDate"}. */
    private static class Tip {
        final String title;
        final String createDate;

        Tip(String title, String createDate) {
            this.title = title;
            this.createDate = createDate;
        }
    }

    private static class Update {
        boolean update;
        String version;
        String notes;
        String url;
    }
}
