/* Stand-in for the app's web server (https://openapi.example and the other hosts the code names): a local
 * HTTP server on the loopback, answering the routes of each module (FrameworksRoutes, AccountRoutes,
 * TutorialRoutes, CommunityRoutes, ShareRoutes, AppRoutes, EditorRoutes) from an in-memory store, plus the
 * files they hand out (file()), with the {"code", "message", "data"} envelope the app reads.
 * start() sets the system property app.server.url, which makes the app's network layer send every request
 * here. Encrypted requests (header X-KEY) are read and answered as the app's encrypt interceptor expects:
 * the server's RSA public key at /app/encrypt/ackPKey, bodies and reply data in AES with the client's key. */
package com.melsatra.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WebServer {

    public static final String SERVER_PROPERTY = "app.server.url";

    /** A route's work: returns the reply's data (null = empty object) or throws a Refusal. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refused request: answered with HTTP 200 and {"code": code, "message": message, "data": data}. */
    public static class Refusal extends Exception {
        final int code;
        final Object data;

        public Refusal(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its path, query and form or JSON body parameters, headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final JSONObject json;
        /** The raw body (e.g. bytes of an object-storage append). */
        public final byte[] body;
        private final HttpExchange exchange;
        /** The user token the encrypted key carried, if any. */
        String keyToken;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.contains("json") && !text.trim().isEmpty()) {
                json = JSON.parseObject(text);
            } else {
                json = null;
                if (type != null && type.contains("form-urlencoded")) {
                    parseForm(text, params);
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The last path segment, decoded (the value of a "/*" route). */
        public String lastSegment() {
            try {
                return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The caller's user token: header X-User-Token, else the one inside an encrypted request's key. */
        public String token() {
            String token = header("X-User-Token");
            return token != null && !token.isEmpty() ? token : keyToken;
        }
    }

    private static final Map<String, Route> sRoutes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<>();
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static KeyPair sKeyPair;
    private static String sUrl;

    /** Starts the server on a free loopback port (once) and points the app at it; returns its base URL. */
    public static synchronized String start() {
        if (sServer != null) {
            return sUrl;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sKeyPair = generator.generateKeyPair();
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException("web server stand-in cannot start", e);
        }
        route("POST", "/app/encrypt/ackPKey", request -> {
            JSONObject data = new JSONObject();
            data.put("pKey", Base64.getEncoder().encodeToString(sKeyPair.getPublic().getEncoded()));
            return data;
        });
        FrameworksRoutes.register();
        AccountRoutes.register();
        TutorialRoutes.register();
        CommunityRoutes.register();
        ShareRoutes.register();
        AppRoutes.register();
        EditorRoutes.register();
        sServer.createContext("/", WebServer::serve);
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.start();
        sUrl = "http://" + sServer.getAddress().getAddress().getHostAddress() + ":" + sServer.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, sUrl);
        return sUrl;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    /** The base URL while running (for URLs the routes hand out), else null. */
    public static String url() {
        return sServer != null ? sUrl : null;
    }

    /** A route; a path ending in "/*" takes any last segment (read it with Request.lastSegment()). */
    public static void route(String method, String path, Route route) {
        sRoutes.put(method + " " + path, route);
    }

    /** Serves bytes as a plain file at path (GET; its URL is url() + path). */
    public static void file(String path, byte[] bytes) {
        sFiles.put(path, bytes);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            byte[] file = sFiles.get(path);
            if (file != null && "GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            Route route = sRoutes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) {
                route = sRoutes.get(exchange.getRequestMethod() + " " + path.substring(0, path.lastIndexOf('/') + 1) + "*");
            }
            if (route == null) {
                send(exchange, 404, envelope(404, "no such route", null));
                return;
            }
            byte[] aesKey = null;
            String keyToken = null;
            String xKey = exchange.getRequestHeaders().getFirst("X-KEY");
            if (xKey != null) {
                // The key is the client's random (Base64 of its AES key), then ":" and the user token.
                String key = new String(rsaDecrypt(Base64.getDecoder().decode(xKey)), StandardCharsets.UTF_8);
                int colon = key.indexOf(':');
                try {
                    aesKey = colon < 0 ? new byte[0] : Base64.getDecoder().decode(key.substring(0, colon));
                } catch (IllegalArgumentException e) {
                    aesKey = new byte[0];
                }
                if (aesKey.length != 16 && aesKey.length != 24 && aesKey.length != 32) {
                    send(exchange, 200, envelope(4001, "X-KEY does not carry a client key", null));
                    return;
                }
                keyToken = key.substring(colon + 1);
                if (body.length > 0) {
                    body = aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(body));
                }
            }
            Request request = new Request(exchange, body);
            request.keyToken = keyToken;
            JSONObject reply;
            try {
                Object data = route.handle(request);
                if (aesKey != null) {
                    String plain = JSON.toJSONString(data != null ? data : new JSONObject(), SerializerFeature.DisableCircularReferenceDetect);
                    JSONObject sealed = new JSONObject();
                    sealed.put("ciphertext", Base64.getEncoder().encodeToString(
                            aes(Cipher.ENCRYPT_MODE, aesKey, plain.getBytes(StandardCharsets.UTF_8))));
                    data = sealed;
                }
                reply = envelope(0, "", data);
            } catch (Refusal refusal) {
                reply = envelope(refusal.code, refusal.getMessage(), refusal.data);
            }
            send(exchange, 200, reply);
        } catch (Exception e) {
            send(exchange, 500, envelope(500, String.valueOf(e), null));
        }
    }

    private static JSONObject envelope(int code, String message, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data != null ? data : new JSONObject());
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        // Written out in full: a reply may hold the same object twice (no "$ref").
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] rsaDecrypt(byte[] data) throws Exception {
        PrivateKey key = sKeyPair.getPrivate();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int block = 256; // one 2048-bit RSA block per piece the client encrypted
        for (int i = 0; i < data.length; i += block) {
            cipher.init(Cipher.DECRYPT_MODE, key);
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
