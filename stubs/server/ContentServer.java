package com.example.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's content server (http://content.example/): a small HTTP file server on
 * 127.0.0.1 that serves the files of a folder by URL path, e.g. DATA_DIR/uploads/remote_gallery/
 * remote_gallery.json for /uploads/remote_gallery/remote_gallery.json. The app's URLs are fixed
 * and absolute, so it reaches this server as an HTTP proxy (system properties
 * http.proxyHost=127.0.0.1, http.proxyPort=PORT); request lines may therefore carry the full URL
 * (GET http://content.example/uploads/... HTTP/1.1) or a plain path, and only the path counts.
 * Unknown paths answer 404. No real content, no outside network.
 *
 * Run: java stubs/server/ContentServer.java PORT DATA_DIR   (PORT 0 picks a free port)
 * From a test: HttpServer s = ContentServer.start(0, dir); int port = s.getAddress().getPort();
 * ... s.stop(0);
 */
public class ContentServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Content server stand-in serving " + dataDir.getAbsolutePath()
                + " on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = any free port) over dataDir and returns it; its
     * port is getAddress().getPort(); stop it with stop(0).
     */
    public static HttpServer start(int port, File dataDir) throws IOException {
        final Path root = dataDir.getCanonicalFile().toPath();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        try {
            // getPath() is the same for "http://content.example/a/b.json" and "/a/b.json".
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path == null ? "" : path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                byte[] body = ("Not found: " + path + "\n").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                send(exchange, 404, body);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            send(exchange, 200, Files.readAllBytes(file));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
