package com.dradavex.metrics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Replacement for the game's metrics endpoint, on this machine: an HTTP server on 127.0.0.1 at a
 * port chosen at start (JDK com.sun.net.httpserver). It keeps the body of every POST to /events,
 * in the order received, and answers 204. It stops by itself after its lifetime, or at stop().
 * BBBMetrics reaches it when the system property dradavex.metrics.url is set to url().
 */
public class MetricsServer {
    private final HttpServer server;
    private final List<String> received = new ArrayList<String>();
    private final Timer lifetime = new Timer("MetricsServer lifetime", true);

    public MetricsServer(long lifetimeMillis) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                synchronized (received) {
                    received.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
                    received.notifyAll();
                }
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        lifetime.schedule(new TimerTask() {
            public void run() {
                stop();
            }
        }, lifetimeMillis);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** Waits at most timeoutMillis for count bodies, and returns those received by then. */
    public List<String> awaitReceived(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            for (long left = timeoutMillis; received.size() < count && left > 0; left = end - System.currentTimeMillis()) {
                received.wait(left);
            }
            return new ArrayList<String>(received);
        }
    }

    public void stop() {
        lifetime.cancel();
        server.stop(0);
    }
}
