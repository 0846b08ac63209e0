/*
 * Stand-in for the app's API server (NetURL.SERVER_URL, http://api.service.example:800) and for the
 * IP-location service TaskGetNetWork asks (http://api.map.baidu.com/location/ip). It answers from the
 * data files in stubs/server, keeps the devices, watch records and error logs it receives, serves the
 * files the channel lines, ads and updates point at, and prints each request. The two hosts reach it
 * through a JVM hosts file (stubs/server/hosts, given as -Djdk.net.hosts.file).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The merged data files: categories, channels (by category id), version, locations (ip to address), generate. */
    public final JSONObject data = new JSONObject();
    /** Every request received, as printed. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Watch records; logId n is entry n - 1. */
    public final List<JSONObject> watches = new CopyOnWriteArrayList<>();
    /** Uploaded crash logs. */
    public final List<String> errors = new CopyOnWriteArrayList<>();

    private final Map<String, String> devices = new ConcurrentHashMap<>(); // "mac|imei" -> uuid
    private final File files, made;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer api, location;

    /**
     * Later data files replace the top-level entries of earlier ones. Files are served from "files" beside the
     * first data file, then from the folder where the "generate" entries (path: size) are written as filler bytes.
     */
    public StubServer(int apiPort, int locationPort, String... dataFiles) throws IOException {
        for (String f : dataFiles) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(new File(f).toPath()), UTF_8)));
        }
        files = new File(new File(dataFiles[0]).getAbsoluteFile().getParentFile(), "files");
        made = new File(System.getProperty("java.io.tmpdir"), "tvgo-stub-files");
        JSONObject generate = data.getJSONObject("generate");
        for (String name : generate == null ? new ArrayList<String>() : generate.keySet()) {
            File f = new File(made, name);
            if (f.length() != generate.getIntValue(name)) {
                byte[] b = new byte[generate.getIntValue(name)];
                new Random(b.length).nextBytes(b);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), b);
            }
        }
        api = listen("api.service.example", apiPort, this::api);
        location = listen("api.map.baidu.com", locationPort, this::location);
    }

    /** Starts on the ports the app's URLs name: 800 for the API and files, 80 for the location service. */
    public static StubServer start(String... dataFiles) throws IOException {
        return new StubServer(800, 80, dataFiles);
    }

    public void stop() {
        api.stop(0);
        location.stop(0);
        pool.shutdownNow();
    }

    /** Listens on the address the hosts file gives the host name (a loopback one), so the same file points both ends. */
    private HttpServer listen(String host, int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", h -> {
            try {
                handler.handle(h);
            } catch (Exception e) {
                e.printStackTrace();
                h.sendResponseHeaders(500, -1);
            } finally {
                h.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private void api(HttpExchange h) throws IOException {
        String path = h.getRequestURI().getPath();
        JSONObject body = body(h);
        print(h, body);
        Object out;
        switch (path) {
            case "/system/auth": {
                // A device is known by its mac and imei; one of them must be given.
                String id = Objects.toString(body.get("mac"), "") + "|" + Objects.toString(body.get("imei"), "");
                if (id.equals("|")) {
                    reply(h, 1, "mac or imei required", null);
                    return;
                }
                JSONObject version = (JSONObject) data.getJSONObject("version").clone();
                version.put("uuid", devices.computeIfAbsent(id, k -> UUID.randomUUID().toString()));
                out = version;
                break;
            }
            case "/category/list":
                out = data.get("categories");
                break;
            case "/channel/list":
                out = data.getJSONObject("channels").getJSONArray(param(h, "categoryId"));
                out = out == null ? new JSONArray() : out;
                break;
            case "/log/watch":
                out = new JSONObject().fluentPut("logId", watch(body));
                break;
            case "/log/error":
                errors.add(body.getString("content"));
                out = null;
                break;
            default:
                if (path.startsWith("/files/")) {
                    file(h, path.substring(7));
                } else {
                    send(h, 404, new byte[0], null);
                }
                return;
        }
        reply(h, 0, "ok", out);
    }

    /** logId -1 (or one never given) opens a record, any other updates that one; gives the record's logId. */
    private synchronized int watch(JSONObject report) {
        int logId = report.getIntValue("logId");
        if (logId < 1 || logId > watches.size()) {
            watches.add(report);
            return watches.size();
        }
        watches.set(logId - 1, report);
        return logId;
    }

    /** The location service: the caller's IP looked up in the data's table, without address when not there. */
    private void location(HttpExchange h) throws IOException {
        print(h, null);
        if (!h.getRequestURI().getPath().equals("/location/ip")) {
            send(h, 404, new byte[0], null);
            return;
        }
        String ip = h.getRemoteAddress().getAddress().getHostAddress();
        JSONObject out = new JSONObject().fluentPut("address", data.getJSONObject("locations").getString(ip));
        send(h, 200, out.toJSONString().getBytes(UTF_8), "application/json;charset=utf-8");
    }

    /**
     * A file, with Last-Modified and Range (206 and Content-Range). Files under live/ are live streams: their
     * bytes again every second, with no length, until the player closes the connection or the server stops.
     */
    private void file(HttpExchange h, String name) throws IOException {
        File f = new File(files, name);
        if (!f.isFile()) {
            f = new File(made, name);
        }
        if (name.contains("..") || !f.isFile()) {
            send(h, 404, new byte[0], null);
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        if (name.startsWith("live/")) {
            h.getResponseHeaders().set("Content-Type", "video/mp2t");
            h.sendResponseHeaders(200, 0);
            try (OutputStream out = h.getResponseBody()) {
                while (true) {
                    out.write(b);
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
        h.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(f.lastModified()).atZone(ZoneOffset.UTC)));
        h.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = b.length - 1, code = 200;
        Matcher m = RANGE.matcher(Objects.toString(h.getRequestHeaders().getFirst("Range"), ""));
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                h.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(h, 416, new byte[0], null);
                return;
            }
            h.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            code = 206;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(h, code, Arrays.copyOfRange(b, from, to + 1), type == null ? "application/octet-stream" : type);
    }

    /** A POST's JSON body, gunzipped when Content-Encoding says gzip; null for other methods. */
    private static JSONObject body(HttpExchange h) throws IOException {
        if (!h.getRequestMethod().equals("POST")) {
            return null;
        }
        InputStream in = h.getRequestBody();
        if ("gzip".equalsIgnoreCase(h.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JSONObject body = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        return body == null ? new JSONObject() : body;
    }

    private static String param(HttpExchange h, String key) {
        String query = h.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(key + "=")) {
                return URLDecoder.decode(kv.substring(key.length() + 1), UTF_8);
            }
        }
        return null;
    }

    private void print(HttpExchange h, JSONObject body) {
        String line = h.getRequestMethod() + " " + h.getRequestURI() + (body == null ? "" : " " + body);
        requests.add(line);
        System.out.println("[server] " + line);
    }

    /** The envelope DataLoader parses into ResponseData. */
    private static void reply(HttpExchange h, int status, String message, Object data) throws IOException {
        JSONObject out = new JSONObject().fluentPut("status", status).fluentPut("message", message).fluentPut("data", data);
        send(h, 200, out.toJSONString().getBytes(UTF_8), "application/json;charset=utf-8");
    }

    private static void send(HttpExchange h, int code, byte[] b, String type) throws IOException {
        if (type != null) {
            h.getResponseHeaders().set("Content-Type", type);
        }
        h.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            h.getResponseBody().write(b);
        }
    }
}
