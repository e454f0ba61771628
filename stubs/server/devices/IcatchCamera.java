package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an iCatch-family camera (the real camera and its SDK can't be had). It answers the
 * camera SDK stand-in (stubs/java/com/evsalor) over HTTP on 127.0.0.1 (camera port 15740):
 * /icatch/&lt;command&gt;. It keeps real state: properties by id or name with their supported
 * values, camera mode, recording and time lapse, battery, the SD card (files, space, presence),
 * pending events and the received firmware. {@link #pointAppHere()} sets device.host and
 * device.port.15740 so the app reaches it.
 */
public final class IcatchCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public int battery = 72;
    public int mode = 1;
    public boolean recording;
    public boolean timeLapse;
    public boolean streaming;
    public byte[] receivedFirmware;
    public final List<String> log = new ArrayList<>();

    private final Map<String, String> props = new LinkedHashMap<>();
    private final Map<String, List<String>> supported = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private HttpServer http;

    public IcatchCamera() {
        defaults();
    }

    private void defaults() {
        props.clear();
        supported.clear();
        prop("captureDelay", "0", "0", "2000", "5000", "10000");
        prop("burstNumber", "1", "1", "3", "5", "10");
        prop("slowMotion", "0", "0", "1");
        prop("dateStamp", "1", "1", "2", "3");
        prop("whiteBalance", "1", "1", "2", "3", "4");
        prop("lightFrequency", "1", "1", "2");
        prop("timeLapseInterval", "1", "1", "2", "5", "10");
        prop("timeLapseDuration", "60", "60", "300", "600");
        prop("zoomRatio", "10");
        prop("videoSize", "3840x2160 30", "3840x2160 30", "1920x1080 60", "1920x1080 30");
        prop("imageSize", "16M", "16M", "12M", "8M");
        prop("streamingInfo", "H264,1280,720,30,4000000");
        prop("20511", "FW_20230510_V1.0");
        prop("54789", "3840x2160 30", "3840x2160 30", "1920x1080 60", "1920x1080 30");
        prop("55312", "3840x2160 30");
    }

    private void prop(String key, String value, String... values) {
        props.put(key, value);
        if (values.length > 0) {
            supported.put(key, List.of(values));
        }
    }

    public synchronized String property(String key) {
        return props.get(key);
    }

    /** Queues an event for the app (fetched with /icatch/events). */
    public synchronized void event(int id, int value) {
        events.add(id + "," + value);
    }

    public IcatchCamera start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/icatch/", this::handle);
        http.start();
        return this;
    }

    public IcatchCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.15740", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        String command = ex.getRequestURI().getPath().substring("/icatch/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Object answer;
        synchronized (this) {
            log.add(command + (q.isEmpty() ? "" : " " + q));
            answer = answer(command, q, body);
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private CameraFiles.Entry byHandle(String handle) {
        int h = Integer.parseInt(handle);
        for (CameraFiles.Entry e : card.list()) {
            if (e.id == h) {
                return e;
            }
        }
        return null;
    }

    private Object answer(String command, Map<String, String> q, byte[] body) {
        switch (command) {
            case "hello":
            case "session":
                return "ok";
            case "prop":
            case "sprop":
                return props.get(q.get("key"));
            case "set": {
                String key = q.get("key");
                List<String> allowed = supported.get(key);
                if (!props.containsKey(key) || (allowed != null && !allowed.contains(q.get("v")))) {
                    return false;
                }
                props.put(key, q.get("v"));
                return true;
            }
            case "values":
            case "svalues":
                return String.join("\n", supported.getOrDefault(q.get("key"), List.of()));
            case "supported": {
                List<String> ids = new ArrayList<>();
                for (String key : props.keySet()) {
                    if (key.matches("\\d+")) {
                        ids.add(key);
                    }
                }
                return String.join("\n", ids);
            }
            case "mode":
                if (q.containsKey("set")) {
                    if (recording || timeLapse) {
                        return false;
                    }
                    mode = Integer.parseInt(q.get("set"));
                    return true;
                }
                return mode;
            case "capture":
                if (!card.cardPresent || card.freeBytes() < 100_000) {
                    return false;
                }
                card.addPhoto("JPG");
                event(1, 0);
                return true;
            case "record":
                if ("1".equals(q.get("on"))) {
                    if (!card.cardPresent || card.freeBytes() < 100_000) {
                        return false;
                    }
                    recording = true;
                } else if (recording) {
                    recording = false;
                    // In this stub, stopping a recording always adds a 7-second clip, however long
                    // the recording ran. A real camera's clip lasts as long as the recording did.
                    card.addVideo("MP4", 7);
                    event(2, 0);
                }
                return true;
            case "timelapse":
                timeLapse = "1".equals(q.get("on"));
                return true;
            case "battery":
                return battery;
            case "sd":
                return card.cardPresent;
            case "free":
                return "images".equals(q.get("kind")) ? card.freeBytes() / 100_000 : card.freeBytes() / 10_000;
            case "format":
                if (!card.cardPresent) {
                    return -1;
                }
                card.format();
                return 0;
            case "zoom": {
                int zoom = Integer.parseInt(props.get("zoomRatio")) + 10 * Integer.parseInt(q.get("step"));
                if (zoom < 10 || zoom > 40) {
                    return false;
                }
                props.put("zoomRatio", String.valueOf(zoom));
                return true;
            }
            case "events": {
                String out = String.join("\n", events);
                events.clear();
                return out;
            }
            case "state": {
                List<String> state = new ArrayList<>();
                if (recording) {
                    state.add("recording");
                }
                if (timeLapse) {
                    state.add(mode == 7 ? "timelapseStill" : "timelapseVideo");
                }
                return String.join("\n", state);
            }
            case "files": {
                int type = Integer.parseInt(q.getOrDefault("type", "0"));
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                StringBuilder sb = new StringBuilder();
                for (CameraFiles.Entry e : card.list()) {
                    int fileType = e.isVideo() ? 2 : 1;
                    // type is a mask of file kinds (1 image, 2 video; the app asks 15 for all)
                    if (type != 0 && (type & fileType) == 0) {
                        continue;
                    }
                    sb.append(e.id).append('|').append(e.name).append('|').append("/DCIM/100MEDIA/").append(e.name)
                            .append('|').append(e.data.length).append('|').append(fileType).append('|')
                            .append(f.format(new Date(e.time * 1000))).append('|').append(e.durationSeconds * 1000)
                            .append("|1920|1080|").append(e.isVideo() ? "30.0" : "0.0").append('\n');
                }
                return sb.toString();
            }
            case "count":
                return card.list().size();
            case "delete": {
                CameraFiles.Entry e = byHandle(q.get("handle"));
                return e != null && card.delete(e.name);
            }
            case "file":
            case "thumb":
            case "quickview": {
                CameraFiles.Entry e = byHandle(q.get("handle"));
                if (e == null) {
                    return null;
                }
                return "file".equals(command) ? e.data : CameraFiles.thumbnail(e.name);
            }
            case "firmware":
                receivedFirmware = body;
                return body.length > 0;
            case "stream":
                streaming = "1".equals(q.get("on"));
                return true;
            case "play":
                return byHandle(q.get("handle")) != null;
            default:
                return null;
        }
    }
}
