/*
 * A test HTTP server on a loopback address, started by the first call to url and shared by all net
 * tests. serve counts each request by path and query in hits, then answers by path. lastRange
 * keeps the Range header of the latest /file request, so a test can check what a resumed download
 * asked for.
 */
package com.drasatro.fucktor.net;

import com.solnelor.BinaryMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loopback HTTP server for the net tests: fixed replies by path, a file that honours Range,
 * the same file sent slowly, echo of method and body, 404 for anything else; counts requests per
 * path and query.
 */
final class Loopback {

    /**
     * Byte i is i * 7 cut to a byte, so every range of the file has a known content.
     */
    static final byte[] FILE = new byte[20000];
    static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Written on the server's thread and read by the test thread, hence volatile.
     */
    static volatile String lastRange;
    private static HttpServer server;

    static {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i * 7);
        }
    }

    private Loopback() { }

    /**
     * Synchronized so two calls at once cannot start two servers. Port 0 lets the system pick a
     * free port, which the returned URL carries.
     */
    static synchronized String url(String pathAndQuery) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.8", 0), 0);
            server.createContext("/", Loopback::serve);
            server.start();
        }
        return "http://127.0.0.8:" + server.getAddress().getPort() + pathAndQuery;
    }

    static int hits(String pathAndQuery) {
        AtomicInteger n = hits.get(pathAndQuery);
        return n == null ? 0 : n.get();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Keyed by the URI with its query, so "/text?false" and "/text?true" are counted apart.
        hits.computeIfAbsent(ex.getRequestURI().toString(), k -> new AtomicInteger()).incrementAndGet();
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.equals("/slow")) {
            // FILE in two halves, 1.2 s apart
            ex.sendResponseHeaders(200, FILE.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(FILE, 0, 10000);
                os.flush();
                Thread.sleep(1200);
                os.write(FILE, 10000, FILE.length - 10000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return;
        }
        int code = 200;
        byte[] out;
        switch (path) {
            case "/bin":
                out = new BinaryMap().put((byte) 5, (byte) 1).put((byte) 61, "ok").toByteArray();
                break;
            case "/json":
                out = "{\"a\":[1,2]}".getBytes(StandardCharsets.UTF_8);
                break;
            case "/text":
                out = "a\nb".getBytes(StandardCharsets.UTF_8);
                break;
            case "/echo":
                out = (ex.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                break;
            case "/file":
                lastRange = ex.getRequestHeaders().getFirst("Range");
                // Non-digits are stripped from the header, e.g. "bytes=5000-" gives 5000, which is
                // answered with 206 and the last 15000 bytes. No header gives 200 and the whole
                // file.
                int from = lastRange == null ? 0 : Integer.parseInt(lastRange.replaceAll("\\D", ""));
                code = from == 0 ? 200 : 206;
                out = Arrays.copyOfRange(FILE, from, FILE.length);
                break;
            default:
                code = 404;
                out = "gone".getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
