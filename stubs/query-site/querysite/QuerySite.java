/*
 * Stand-in for the land-office query site (the project's own server, which can't be had here).
 * It listens on this machine at the address and port of the query_SiteURL setting and serves only
 * what the app calls: the font check and the font (EUDC.TTF beside this file, a copy of DejaVu
 * Sans), the alive check, and the push registration of devices, which it keeps.
 */
package querysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class QuerySite {

    public static final File FONT = new File("stubs/query-site/EUDC.TTF");

    /** Registered devices: regId to LIDN. */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    public final AtomicInteger fontDownloads = new AtomicInteger();
    /** While set, the alive check, registration and unregistration are refused with 503. */
    public volatile boolean refusing;

    private final HttpServer server;

    public QuerySite(String siteUrl) throws IOException {
        URI uri = URI.create(siteUrl);
        String base = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(base + "/fonts/checkModify.jsp", exchange -> answer(exchange, 200,
                ("fontCheck\nlastModified:" + FONT.lastModified() + "\n").getBytes(StandardCharsets.UTF_8)));
        server.createContext(base + "/fonts/EUDC.TTF", exchange -> {
            fontDownloads.incrementAndGet();
            answer(exchange, 200, Files.readAllBytes(FONT.toPath()));
        });
        server.createContext(base + "/checkServerAlive.txt", exchange ->
                answer(exchange, refusing ? 503 : 200, "alive".getBytes(StandardCharsets.UTF_8)));
        server.createContext(base + "/register", exchange -> {
            Map<String, String> form = readForm(exchange);
            boolean ok = form.containsKey("regId") && form.containsKey("LIDN");
            if (ok) devices.put(form.get("regId"), form.get("LIDN"));
            answer(exchange, ok ? 200 : 400, new byte[0]);
        });
        server.createContext(base + "/unregister", exchange -> {
            Map<String, String> form = readForm(exchange);
            boolean ok = form.get("regId") != null && devices.remove(form.get("regId")) != null;
            answer(exchange, ok ? 200 : 404, new byte[0]);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads a POSTed form; anything but a POST, or a refused one, gets an error status. */
    private Map<String, String> readForm(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || refusing) {
            answer(exchange, refusing ? 503 : 405, new byte[0]);
            throw new IOException("refused");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        in.transferTo(body);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
