// Stub of the station panel server (not available here): a small in-process HTTP server that
// answers the app's api.php lists, station images, the station redirect page and a short MP3
// audio stream with optional ICY (SHOUTcast) metadata, all from an invented data set
// (classpath resource "/stub-data.json").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {
    private static final int META_INT = 8000;

    private final HttpServer server;
    // Streams are answered like an ICY server, with plain lowercase headers, which HttpServer
    // can't send: it capitalises header names, and the player looks for "icy-metaint" as written.
    private final ServerSocket streams;
    private final ExecutorService executor;
    private final JsonObject data;
    // Lookup tables by id, in data-file order.
    private final Map<String, JsonObject> countries, states, cities, genres, stations;

    private StubServer(String dataJson) throws IOException {
        data = JsonParser.parseString(dataJson).getAsJsonObject();
        countries = index("countries");
        states = index("states");
        cities = index("cities");
        genres = index("genres");
        stations = index("stations");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        streams = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::acceptStreams);
    }

    public static StubServer start() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /stub-data.json not found");
            return start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static StubServer start(String dataJson) {
        try {
            return new StubServer(dataJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            streams.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    // ---- data helpers ----

    private Map<String, JsonObject> index(String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        JsonElement arr = data.get(key);
        if (arr != null && arr.isJsonArray()) {
            for (JsonElement e : arr.getAsJsonArray()) map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject cityOf(JsonObject station) { return cities.get(str(station, "cidade_id")); }
    private JsonObject stateOf(JsonObject station) { return states.get(str(cityOf(station), "estado_id")); }
    private JsonObject countryOf(JsonObject station) { return countries.get(str(stateOf(station), "pais_id")); }

    private long count(Predicate<JsonObject> p) {
        return stations.values().stream().filter(p).count();
    }

    private JsonObject stationJson(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("radio_id", str(s, "id"));
        o.addProperty("radio_name", str(s, "name"));
        o.addProperty("radio_image", str(s, "image"));
        o.addProperty("radio_url", "http://127.0.0.1:" + streams.getLocalPort() + "/stream/" + str(s, "id"));
        o.addProperty("category_name", str(genres.get(str(s, "genre_id")), "name"));
        o.addProperty("estado_name", str(stateOf(s), "name"));
        o.addProperty("cidade_name", str(cityOf(s), "name"));
        o.addProperty("uf", str(stateOf(s), "uf"));
        o.addProperty("pais_name", str(countryOf(s), "name"));
        return o;
    }

    private JsonArray stationList(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : stations.values()) if (filter.test(s)) list.add(s);
        if (order != null) list.sort(order);
        JsonArray arr = new JsonArray();
        for (JsonObject s : list) arr.add(stationJson(s));
        return arr;
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- API ----

    /** Answers one api.php query, or null for an unknown list. */
    private JsonElement api(String rawQuery) {
        String first = rawQuery == null ? "" : rawQuery.split("&", 2)[0];
        int eq = first.indexOf('=');
        String name = eq < 0 ? first : first.substring(0, eq);
        String arg = eq < 0 ? "" : URLDecoder.decode(first.substring(eq + 1), StandardCharsets.UTF_8);
        switch (name) {
            case "get_package_name": {
                String pkg = str(data, "package_name");
                JsonObject o = new JsonObject();
                o.addProperty("package_name", pkg.isEmpty() || pkg.equals("in.radios") ? "com.example.registered" : pkg);
                return o;
            }
            case "get_recent_radio":
                return stationList(s -> true, Comparator.comparingLong((JsonObject s) -> num(s, "id")).reversed());
            case "get_ouvidas_radio":
                return stationList(s -> true, Comparator.comparingLong((JsonObject s) -> num(s, "views")).reversed());
            case "get_perto_radio": {
                String here = str(cities.get(str(data, "here_cidade_id")), "estado_id");
                return stationList(s -> !here.isEmpty() && here.equals(str(cityOf(s), "estado_id")), null);
            }
            case "get_pais": {
                JsonArray arr = new JsonArray();
                for (JsonObject c : countries.values()) {
                    String id = str(c, "id");
                    arr.add(item("pid", id, "pais_name", str(c, "name"), "pais_image", str(c, "image"),
                            "radio_count", String.valueOf(count(s -> id.equals(str(countryOf(s), "id"))))));
                }
                return arr;
            }
            case "estado_by_pais_id": {
                JsonArray arr = new JsonArray();
                for (JsonObject e : states.values()) {
                    if (!arg.equals(str(e, "pais_id"))) continue;
                    String id = str(e, "id");
                    arr.add(item("eid", id, "estado_name", str(e, "name"), "estado_image", str(e, "image"),
                            "radio_count", String.valueOf(count(s -> id.equals(str(stateOf(s), "id"))))));
                }
                return arr;
            }
            case "cidade_by_estado_id": {
                JsonArray arr = new JsonArray();
                for (JsonObject m : cities.values()) {
                    if (!arg.equals(str(m, "estado_id"))) continue;
                    String id = str(m, "id");
                    arr.add(item("mid", id, "cidade_name", str(m, "name"),
                            "radio_count", String.valueOf(count(s -> id.equals(str(s, "cidade_id"))))));
                }
                return arr;
            }
            case "get_category": {
                JsonArray arr = new JsonArray();
                for (JsonObject g : genres.values()) {
                    String id = str(g, "id");
                    arr.add(item("cid", id, "category_name", str(g, "name"), "category_image", str(g, "image"),
                            "radio_count", String.valueOf(count(s -> id.equals(str(s, "genre_id"))))));
                }
                return arr;
            }
            case "radio_by_category_id":
                return stationList(s -> arg.equals(str(s, "genre_id")), null);
            case "search_radio": {
                String q = arg.trim().toLowerCase(Locale.ROOT);
                return stationList(s -> !q.isEmpty() && str(s, "name").toLowerCase(Locale.ROOT).contains(q), null);
            }
            default:
                return null;
        }
    }

    private static JsonObject item(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/admin/services/api.php")) {
                JsonElement body = api(ex.getRequestURI().getRawQuery());
                if (body == null) {
                    notFound(ex);
                } else {
                    ex.getResponseHeaders().set("Cache-Control", "no-cache");
                    send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/admin/upload/") && path.length() > "/admin/upload/".length()) {
                send(ex, 200, "image/png", png(path));
            } else if (path.equals("/redirect_page.php")) {
                JsonObject s = stations.get(queryParam(ex.getRequestURI().getRawQuery(), "id"));
                if (s == null) {
                    notFound(ex);
                } else {
                    String name = html(str(s, "name"));
                    String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                            + "</title></head><body><h1>" + name + "</h1><p>" + html(str(stateOf(s), "name"))
                            + " - " + html(str(cityOf(s), "name")) + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) return null;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(key)) {
                return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 64x64 PNG of one solid colour derived from the path's hash. */
    private static byte[] png(String path) throws IOException {
        int size = 64;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        img.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- audio stream ----

    private void acceptStreams() {
        while (!streams.isClosed()) {
            try {
                Socket socket = streams.accept();
                executor.execute(() -> stream(socket));
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    /** GET /stream/<id>: an MP3 stream, with a metadata block every META_INT bytes when asked for (Icy-MetaData: 1). */
    private void stream(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                icy |= line.toLowerCase(Locale.ROOT).replace(" ", "").equals("icy-metadata:1");
            }
            JsonObject station = request[1].startsWith("/stream/") ? stations.get(request[1].substring("/stream/".length())) : null;
            if (station == null) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String headers = "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\ncache-control: no-cache\r\n"
                    + (icy ? "icy-metaint: " + META_INT + "\r\nicy-name: " + str(station, "name") + "\r\n" : "") + "\r\n";
            out.write(headers.getBytes(StandardCharsets.UTF_8));
            // A minute: long enough to fill the player's start buffer and keep playing a while.
            byte[] mp3 = mp3(60);
            if (!icy) {
                out.write(mp3);
                return;
            }
            byte[] meta = metadataBlock("StreamTitle='" + str(station, "song") + "';");
            for (int pos = 0; pos < mp3.length; pos += META_INT) {
                int len = Math.min(META_INT, mp3.length - pos);
                out.write(mp3, pos, len);
                if (len == META_INT) out.write(meta);
            }
        } catch (IOException e) {
            // The player closed the stream.
        }
    }

    /** One ICY metadata block: a length byte L, then L*16 bytes of text padded with zeros. */
    static byte[] metadataBlock(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (t.length + 15) / 16);
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(t, 0, out, 1, Math.min(t.length, blocks * 16));
        return out;
    }

    /**
     * Seconds of silent MP3: MPEG-1 Layer III frames, 32 kbit/s, 32 kHz, mono (144 bytes, 36 ms
     * each), whose header is followed by zeros, which decode to silence.
     */
    static byte[] mp3(int seconds) {
        int frames = seconds * 32000 / 1152;
        byte[] b = new byte[frames * 144];
        for (int i = 0; i < b.length; i += 144) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x18;
            b[i + 3] = (byte) 0xC0;
        }
        return b;
    }
}
