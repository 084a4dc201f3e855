package com.zalvono.license.network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A license server started by a test on a free localhost port: it answers every request with one status and body,
 * and keeps the queries it received.
 */
public class TestLicenseServer implements AutoCloseable {
    /**
     * The handler thread adds to this list while the test reads it, hence a concurrent list.
     */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public TestLicenseServer(int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, bound to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // -1 sends no body, whereas a length of 0 would ask for chunked encoding.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        // The context is the root, so any path reaches the handler.
        return "http://localhost:" + server.getAddress().getPort() + "/license";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
