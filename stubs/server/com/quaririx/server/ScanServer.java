package com.quaririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ID scan's remote services, on 127.0.0.1 at a port chosen at start, kept in memory:
 * the capture service's token (POST /token {username, password}: checks the account, issues a token),
 * the vendor's authorisation (POST /v1/authorize, ACAS: grants the services to a token it issued) and
 * passive liveness (POST /api/v1/liveness {image}: judges the face in the JPEG for a token it issued).
 * It answers for the vendor's hosts, whose names the capture libraries check, as their proxy (answerFor).
 */
public final class ScanServer {
    private static final class Account {
        final String password;
        final String subscription = UUID.randomUUID().toString();
        final boolean liveliness;

        Account(String password, boolean liveliness) {
            this.password = password;
            this.liveliness = liveliness;
        }
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private ScanServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            try {
                JsonObject body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/token")) {
                    token(exchange, body);
                } else if (path.endsWith("/v1/authorize")) {
                    authorize(exchange, body);
                } else if (path.equals("/api/v1/liveness")) {
                    liveness(exchange, body);
                } else {
                    reply(exchange, 404, new JsonObject());
                }
            } catch (RuntimeException e) {
                reply(exchange, 400, new JsonObject());
            }
        });
        http.start();
    }

    public static ScanServer start() throws IOException {
        return new ScanServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds an account; liveliness: its scans take a selfie for passive liveness. */
    public ScanServer account(String username, String password, boolean liveliness) {
        accounts.put(username, new Account(password, liveliness));
        return this;
    }

    /** The JVM's connections to these hosts go to this stand-in, as to an HTTP proxy; all others go direct. */
    public ScanServer answerFor(String... hosts) {
        Proxy self = new Proxy(Proxy.Type.HTTP, http.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(List.of(hosts).contains(uri.getHost()) ? self : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void token(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = accounts.get(body.get("username").getAsString());
        JsonObject reply = new JsonObject();
        if (account == null || !account.password.equals(body.get("password").getAsString())) {
            reply.addProperty("status", 1);
            reply.addProperty("message", "invalid credentials");
            reply(exchange, 401, reply);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        reply.addProperty("status", 0);
        reply.addProperty("token", token);
        reply.addProperty("subId", account.subscription);
        reply.addProperty("demo", false);
        reply.addProperty("liveliness", account.liveliness);
        reply(exchange, 200, reply);
    }

    private void authorize(HttpExchange exchange, JsonObject body) throws IOException {
        if (bearer(exchange) == null) {
            reply(exchange, 401, new JsonObject());
            return;
        }
        JsonObject reply = new JsonObject();
        if (body.get("q").getAsJsonArray().contains(gson.toJsonTree("mobile.norrilin.net/services"))) {
            reply.addProperty("mobile.norrilin.net/services", "ozone,chipExtract");
        }
        reply(exchange, 200, reply);
    }

    private void liveness(HttpExchange exchange, JsonObject body) throws IOException {
        if (bearer(exchange) == null) {
            reply(exchange, 401, new JsonObject());
            return;
        }
        BufferedImage face = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(body.get("image").getAsString())));
        JsonObject reply = new JsonObject();
        reply.addProperty("livenessAssessment", judge(face));
        reply(exchange, 200, reply);
    }

    /**
     * Live: a face fills the middle of the picture (skin tones over most of the central ellipse) and the picture has
     * the light and shade of a real scene; NotLive: anything else; PoorQuality: too small to tell.
     */
    private static String judge(BufferedImage image) {
        if (image == null || Math.min(image.getWidth(), image.getHeight()) < 120) {
            return "PoorQuality";
        }
        int w = image.getWidth(), h = image.getHeight();
        long inside = 0, skin = 0, n = 0;
        double sum = 0, squares = 0;
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                int rgb = image.getRGB(x, y), r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                double luminance = 0.299 * r + 0.587 * g + 0.114 * b;
                sum += luminance;
                squares += luminance * luminance;
                n++;
                double dx = (x - w / 2.0) / (w / 4.0), dy = (y - h / 2.0) / (h / 3.0);
                if (dx * dx + dy * dy <= 1) {
                    inside++;
                    if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) {
                        skin++;
                    }
                }
            }
        }
        double mean = sum / n, deviation = Math.sqrt(squares / n - mean * mean);
        return skin >= 0.5 * inside && deviation >= 12 ? "Live" : "NotLive";
    }

    private Account bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
    }

    private void reply(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
