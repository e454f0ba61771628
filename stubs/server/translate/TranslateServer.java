/*
 * Answers Google Cloud Translation v2 style requests on a loopback port from a five-row word table
 * and the Unicode script of the letters. The real service translates whole text, checks the API
 * key and honours a source language. This stub ignores any key, source or format field, replaces
 * only listed words and leaves all other text unchanged.
 */
package translate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the Google Cloud Translation v2 endpoints (not served), on 127.0.0.1.
 * POST /language/translate/v2/detect {"q"} answers the language of the text's script (Latin en,
 * Han zh, kana ja, Hangul ko, Cyrillic ru, none und). POST /language/translate/v2 {"q","target"}
 * replaces each word found in a small word table by its word in the target language; other words
 * stay as they are. Point the app at it with the system property translate.base.url.
 */
public final class TranslateServer implements AutoCloseable {
    /** One row a word: the same word in each language. */
    private static final List<Map<String, String>> WORDS = Arrays.asList(
            row("hello", "你好", "こんにちは", "привет", "hallo"),
            row("world", "世界", "世界", "мир", "welt"),
            row("camera", "相机", "カメラ", "камера", "kamera"),
            row("video", "视频", "ビデオ", "видео", "video"),
            row("good", "好", "良い", "хорошо", "gut"));
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HttpServer server;
    private final Gson gson = new Gson();

    public TranslateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/language/translate/v2", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static Map<String, String> row(String en, String zh, String ja, String ru, String de) {
        Map<String, String> row = new HashMap<>();
        row.put("en", en);
        row.put("zh", zh);
        row.put("ja", ja);
        row.put("ru", ru);
        row.put("de", de);
        return row;
    }

    static String detect(String text) {
        Map<String, Integer> counts = new HashMap<>();
        text.codePoints().filter(Character::isLetter).forEach(cp -> {
            String lang;
            switch (Character.UnicodeScript.of(cp)) {
                case LATIN: lang = "en"; break;
                case HAN: lang = "zh"; break;
                case HIRAGANA: case KATAKANA: lang = "ja"; break;
                case HANGUL: lang = "ko"; break;
                case CYRILLIC: lang = "ru"; break;
                default: return;
            }
            counts.merge(lang, 1, Integer::sum);
        });
        // Kana marks Japanese even where Han characters outnumber it.
        if (counts.containsKey("ja")) {
            return "ja";
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("und");
    }

    static String translate(String text, String target) {
        Matcher m = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group();
            String replacement = word;
            for (Map<String, String> row : WORDS) {
                if (row.containsKey(target) && row.values().stream().anyMatch(word::equalsIgnoreCase)) {
                    replacement = row.get(target);
                    break;
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> data = new HashMap<>();
        int status = 200;
        if (body == null || !body.has("q")) {
            status = 400;
        } else if (path.endsWith("/detect")) {
            Map<String, Object> detection = new HashMap<>();
            detection.put("language", detect(body.get("q").getAsString()));
            // isReliable is always false and confidence always 1.0 here, whereas the real service
            // reports values computed for each detection.
            detection.put("isReliable", false);
            detection.put("confidence", 1.0);
            data.put("detections", Collections.singletonList(Collections.singletonList(detection)));
        } else if (body.has("target")) {
            String q = body.get("q").getAsString();
            Map<String, Object> translation = new HashMap<>();
            translation.put("translatedText", translate(q, body.get("target").getAsString()));
            translation.put("detectedSourceLanguage", detect(q));
            data.put("translations", Collections.singletonList(translation));
        } else {
            status = 400;
        }
        byte[] answer = gson.toJson(status == 200 ? Collections.singletonMap("data", data)
                : Collections.singletonMap("error", Collections.singletonMap("code", status))).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }
}
