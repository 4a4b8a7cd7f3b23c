package com.dradavex.newsflashserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NewsFlash server, which cannot be had here: a small HTTP server on 127.0.0.1
 * (port chosen at start) serving from a data folder:
 * GET /init - init.json with the server's clock added as "server_time_ms";
 * GET /ads?placement=P - placements/P.json, the placement's ad array (404 when there is none);
 * POST /ads - a report (form fields), recorded in reports;
 * GET /assets/PATH - the file assets/PATH.
 * Every request is recorded in requests. Point NewsFlashConstants at it: baseURL = url + "/ads",
 * initURL = url + "/init", assetURL = url + "/assets/". It stops by itself after its lifetime.
 */
public class NewsFlashServer {
    private final File data;
    private HttpServer server = null;
    private Timer lifetime = null;

    /** Each request as "METHOD /path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Each report posted to /ads, as its fields. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public NewsFlashServer(File data) {
        this.data = data;
    }

    /**
     * Starts serving and returns the server's URL, for example "http://127.0.0.1:40123".
     */
    public String start(long lifetimeMs) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/init", this::init);
        server.createContext("/ads", this::ads);
        server.createContext("/assets/", this::asset);
        server.start();
        lifetime = new Timer("newsflash-server", true);
        lifetime.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, lifetimeMs);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            lifetime.cancel();
        }
    }

    private void init(HttpExchange exchange) throws IOException {
        record(exchange);
        File file = new File(data, "init.json");
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try {
            JSONObject init = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            init.put("server_time_ms", System.currentTimeMillis());
            send(exchange, 200, init.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void ads(HttpExchange exchange) throws IOException {
        record(exchange);
        if (exchange.getRequestMethod().equals("POST")) {
            reports.add(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String placement = fields(exchange.getRequestURI().getRawQuery()).get("placement");
        File file = new File(data, "placements/" + placement + ".json");
        if (placement == null || !placement.matches("[\\w-]+") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void asset(HttpExchange exchange) throws IOException {
        record(exchange);
        String path = exchange.getRequestURI().getPath().substring("/assets/".length());
        File file = new File(data, "assets/" + path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void record(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
    }

    /**
     * The fields of a query string or form body; the first of repeated names counts.
     */
    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !fields.containsKey(pair.substring(0, eq))) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
