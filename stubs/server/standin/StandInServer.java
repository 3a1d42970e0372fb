// Stand-in for the servers this app and its SDK talk to, none of which can be reached here: the
// data hosts cricapi.com, mapps.cricbuzz.com, synd.cricbuzz.com and i.cricketcb.com, and the
// analytics tracker (log2.tracker.example). One small JDK HTTP server; every answer is computed
// from the request and the files of its data folder (stubs/data, or the folder named by the
// system property standin.data). The app's http URLs reach it through the JVM's
// http.proxyHost/http.proxyPort (proxyJvm); the tracker's URLs are pointed at url(path).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request on one loopback port chosen at start, so url, proxyJvm and stop work only
 * after start has run. handle reads the body, inflating it first when it arrives gzip-encoded, and
 * passes host, path and text to route; a path under /intf/a/1/ goes to the tracker whatever the
 * host, and any other path is chosen by host. A byte array from route is sent as a PNG, null as a
 * 404 JSON error, any other object as its text, and any exception as a 500 whose body is the
 * quoted exception text. Tracker posts are appended to the three synchronized lists for the caller
 * to read afterwards. Data files are read again on each request, so editing them changes the next
 * answer.
 */
public class StandInServer {

    /** What the tracker received, each post parsed: registrations, log uploads, push tokens. */
    public final List<JSONObject> registrations = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> tokens = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final File data;
    private HttpServer server;

    public StandInServer(File dataFolder) {
        this.data = dataFolder;
    }

    public StandInServer() {
        this(new File(System.getProperty("standin.data", "stubs/data")));
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends the JVM's plain-http requests for other hosts through this server. */
    public void proxyJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static void unproxyJvm() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] answer;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            String text = new String(body, StandardCharsets.UTF_8);
            Object result = route(host, uri.getPath(), text);
            if (result instanceof byte[]) {
                type = "image/png";
                answer = (byte[]) result;
            } else if (result == null) {
                status = 404;
                answer = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The answer for one request: JSON, PNG bytes, or null for nothing found. */
    private Object route(String host, String path, String body) throws Exception {
        if (path.startsWith("/intf/a/1/")) {
            return tracker(path.substring("/intf/a/1/".length()), new JSONObject(body));
        }
        switch (host) {
            case "cricapi.com":
                return cricapi(path, new JSONObject(body));
            case "mapps.cricbuzz.com":
                String feed = path.replace("/cbzandroid/2.0/", "");
                if (feed.equals("sch_calendar.json")) return readJson("schedule.json");
                if (feed.equals("currentmatches.json")) return readJson("matches.json");
                if (feed.equals("news.json")) return readJson("news.json");
                return null;
            case "synd.cricbuzz.com":
                // /iphone/3.0/match/<datapath>scorecard.json
                String prefix = "/iphone/3.0/match/";
                if (!path.startsWith(prefix) || path.contains("..")) return null;
                return readJson("scorecards/" + path.substring(prefix.length()));
            case "i.cricketcb.com":
                return path.endsWith(".png") || path.endsWith(".jpg") ? picture() : null;
            default:
                return null;
        }
    }

    private Object cricapi(String path, JSONObject request) throws Exception {
        if (path.equals("/api/matchCalendar")) {
            return readJson("calendar.json");
        }
        JSONObject players = readJson("players.json");
        if (players == null) return null;
        JSONArray all = players.getJSONArray("players");
        if (path.equals("/api/playerFinder")) {
            String name = request.optString("name").toLowerCase();
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject player = all.getJSONObject(i);
                if (player.getString("name").toLowerCase().contains(name)) {
                    found.put(new JSONObject().put("pid", player.getString("pid")).put("name", player.getString("name")));
                }
            }
            return new JSONObject().put("data", found);
        }
        if (path.equals("/api/playerStats")) {
            String pid = request.optString("pid");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("pid").equals(pid)) {
                    return all.getJSONObject(i);
                }
            }
            return new JSONObject().put("pid", pid).put("error", "No player found");
        }
        return null;
    }

    private Object tracker(String call, JSONObject post) throws Exception {
        JSONObject answer = new JSONObject().put("success", true);
        switch (call) {
            case "new":
                registrations.add(post);
                return answer.put("userId", UUID.randomUUID().toString());
            case "log":
                uploads.add(post);
                JSONObject settings = readJson("tracker.json");
                JSONArray set = settings == null ? null : settings.optJSONArray("set");
                return set == null || set.length() == 0 ? answer : answer.put("set", set);
            case "fcmtoken":
                tokens.add(post);
                return answer;
            default:
                return null;
        }
    }

    private JSONObject readJson(String name) throws IOException, JSONException {
        File file = new File(data, name);
        if (!file.isFile()) return null;
        // "{year}" in a data file stands for the current year (the schedule is this season's)
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{year}", String.valueOf(java.time.Year.now())));
    }

    /** Flags and player photos: one small solid-colour square. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1A5E20));
        g.fillRect(0, 0, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
