package tts;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

/**
 * Stand-in for the Edge / Azure online speech service that com.alvaza.tts.TTSService talks to
 * over a websocket (the real service can't be had). OkHttp's MockWebServer on 127.0.0.1 upgrades
 * every request to a websocket; the app is pointed at it by the system property
 * {@code editor.tts.url} (TTSService.TTS_URL_PROPERTY). IT SPEAKS NOTHING: for each
 * "Path:ssml" message it answers a text frame "Path:turn.start", binary frames
 * (a 2-byte header length, then "X-RequestId:..\r\nContent-Type:audio/x-wav\r\nPath:audio\r\n", then
 * audio) carrying a RIFF/WAVE file of silence, 16-bit mono 24 kHz, {@link #MS_PER_CHAR} ms per
 * character of the spoken text (whatever output format the speech.config asked for), and a text
 * frame "Path:turn.end". An SSML with no text gets turn.start and turn.end with no audio.
 * {@link #refuse} answers the upgrade with HTTP 429 and Retry-After instead.
 */
public final class EdgeTtsServer {

    public static final int MS_PER_CHAR = 100;
    public static final int SAMPLE_RATE = 24000;
    private static final int FRAME_BYTES = 4096;

    private final MockWebServer server = new MockWebServer();
    /** Every text message's Path and, for ssml, its spoken text ("ssml: text"). */
    public final List<String> messages = new ArrayList<>();
    /** When set, the websocket upgrade is refused with 429 and Retry-After: 1. */
    public volatile boolean refuse;

    private EdgeTtsServer() {
    }

    public static EdgeTtsServer start() throws IOException {
        EdgeTtsServer tts = new EdgeTtsServer();
        tts.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (tts.refuse) {
                    return new MockResponse().setResponseCode(429).setHeader("Retry-After", "1");
                }
                return new MockResponse().withWebSocketUpgrade(tts.new Session());
            }
        });
        tts.server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return tts;
    }

    /** The websocket address for {@code editor.tts.url}. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/consumer/speech/synthesize/v1";
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    private final class Session extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            String path = header(text, "Path");
            String requestId = header(text, "X-RequestId");
            if (!"ssml".equals(path)) {
                record(path);
                return;
            }
            String spoken = spokenText(text);
            record("ssml: " + spoken);
            socket.send("X-RequestId:" + requestId + "\r\nContent-Type:application/json; charset=utf-8\r\n"
                    + "Path:turn.start\r\n\r\n{\"context\":{\"serviceTag\":\"stand-in\"}}");
            if (!spoken.isEmpty()) {
                byte[] wav = silence(spoken.length() * MS_PER_CHAR);
                byte[] head = ("X-RequestId:" + requestId + "\r\nContent-Type:audio/x-wav\r\nPath:audio\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                for (int at = 0; at < wav.length; at += FRAME_BYTES) {
                    int n = Math.min(FRAME_BYTES, wav.length - at);
                    ByteBuffer frame = ByteBuffer.allocate(2 + head.length + n);
                    frame.putShort((short) head.length).put(head).put(wav, at, n);
                    socket.send(ByteString.of(frame.array()));
                }
            }
            socket.send("X-RequestId:" + requestId + "\r\nContent-Type:application/json; charset=utf-8\r\n"
                    + "Path:turn.end\r\n\r\n{}");
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // the app closes or cancels the socket once it has the turn
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }
    }

    private void record(String s) {
        synchronized (messages) {
            messages.add(s);
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (line.startsWith(name + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    /** The SSML's text: the body without its tags, entities decoded. */
    private static String spokenText(String message) {
        int body = message.indexOf("\r\n\r\n");
        String xml = body < 0 ? message : message.substring(body + 4);
        return xml.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim();
    }

    private static byte[] silence(int ms) {
        int data = SAMPLE_RATE * ms / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }
}
