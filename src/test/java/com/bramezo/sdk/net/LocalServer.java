/*
 * Serves HTTP on a loopback port that the first url() call starts, so tests get replies they
 * control. Each request is logged in hits. /file streams the fixed 20000-byte FILE, pauses half
 * way until gate opens, and answers a "bytes=N-" Range with 206. Other paths echo the request
 * body, gunzipped if needed, in a JSON "data" string with the Content-Encoding and ClientId
 * headers. Tests steer replies through the static gate and lastModified fields.
 */
package com.bramezo.sdk.net;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;

/**
 * Replies the stand-in server lacks: /echo, /slow (after 1.5 s) and /file (stalls half way while gate is shut; with
 * ?chunked, no length).
 */
public final class LocalServer {
    /**
     * Each entry is the request URI plus a space and the Range value if one was sent, e.g. "/file
     * bytes=10000-"; handler threads add while test threads read.
     */
    public static final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Filled once at server start from a Random seeded 1, so downloads can be compared byte for
     * byte in every run.
     */
    public static final byte[] FILE = new byte[20000];
    public static volatile String lastModified = "Mon, 01 Jan 2024 00:00:00 GMT";
    /**
     * A count of zero lets /file run straight through; a test swaps in a latch of 1 to hold the
     * reply at 10000 bytes.
     */
    public static volatile CountDownLatch gate = new CountDownLatch(0);
    private static HttpServer server;

    /**
     * synchronized so only one server starts; port 0 lets the OS pick a free port, read back from
     * getAddress.
     */
    public static synchronized String url(String path) throws IOException {
        if (server == null) {
            new Random(1).nextBytes(FILE);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", h -> {
                try {
                    handle(h);
                } catch (Exception e) {
                    // Any exception from handle becomes a 500 with no body (length -1).
                    h.sendResponseHeaders(500, -1);
                }
                h.close();
            });
            // A cached pool keeps a sleeping /slow or a /file waiting on the gate from blocking
            // other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void handle(HttpExchange h) throws Exception {
        Headers in = h.getRequestHeaders();
        String path = h.getRequestURI().getPath(), range = in.getFirst("Range"), gzip = in.getFirst("Content-Encoding");
        hits.add(h.getRequestURI() + (range == null ? "" : " " + range));
        OutputStream os = h.getResponseBody();
        if (path.equals("/file")) {
            // Keeps only the digits of the header, so the open-ended "bytes=10000-" the tests send
            // gives 10000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            h.getResponseHeaders().set("Last-Modified", lastModified);
            // For from = 10000 the reply is 206 with length 10000. Any query, such as ?chunked,
            // makes the length 0, which HttpServer sends chunked with no Content-Length.
            if (from > 0) h.getResponseHeaders().set("Content-Range", "bytes " + from + "-19999/20000");
            // "/file?chunked" gives no length
            h.sendResponseHeaders(from > 0 ? 206 : 200, h.getRequestURI().getQuery() != null ? 0 : FILE.length - from);
            // Only a full request is split: 10000 bytes are flushed so the client sees progress,
            // and from becomes 10000 so the final write sends the rest.
            if (from == 0) {
                os.write(FILE, 0, from = FILE.length / 2);
                os.flush();
                // The wait's result is ignored, so after 5 s the rest goes out even with the gate
                // still shut.
                gate.await(5, TimeUnit.SECONDS);
            }
            os.write(FILE, from, FILE.length - from);
            return;
        }
        if (path.equals("/slow")) Thread.sleep(1500);
        byte[] b = h.getRequestBody().readAllBytes();
        // An empty body is not gunzipped, as there is nothing to decode.
        if (b.length > 0 && "gzip".equals(gzip)) b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
        // Missing headers print as "null": a plain form body "a=b" gives {"data":"null null a=b"}.
        b = new JSONObject().fluentPut("data", gzip + " " + in.getFirst("ClientId") + " " + new String(b, "UTF-8"))
                .toJSONString().getBytes("UTF-8");
        h.sendResponseHeaders(200, b.length);
        os.write(b);
    }
}
