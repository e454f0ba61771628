package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's cloud API (the code's base URL https://cloud.example is a placeholder and the
 * real server can't be had). A plain JDK HTTP server on 127.0.0.1 that keeps its data in memory. Each
 * API area is a class in this package with a static {@code install(CloudServer)} that adds its routes;
 * AREAS lists them. The app is pointed at it by the system property {@code cloud.base.url}.
 */
public final class CloudServer {
    /** Area classes, each with {@code public static void install(CloudServer)}; missing ones are skipped. */
    private static final String[] AREAS = {
            "cloud.AccountArea", "cloud.AnalyticsArea", "cloud.FirmwareArea", "cloud.CommunityArea", "cloud.MallArea",
    };

    public interface Handler {
        /** Answers one request; the returned object is written as JSON. */
        Object handle(Request request) throws Exception;
    }

    /** One request: method, path, query and form/JSON fields, headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public JsonObject json;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.contains("json") && !text.isEmpty()) {
                json = JsonParser.parseString(text).getAsJsonObject();
                json.entrySet().forEach(e -> params.put(e.getKey(), e.getValue().isJsonPrimitive()
                        ? e.getValue().getAsString() : e.getValue().toString()));
            } else if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(text);
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, v);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    public final Gson gson = new Gson();
    /** Shared data of all areas: users, tokens and whatever an area keeps. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> prefixRoutes = new ArrayList<>();
    private final HttpServer http;

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with every area that is present. */
    public static CloudServer start(int port) throws Exception {
        CloudServer server = new CloudServer(port);
        for (String area : AREAS) {
            try {
                Class.forName(area).getMethod("install", CloudServer.class).invoke(null, server);
            } catch (ClassNotFoundException absent) {
                // that area is not written yet
            }
        }
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; a path ending in '*' matches every path that starts with what comes before it. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        if (path.endsWith("*")) prefixRoutes.add(method + " " + path);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request request = new Request(ex);
            Handler handler = routes.get(request.method + " " + request.path);
            if (handler == null) {
                for (String key : prefixRoutes) {
                    if ((request.method + " " + request.path).startsWith(key.substring(0, key.length() - 1))) {
                        handler = routes.get(key);
                    }
                }
            }
            if (handler == null) {
                send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                return;
            }
            Object result = handler.handle(request);
            if (result instanceof byte[]) {
                ex.sendResponseHeaders(200, ((byte[]) result).length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write((byte[]) result);
                }
                return;
            }
            send(ex, 200, result instanceof String ? (String) result : gson.toJson(result));
        } catch (Exception e) {
            send(ex, 500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
