/*
 * Keeps apps, conversations and messages in memory for one process and answers a small set of v2
 * routes on loopback. Unlike the real messaging service, it gives any non-empty channel key a new
 * random app id instead of checking it, and loses all state when stopped.
 */
package zendeskstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the support-chat service's messaging server (the SDK's real servers can't be had).
 * A plain JDK HTTP server on 127.0.0.1 that keeps channels, conversations and messages in memory and
 * answers the calls of the stand-in ConversationKit (stubs/java/zendesk/conversationkit/android):
 * <pre>
 * GET  /v2/settings                                  header x-channel-key  -> {appId}
 * GET  /v2/apps/{appId}/conversations?clientId=&offset=                     -> {conversations, hasMore}
 * POST /v2/apps/{appId}/conversations               {clientId[, intent]}    -> conversation
 * GET  /v2/apps/{appId}/conversations/{id}                                  -> conversation with messages
 * POST /v2/apps/{appId}/conversations/{id}/messages {localId, text, authorId} -> message
 * </pre>
 * The app is pointed at it by the system property {@code zendesk.messaging.url}; run alone
 * ({@code main}, port argument, default 8788, the app's default address) it serves until stopped.
 */
public final class MessagingServer {
    private static final int PAGE_SIZE = 10;

    private final Gson gson = new Gson();
    private final HttpServer http;
    /** Channel key to app id. */
    private final Map<String, String> apps = new HashMap<>();
    /** Conversation id to conversation, in the order they were made. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();

    static final class Conversation {
        String id;
        String appId;
        String clientId;
        Integer intent;
        String status = "active";
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    private MessagingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static MessagingServer start(int port) throws IOException {
        MessagingServer server = new MessagingServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        MessagingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8788);
        System.out.println("messaging server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The messages stored in one conversation, oldest first. */
    public synchronized List<Map<String, Object>> messages(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        return conversation == null ? List.of() : new ArrayList<>(conversation.messages);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.length == 2 && path[0].equals("v2") && path[1].equals("settings") && method.equals("GET")) {
                String key = ex.getRequestHeaders().getFirst("x-channel-key");
                if (key == null || key.isEmpty()) {
                    send(ex, 401, error("missing channel key"));
                    return;
                }
                String appId = apps.computeIfAbsent(key, k -> UUID.randomUUID().toString());
                send(ex, 200, Map.of("appId", appId));
                return;
            }
            if (path.length < 4 || !path[0].equals("v2") || !path[1].equals("apps") || !apps.containsValue(path[2])
                    || !path[3].equals("conversations")) {
                send(ex, 404, error("not found"));
                return;
            }
            String appId = path[2];
            if (path.length == 4 && method.equals("GET")) {
                listConversations(ex, appId);
            } else if (path.length == 4 && method.equals("POST")) {
                JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!json.has("clientId")) {
                    send(ex, 400, error("clientId is required"));
                    return;
                }
                Conversation conversation = new Conversation();
                conversation.id = UUID.randomUUID().toString();
                conversation.appId = appId;
                conversation.clientId = json.get("clientId").getAsString();
                conversation.intent = json.has("intent") ? json.get("intent").getAsInt() : null;
                conversations.put(conversation.id, conversation);
                send(ex, 201, toJson(conversation));
            } else if (path.length >= 5) {
                Conversation conversation = conversations.get(path[4]);
                if (conversation == null || !conversation.appId.equals(appId)) {
                    send(ex, 404, error("conversation not found"));
                } else if (path.length == 5 && method.equals("GET")) {
                    send(ex, 200, toJson(conversation));
                } else if (path.length == 6 && path[5].equals("messages") && method.equals("POST")) {
                    postMessage(ex, conversation, body);
                } else {
                    send(ex, 404, error("not found"));
                }
            } else {
                send(ex, 405, error("method not allowed"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(e.getClass().getSimpleName()));
        }
    }

    private void listConversations(HttpExchange ex, String appId) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String clientId = query.get("clientId");
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (conversation.appId.equals(appId) && conversation.clientId.equals(clientId)) {
                mine.add(toJson(conversation));
            }
        }
        int from = Math.min(offset, mine.size());
        int to = Math.min(from + PAGE_SIZE, mine.size());
        Map<String, Object> answer = new HashMap<>();
        answer.put("conversations", mine.subList(from, to));
        answer.put("hasMore", to < mine.size());
        send(ex, 200, answer);
    }

    private void postMessage(HttpExchange ex, Conversation conversation, byte[] body) throws IOException {
        JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String text = json.has("text") ? json.get("text").getAsString() : "";
        if (text.trim().isEmpty()) {
            send(ex, 400, error("message content is blank"));
            return;
        }
        String localId = json.get("localId").getAsString();
        // A message sent again (a retry after a lost answer) is answered with the stored copy.
        for (Map<String, Object> stored : conversation.messages) {
            if (localId.equals(stored.get("localId"))) {
                send(ex, 200, stored);
                return;
            }
        }
        Map<String, Object> message = new HashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("localId", localId);
        message.put("text", text);
        message.put("authorId", json.get("authorId").getAsString());
        message.put("received", System.currentTimeMillis());
        conversation.messages.add(message);
        send(ex, 201, message);
    }

    private static Map<String, Object> toJson(Conversation conversation) {
        Map<String, Object> json = new HashMap<>();
        json.put("id", conversation.id);
        json.put("status", conversation.status);
        json.put("messages", conversation.messages);
        return json;
    }

    private static Map<String, String> error(String message) {
        return Map.of("error", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k, v);
        }
        return params;
    }

    private void send(HttpExchange ex, int status, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
