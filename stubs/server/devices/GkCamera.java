/*
 * Answers a GK camera's hi3510 CGI calls on loopback from in-memory state and serves every other
 * path from its CameraFiles card. The handler parses and logs the query and computes the answer
 * while holding the camera's lock, so CGI calls and the public fields change one at a time, then
 * writes the reply outside the lock, with no body when the answer is empty. Parameters live in two
 * maps under the same "mode/name" key: one holds the current value and the other the
 * comma-separated items that setcurparameter.cgi accepts. reset.cgi rebuilds both maps and the
 * work mode.
 */
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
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
 * Stand-in for a GK/HiSilicon camera with the hi3510 CGI interface (the real camera can't be had).
 * On 127.0.0.1 it answers /cgi-bin/hi3510/*.cgi (camera port 80) in the camera's form
 * (var name="value"; lines, SvrFuncResult on failure), serves the card's files under /DCIM/ with
 * their .THM and .LRV companions, and pushes JSON events to the app's event port (5678). It keeps
 * real state: work mode, parameters per mode with their items, recording, battery, the SD card
 * and its space. {@link #pointAppHere()} sets device.host and device.port.80.
 */
public final class GkCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public String softVersion = "GK_20230510_V1.0";
    public int battery = 80;
    public boolean charging;
    public String workMode = "Normal Video";
    public boolean recording;
    public final List<String> log = new ArrayList<>();

    /** Current value and items of each parameter, by "mode/name". */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> items = new HashMap<>();
    private HttpServer http;

    public GkCamera() {
        defaults();
    }

    private void defaults() {
        values.clear();
        items.clear();
        param("Normal Video", "Resolution", "4K30", "4K30,2.7K30,1080P60,1080P30");
        param("Normal Video", "Video Encode", "H.264", "H.264,H.265");
        param("Normal Photo", "Resolution", "16M", "16M,12M,8M");
        param("Burst Photo", "Burst Rate", "3", "3,5,10");
        param("Timing Photo", "Timing", "3s", "3s,5s,10s");
        param("Timelapse Photo", "Interval", "1s", "1s,2s,5s,10s");
        param("Timelapse Video", "Interval", "1s", "1s,2s,5s");
        param("Loop Video", "Loop Time", "1min", "1min,3min,5min");
        param("System", "Screen Saver", "1min", "Off,1min,3min");
        param("System", "Auto Power Off", "Off", "Off,3min,5min");
        param("System", "Date Stamp", "Off", "Off,On");
    }

    private void param(String mode, String name, String value, String itemList) {
        values.put(mode + "/" + name, value);
        items.put(mode + "/" + name, itemList);
    }

    public synchronized String parameter(String mode, String name) {
        return values.get(mode + "/" + name);
    }

    public GkCamera start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public GkCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** Sends one event to the app's event server, as the camera does (state 20/21, event code). */
    public void pushEvent(String state, String event) throws IOException {
        int port = Integer.getInteger("device.port.5678", 5678);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            String json = "{\"state\":\"" + state + "\",\"event\":\"" + event + "\"}";
            s.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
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
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/cgi-bin/hi3510/")) {
            card.serveWithCompanions(ex);
            return;
        }
        String cgi = path.substring("/cgi-bin/hi3510/".length());
        String answer;
        synchronized (this) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            log.add(cgi + " " + q);
            answer = answer(cgi, q);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static String var(String name, Object value) {
        return "var " + name + "=\"" + value + "\";\r\n";
    }

    private static String fail(String reason) {
        return var("SvrFuncResult", reason);
    }

    private String answer(String cgi, Map<String, String> q) {
        switch (cgi) {
            case "setsystime.cgi":
                return "true";
            case "getdeviceattr.cgi":
                return var("softversion", softVersion);
            case "getbatterycapacity.cgi":
                return var("capacity", battery) + var("charge", charging ? 1 : 0);
            case "getsdstate.cgi":
                if (!card.cardPresent) {
                    return fail("sd is not ready");
                }
                return var("used", card.usedBytes() / 1024) + var("total", card.capacityBytes / 1024);
            case "sdcommand.cgi":
                if (!card.cardPresent) {
                    return fail("sd is not ready");
                }
                card.format();
                return var("result", "0");
            case "reset.cgi":
                defaults();
                workMode = "Normal Video";
                return var("result", "0");
            case "getcurworkmode.cgi":
                return var("workmode", workMode);
            case "setcurworkmode.cgi":
                if (recording) {
                    return fail("busy");
                }
                workMode = q.get("-workmode");
                return var("result", "0");
            case "getfilelist.cgi": {
                StringBuilder sb = new StringBuilder();
                for (CameraFiles.Entry e : card.list()) {
                    sb.append("DCIM/").append(e.name).append(';');
                }
                return sb.toString();
            }
            case "getfileinfo.cgi": {
                CameraFiles.Entry e = card.get(q.getOrDefault("-name", ""));
                if (e == null) {
                    return fail("no such file");
                }
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                return var("size", e.data.length) + var("time", e.durationSeconds)
                        + var("create", f.format(new Date(e.time * 1000)));
            }
            case "deletefile.cgi":
                return card.delete(q.getOrDefault("-name", "")) ? var("result", "0") : fail("no such file");
            case "record.cgi":
                if ("start".equals(q.get("-cmd"))) {
                    if (!card.cardPresent) {
                        return fail("sd is not ready");
                    }
                    if (card.freeBytes() < 100_000) {
                        return fail("sd is full");
                    }
                    recording = true;
                } else if (recording) {
                    recording = false;
                    // A stop always adds one fixed 9-second MP4 to the card, however long the
                    // recording ran, whereas a real camera's file follows the time actually
                    // recorded.
                    card.addVideo("MP4", 9);
                }
                return var("result", "0");
            case "photo.cgi":
                if ("start".equals(q.get("-cmd"))) {
                    if (!card.cardPresent) {
                        return fail("sd is not ready");
                    }
                    if (card.freeBytes() < 100_000) {
                        return fail("sd is full");
                    }
                    card.addPhoto("JPG");
                }
                return var("result", "0");
            case "getcurparameter.cgi":
            case "getsecondmenuitem.cgi": {
                String key = q.get("-workmode") + "/" + q.get("-name");
                if (!values.containsKey(key)) {
                    return fail("no such parameter");
                }
                return var("value", values.get(key)) + var("item", items.get(key));
            }
            case "setcurparameter.cgi": {
                String key = q.get("-workmode") + "/" + q.get("-name");
                String value = q.get("-value");
                if (!items.containsKey(key) || !List.of(items.get(key).split(",")).contains(value)) {
                    return fail("invalid value");
                }
                values.put(key, value);
                return var("result", "0");
            }
            default:
                return fail("unknown cgi");
        }
    }
}
