/*
 * Each POST is logged in requests, has its signature checked, and is then dispatched on
 * X-TC-Action. CreateRecTask stores the decoded audio's length under a new task id.
 * DescribeTaskStatus answers from that stored length and a poll count kept for each task, so a
 * task must be created before it is described.
 */
package asr;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Tencent Cloud's recording-file speech recognition (asr, API 2019-06-14), which the
 * editor's TencentAsr calls through com.pelvovik.mvp.model.Audio2TextModel; the real service
 * can't be had. A plain JDK HTTP server on 127.0.0.1; the app is pointed at it by the system
 * property {@code editor.tencent.asr.url}. It knows one secret pair, given at its start, and checks
 * each request's TC3-HMAC-SHA256 signature against it (AuthFailure.SecretIdNotFound or
 * AuthFailure.SignatureFailure otherwise). POST / with header X-TC-Action:
 * <ul>
 * <li>CreateRecTask {EngineModelType, Data (Base64 audio), ...}: Data.TaskId;</li>
 * <li>DescribeTaskStatus {TaskId}: Status 1 (working) on the first poll, then 2 with ResultDetail,
 * or 3 with ErrorMsg when the audio's length can't be read.</li>
 * </ul>
 * IT RECOGNISES NO SPEECH: as {@link AsrServer}, one sentence per {@link AsrServer#CUE_MS} of the
 * audio, "speech N".
 */
public final class TencentAsrServer {

    private final HttpServer http;
    private final String secretId;
    private final String secretKey;
    private final Map<Long, Long> lengths = new ConcurrentHashMap<>();
    private final Map<Long, AtomicInteger> polls = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Every call seen, as "Action [EngineModelType]". */
    public final List<String> requests = new ArrayList<>();

    private TencentAsrServer(String secretId, String secretKey) throws IOException {
        this.secretId = secretId;
        this.secretKey = secretKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    public static TencentAsrServer start(String secretId, String secretKey) throws IOException {
        TencentAsrServer server = new TencentAsrServer(secretId, secretKey);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = AsrServer.readAll(in);
            String action = String.valueOf(ex.getRequestHeaders().getFirst("X-TC-Action"));
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (requests) {
                requests.add((action + " " + (request.has("EngineModelType") ? request.get("EngineModelType").getAsString() : "")).trim());
            }
            String refused = checkSignature(ex, body);
            if (refused != null) {
                answer(ex, "{\"Error\":{\"Code\":\"" + refused + "\",\"Message\":\"the request's signature is refused\"}");
            } else if (action.equals("CreateRecTask")) {
                long taskId = ids.incrementAndGet();
                lengths.put(taskId, AsrServer.durationMs(Base64.getDecoder().decode(request.get("Data").getAsString())));
                polls.put(taskId, new AtomicInteger());
                answer(ex, "{\"Data\":{\"TaskId\":" + taskId + "}");
            } else if (action.equals("DescribeTaskStatus")) {
                describe(ex, request.get("TaskId").getAsLong());
            } else {
                answer(ex, "{\"Error\":{\"Code\":\"InvalidAction\",\"Message\":\"" + action + "\"}");
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            answer(ex, "{\"Error\":{\"Code\":\"InternalError\",\"Message\":\"" + e + "\"}");
        }
    }

    private void describe(HttpExchange ex, long taskId) throws IOException {
        AtomicInteger count = polls.get(taskId);
        if (count == null) {
            answer(ex, "{\"Error\":{\"Code\":\"InvalidParameter\",\"Message\":\"no such task\"}");
        } else if (count.getAndIncrement() == 0) {
            // The real service's status follows the actual recognition and may also be 0
            // (waiting). Here the first poll of a task always gives 1, and every later poll gives
            // the final answer.
            answer(ex, "{\"Data\":{\"TaskId\":" + taskId + ",\"Status\":1,\"StatusStr\":\"doing\"}");
        } else if (lengths.get(taskId) <= 0) {
            answer(ex, "{\"Data\":{\"TaskId\":" + taskId + ",\"Status\":3,\"StatusStr\":\"failed\",\"ErrorMsg\":\"unknown audio\"}");
        } else {
            long ms = lengths.get(taskId);
            StringBuilder detail = new StringBuilder();
            int n = 0;
            for (long begin = 0; begin < ms; begin += AsrServer.CUE_MS) {
                n++;
                detail.append(n > 1 ? "," : "").append("{\"FinalSentence\":\"").append(AsrServer.CUE_TEXT).append(' ')
                        .append(n).append("\",\"StartMs\":").append(begin).append(",\"EndMs\":")
                        .append(Math.min(ms, begin + AsrServer.CUE_MS)).append('}');
            }
            answer(ex, "{\"Data\":{\"TaskId\":" + taskId + ",\"Status\":2,\"StatusStr\":\"success\",\"ResultDetail\":["
                    + detail + "]}");
        }
    }

    /** Null when the Authorization header is signed with this server's pair; the error code otherwise. */
    private String checkSignature(HttpExchange ex, byte[] body) throws GeneralSecurityException {
        String authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String credential = field(authorization, "Credential=");
        if (!credential.startsWith(secretId + "/")) {
            return "AuthFailure.SecretIdNotFound";
        }
        String scope = credential.substring(secretId.length() + 1);
        String date = scope.split("/")[0];
        // The canonical request is always built from content-type and host with an empty query
        // string, whatever SignedHeaders the Authorization header names. The real service rebuilds
        // it from the headers listed in SignedHeaders.
        String canonical = "POST\n/\n\ncontent-type:" + ex.getRequestHeaders().getFirst("Content-Type") + "\nhost:"
                + ex.getRequestHeaders().getFirst("Host") + "\n\ncontent-type;host\n" + sha256(body);
        // X-TC-Timestamp only enters the string to sign; its age is never checked. The real
        // service refuses a request whose timestamp is too far from its own clock.
        String toSign = "TC3-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("X-TC-Timestamp") + "\n" + scope + "\n"
                + sha256(canonical.getBytes(StandardCharsets.UTF_8));
        byte[] key = hmac(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(hmac(key, "asr"), "tc3_request");
        return hex(hmac(key, toSign)).equals(field(authorization, "Signature=")) ? null : "AuthFailure.SignatureFailure";
    }

    private static String field(String header, String name) {
        int at = header.indexOf(name);
        if (at < 0) {
            return "";
        }
        int end = header.indexOf(',', at);
        return header.substring(at + name.length(), end < 0 ? header.length() : end).trim();
    }

    private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] data) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** {"Response": {...inner, "RequestId"}}, status 200 as the service answers errors too. */
    private void answer(HttpExchange ex, String inner) throws IOException {
        byte[] json = ("{\"Response\":" + inner + ",\"RequestId\":\"req" + ids.incrementAndGet() + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, json.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(json);
        }
    }
}
