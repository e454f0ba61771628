/*
 * Answers token, YouTube live and Facebook live-video requests from in-memory maps, so nothing
 * persists past close, and the RTMP addresses it hands out name this HTTP server's own port, where
 * no ingest server listens.
 */
package live;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the live-streaming calls of YouTube and Facebook (not served), on 127.0.0.1:
 * POST /token (Google's OAuth code exchange: a server auth code gives a Bearer token);
 * YouTube Data v3 with that token: GET and POST /youtube/v3/liveStreams (the token owner's streams; a
 * new one gets an RTMP ingestion address and a stream key), POST /youtube/v3/liveBroadcasts, POST
 * /youtube/v3/liveBroadcasts/bind?id=&streamId= (both must be the owner's); Facebook Graph's POST
 * /me/live_videos (access_token, title, privacy, description) answers the live video's
 * secure_stream_url. Stream addresses are rtmp(s)://127.0.0.1:<port>/live2/<key>, the key made from
 * the owner and the request. Point the app at it with the system property live.base.url.
 */
public final class LiveServer implements AutoCloseable {
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Each token's owner (the auth code it was issued for), its streams, and broadcasts by owner/id. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> streams = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> broadcasts = new ConcurrentHashMap<>();

    public LiveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String streamAddress(String scheme) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/live2";
    }

    private static String key(String... parts) {
        return UUID.nameUUIDFromBytes(String.join("/", parts).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 20);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String owner = auth == null ? null : owners.get(auth.replaceFirst("^Bearer ", ""));
        Object answer = null;
        if (path.equals("/token")) {
            Map<String, String> fields = form(body);
            String code = fields.get("code");
            // Google's token endpoint also checks client_id, client_secret and redirect_uri; here
            // any code with grant_type authorization_code gets a token, and the same code always
            // gets the same token.
            if (code != null && "authorization_code".equals(fields.get("grant_type"))) {
                String token = "ya29." + key("token", code);
                owners.put(token, code);
                // Unlike Google's tokens, this one never expires despite expires_in: owners keeps
                // it until the server closes.
                answer = Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3599);
            }
        } else if (path.equals("/me/live_videos") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = form(body);
            if (fields.get("access_token") != null) {
                String id = String.valueOf(Math.abs(key(fields.get("access_token"), fields.get("title")).hashCode()));
                answer = Map.of("id", id, "secure_stream_url", streamAddress("rtmps") + "/" + id + "?s_key="
                        + key(fields.get("access_token"), fields.get("title"), fields.get("privacy"), fields.get("description")));
            }
        } else if (owner != null && path.equals("/youtube/v3/liveStreams")) {
            List<Map<String, Object>> mine = streams.computeIfAbsent(owner, o -> Collections.synchronizedList(new ArrayList<>()));
            if (exchange.getRequestMethod().equals("GET")) {
                answer = Map.of("kind", "youtube#liveStreamListResponse", "items", mine);
            } else {
                JsonObject request = gson.fromJson(body, JsonObject.class);
                String title = request.getAsJsonObject("snippet").get("title").getAsString();
                String id = key("stream", owner, title);
                Map<String, Object> stream = Map.of("id", id, "snippet", Map.of("title", title),
                        "cdn", Map.of("ingestionType", "rtmp", "ingestionInfo",
                                Map.of("ingestionAddress", streamAddress("rtmp"), "streamName", key("name", owner, title))));
                mine.add(stream);
                answer = stream;
            }
        } else if (owner != null && path.equals("/youtube/v3/liveBroadcasts")) {
            JsonObject request = gson.fromJson(body, JsonObject.class);
            String id = key("broadcast", owner, String.valueOf(broadcasts.size()));
            Map<String, Object> broadcast = new HashMap<>(Map.of("id", id,
                    "snippet", gson.fromJson(request.get("snippet"), Map.class),
                    "status", Map.of("lifeCycleStatus", "created", "privacyStatus",
                            request.getAsJsonObject("status").get("privacyStatus").getAsString())));
            broadcasts.put(owner + "/" + id, broadcast);
            answer = broadcast;
        } else if (owner != null && path.equals("/youtube/v3/liveBroadcasts/bind")) {
            Map<String, Object> broadcast = broadcasts.get(owner + "/" + query.get("id"));
            boolean ownStream = streams.getOrDefault(owner, List.of()).stream().anyMatch(s -> s.get("id").equals(query.get("streamId")));
            if (broadcast != null && ownStream) {
                broadcast.put("contentDetails", Map.of("boundStreamId", query.get("streamId")));
                answer = broadcast;
            }
        }
        // Error bodies here are a bare code, without the message and reason that Google's and
        // Facebook's errors carry.
        int status = answer != null ? 200 : owner == null && path.startsWith("/youtube") ? 401 : 400;
        byte[] out = gson.toJson(answer != null ? answer : Map.of("error", Map.of("code", status))).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
