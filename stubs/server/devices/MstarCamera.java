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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an Mstar/SigmaStar camera with the Config.cgi interface (EK7000 family; the real
 * camera can't be had). On 127.0.0.1 (camera port 80) it answers /cgi-bin/Config.cgi with
 * action=get / set / dir / del in the camera's form ("0\nOK\nname=value\n"; "704\nERROR\n" on
 * failure), the menu /cdv/cammenu.xml with each setting's items, the file lists as XML, and serves
 * the card's files under /SD/Normal/ (videos) and /SD/Photo/ (photos) with thumbnails under
 * /thumb/. Real state: settings, recording, the card and its space.
 * {@link #pointAppHere()} sets device.host and device.port.80.
 */
public final class MstarCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public String firmwareVersion = "MS8629-20230601-V1.3";
    public boolean recording;
    public final List<String> log = new ArrayList<>();
    /** The camera's settings by property, and the items its menu offers for them. */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> items = new LinkedHashMap<>();
    private HttpServer http;

    public MstarCamera() {
        values.put("Videores", "4K15");
        items.put("Videores", "4K15,2.7K30,1080P60,1080P30,720P120,720P60");
        values.put("Imageres", "12M");
        items.put("Imageres", "12M,8M,5M");
    }

    public MstarCamera start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public MstarCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public synchronized String setting(String property) {
        return values.get(property);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        String type = "text/plain";
        synchronized (this) {
            if (path.equals("/cgi-bin/Config.cgi")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                log.add(q.toString());
                answer = answer(q);
                if (answer.startsWith("<")) {
                    type = "text/xml";
                }
            } else if (path.equals("/cdv/cammenu.xml")) {
                log.add("menu");
                answer = menu();
                type = "text/xml";
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            if (path.startsWith("/thumb/")) {
                serveThumb(ex, path);
            } else {
                card.serve(ex);
            }
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private void serveThumb(HttpExchange ex, String path) throws IOException {
        CameraFiles.Entry e = card.get(path);
        if (e == null || !card.cardPresent) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = CameraFiles.thumbnail(e.name);
        ex.getResponseHeaders().add("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        ex.close();
    }

    private static String ok(String name, Object value) {
        return "0\nOK\n" + name + "=" + value + "\n";
    }

    private static final String ERROR = "704\nERROR\n";

    private String answer(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        String property = q.getOrDefault("property", "");
        String value = q.get("value");
        switch (action) {
            case "get":
                switch (property) {
                    case "Camera.Menu.FWversion":
                        return ok(property, firmwareVersion);
                    case "Camera.Capture.Remaining":
                        return ok(property, card.cardPresent ? card.freeBytes() / 2_000_000 : 0);
                    case "Camera.Record.Remaining":
                        return ok(property, card.cardPresent ? card.freeBytes() / 500_000 : 0);
                    case "Camera.Preview.MJPEG.status.record":
                        return ok(property, recording ? "Recording" : "Standby");
                    case "Camera.Preview.*":
                        return "0\nOK\nCamera.Preview.MJPEG.status.record=" + (recording ? "Recording" : "Standby")
                                + "\nCamera.Preview.MJPEG.status.mode=Videomode\n";
                    default:
                        return values.containsKey(property) ? ok(property, values.get(property)) : ERROR;
                }
            case "set":
                return set(property, value);
            case "dir":
                return files(property);
            case "del": {
                if (!card.cardPresent || !property.startsWith("/SD/") || !card.delete(property)) {
                    return ERROR;
                }
                return "0\nOK\n";
            }
            default:
                return ERROR;
        }
    }

    private String set(String property, String value) {
        switch (property) {
            case "TimeSettings":
                return "0\nOK\n";
            case "SD0":
                if (!"format".equals(value) || !card.cardPresent) {
                    return ERROR;
                }
                card.format();
                return "0\nOK\n";
            case "Video":
                if (!card.cardPresent || card.freeBytes() < 100_000) {
                    return ERROR;
                }
                if ("record".equals(value)) {
                    // The record command starts a recording, or stops the one running.
                    if (recording) {
                        // In this stub, stopping a recording always adds a 9-second clip, however
                        // long the recording ran. A real camera's clip lasts as long as the
                        // recording did.
                        card.addVideo("MP4", 9);
                    }
                    recording = !recording;
                } else if ("capture".equals(value)) {
                    card.addPhoto("JPG");
                } else {
                    return ERROR;
                }
                return "0\nOK\n";
            default:
                if (!items.containsKey(property) || !List.of(items.get(property).split(",")).contains(value)) {
                    return ERROR;
                }
                values.put(property, value);
                return "0\nOK\n";
        }
    }

    /** The menu the camera offers: each setting with its items. */
    private String menu() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (Map.Entry<String, String> e : items.entrySet()) {
            sb.append("<menu id=\"").append(e.getKey()).append("\">");
            for (String item : e.getValue().split(",")) {
                sb.append("<item id=\"").append(item).append("\">").append(item).append("</item>");
            }
            sb.append("</menu>\n");
        }
        return sb.append("</camera>\n").toString();
    }

    /** The card's videos (property Video) or photos (Photo) as the camera lists them. */
    private String files(String property) {
        boolean videos = property.equals("Video");
        if (!videos && !property.equals("Photo")) {
            return ERROR;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        if (card.cardPresent) {
            for (CameraFiles.Entry e : card.list()) {
                if (e.isVideo() != videos) {
                    continue;
                }
                sb.append("<file><name>").append(videos ? "/SD/Normal/" : "/SD/Photo/").append(e.name)
                        .append("</name><format time=\"").append(e.durationSeconds).append("\">")
                        .append(videos ? "mp4" : "jpeg").append("</format><size>").append(e.data.length)
                        .append("</size><attr>RW</attr><time>").append(f.format(new Date(e.time * 1000)))
                        .append("</time></file>\n");
            }
        }
        return sb.append("</DCIM>\n").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
