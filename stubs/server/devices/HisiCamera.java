/*
 * Answers a HiSilicon camera's hisnet CGI calls on loopback from in-memory state, takes a firmware
 * upload and serves every other path from its CameraFiles card. The handler routes under the
 * camera's lock: POST /sd goes to receive, CGI paths go to answer, and any other path gets a null
 * answer, which sends it to the card outside the lock. An empty answer is sent as 200 with no
 * body. Work-mode calls use the current work mode when -workmode is absent. Parameters live under
 * "workmode/type" keys, or under the type alone for common ones. The upload is refused until
 * checkupgradepktinfo.cgi has set announcedSize to zero or more, so the check must come first.
 */
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a HiSilicon camera with the hisnet CGI interface (Brave 7 / V50X family; the real
 * camera can't be had). On 127.0.0.1 it answers /cgi-bin/hisnet/*.cgi (camera port 80) in the
 * camera's form (var name="value"; lines, SvrFuncResult on failure) with real state: the work
 * mode, parameters per work mode and common ones with their capabilities, recording, battery, the
 * SD card and its free space, the client the app registers for events. It serves the card's files
 * (with .THM and .LRV companions) and the firmware steps: checkupgradepktinfo.cgi with -model,
 * -softversion and -pktlen (refused when the card is missing or the package does not fit), then
 * POST /sd, a multipart form whose "fw" part it keeps as the received package. Unknown CGIs answer
 * SvrFuncResult="-1". {@link #pointAppHere()} sets device.host, device.port.80 and the phone's
 * event port (9000), to which {@link #pushEvent} sends JSON events.
 */
public final class HisiCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public final List<String> log = new ArrayList<>();
    /** The version the last package check announced, and the package's bytes once received. */
    public String announcedVersion;
    public long announcedSize = -1;
    public byte[] receivedFirmware;
    public String receivedFileName;
    public String softVersion = "Brave7-20230510-V1.2";
    public int battery = 76;
    public boolean charging;
    public String workMode = "NORM_REC";
    public boolean recording;
    /** The phone's address the app registered for events, null when none. */
    public String client;
    /** Current value and capability of each parameter, by "workmode/type" (common ones by type). */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> capabilities = new HashMap<>();
    private HttpServer http;

    public HisiCamera() {
        defaults();
    }

    private void defaults() {
        values.clear();
        capabilities.clear();
        for (String mode : new String[]{"NORM_REC", "LPSE_REC", "RECSNAP"}) {
            param(mode + "/MEDIAMODE", "4K30", "4K30,2.7K30,1080P60,1080P30");
            param(mode + "/TIME_OSD", "OFF", "OFF,Date/Time,Date");
            param(mode + "/PROTUNE_WB", "AUTO", "AUTO,3200K,4000K,5400K,6700K,8000K");
            param(mode + "/LDC", "0", "0,1");
        }
        param("NORM_REC/LOOP_TYPE", "OFF", "OFF,1MIN,3MIN,5MIN");
        param("LPSE_REC/LAPSE_INTERVAL", "1S", "1S,5S,10S,1MIN");
        param("RECSNAP/RECSNAP_INTERVAL", "5S", "5S,10S,30S");
        for (String mode : new String[]{"SING_PHOTO", "BURST", "DLAY_PHOTO"}) {
            param(mode + "/MEDIAMODE", "16M", "20M,16M,12M");
            param(mode + "/TIME_OSD", "OFF", "OFF,Date/Time,Date");
            param(mode + "/PROTUNE_WB", "AUTO", "AUTO,3200K,4000K,5400K,6700K,8000K");
            param(mode + "/LDC", "0", "0,1");
        }
        param("BURST/BURST_TYPE", "3", "3,5,10");
        param("DLAY_PHOTO/DELAY_TIME", "3S", "3S,5S,10S");
        param("FOV", "WIDE", "WIDE,MEDIUM,NARROW");
        param("SCREEN_DORMANT", "1MIN", "OFF,1MIN,3MIN,5MIN");
        param("SYS_DORMANT", "OFF", "OFF,3MIN,5MIN");
    }

    private void param(String key, String value, String capability) {
        values.put(key, value);
        capabilities.put(key, capability);
    }

    /** A parameter's value: common ones by type, the others by work mode and type. */
    public synchronized String parameter(String key) {
        return values.get(key);
    }

    public HisiCamera start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public HisiCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        // The phone listens for the camera's events on port 9000; a free one here.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("device.port.9000", String.valueOf(free.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Sends one event to the registered phone's event port, as the camera does. */
    public void pushEvent(String eventId, String payload) throws IOException {
        int port = Integer.getInteger("device.port.9000", 9000);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            String json = "{\"eventid\":\"" + eventId + "\",\"payload\":\"" + payload + "\"}";
            s.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/sd")) {
                byte[] body = readAll(ex.getRequestBody());
                log.add("upload " + body.length);
                answer = receive(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.startsWith("/cgi-bin/hisnet/")) {
                String cgi = path.substring("/cgi-bin/hisnet/".length());
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                log.add(cgi + " " + q);
                answer = answer(cgi, q);
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            card.serveWithCompanions(ex);
            return;
        }
        if (answer.isEmpty()) {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private static String var(String name, Object value) {
        return "var " + name + "=\"" + value + "\";\r\n";
    }

    private static String fail(String reason) {
        return "SvrFuncResult=\"" + reason + "\"\n";
    }

    private String answer(String cgi, Map<String, String> q) {
        String mode = q.getOrDefault("-workmode", workMode);
        String type = q.get("-type");
        switch (cgi) {
            case "getdeviceattr.cgi":
                return var("model", "Brave7") + var("softversion", softVersion);
            case "setsystime.cgi":
                return "true";
            case "client.cgi":
                client = "register".equals(q.get("-operation")) ? q.get("-ip") : null;
                return var("operation", q.get("-operation"));
            case "getbatterycapacity.cgi":
                return var("capacity", battery) + var("charge", charging ? 1 : 0);
            case "getsdstatus.cgi":
                if (!card.cardPresent) {
                    return fail("sd is not ready");
                }
                return var("sdstatus", "0") + var("sdfreespace", card.freeBytes() / 1048576)
                        + var("sdtotalspace", card.capacityBytes / 1048576);
            case "sdcommand.cgi":
                if (!card.cardPresent) {
                    return fail("sd is not ready");
                }
                card.format();
                return var("sdstatus", "0");
            case "reset.cgi":
                defaults();
                workMode = "NORM_REC";
                return var("reset", "0");
            case "getworkmode.cgi":
                return var("workmode", workMode);
            case "setworkmode.cgi":
                if (recording) {
                    return fail("busy");
                }
                if (!values.containsKey(mode + "/MEDIAMODE")) {
                    return fail("no such workmode");
                }
                workMode = mode;
                return var("workmode", workMode);
            case "workmodecmd.cgi":
                return command(q.get("-cmd"));
            case "getworkmodeparam.cgi":
            case "getworkmodeparamcapability.cgi":
            case "setworkmodeparam.cgi":
                return parameter(cgi, mode + "/" + type, q.get("-value"));
            case "getcommparam.cgi":
            case "getcommparamcapability.cgi":
            case "setcommparam.cgi":
                return parameter(cgi, type, q.get("-value"));
            case "getfilelist.cgi": {
                int from = (int) Math.max(0, parseLong(q.get("-start")));
                long to = parseLong(q.get("-end"));
                List<CameraFiles.Entry> files = card.list();
                StringBuilder sb = new StringBuilder();
                for (int i = from; i < files.size() && i <= to; i++) {
                    sb.append("DCIM/").append(files.get(i).name).append(';');
                }
                return sb.toString();
            }
            case "getfileinfo.cgi": {
                CameraFiles.Entry e = card.get(q.getOrDefault("-name", ""));
                if (e == null) {
                    return fail("no such file");
                }
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                return var("size", e.data.length) + var("time", e.durationSeconds * 1000L)
                        + var("create", f.format(new Date(e.time * 1000)));
            }
            case "deletefile.cgi":
                return card.delete(q.getOrDefault("-name", "")) ? var("delete", "0") : fail("no such file");
            default:
                break;
        }
        if (cgi.equals("checkupgradepktinfo.cgi")) {
            if (!card.cardPresent) {
                return "SvrFuncResult=\"sd is not ready\"\n";
            }
            long size = parseLong(q.get("-pktlen"));
            if (size < 0 || size > card.freeBytes()) {
                return "SvrFuncResult=\"sd is full\"\n";
            }
            announcedVersion = q.get("-softversion");
            announcedSize = size;
            return "var model=\"" + q.get("-model") + "\";\nvar softversion=\"" + announcedVersion
                    + "\";\nvar pktlen=\"" + size + "\";\n";
        }
        return "SvrFuncResult=\"-1\"\n";
    }

    /** get / set a parameter's value, or its capability (the values it accepts). */
    private String parameter(String cgi, String key, String value) {
        if (!values.containsKey(key)) {
            return fail("no such parameter");
        }
        if (cgi.startsWith("set")) {
            if (recording) {
                return fail("busy");
            }
            if (!List.of(capabilities.get(key).split(",")).contains(value)) {
                return fail("invalid value");
            }
            values.put(key, value);
            return var("value", value);
        }
        return cgi.contains("capability") ? var("capability", capabilities.get(key)) : var("value", values.get(key));
    }

    /** Starts or stops the work mode: a video is recorded until the stop, a photo taken at once. */
    private String command(String cmd) {
        if ("start".equals(cmd)) {
            if (!card.cardPresent) {
                return fail("sd is not ready");
            }
            if (card.freeBytes() < 100_000) {
                return fail("sd is full");
            }
            if (workMode.endsWith("_REC") || workMode.equals("RECSNAP")) {
                recording = true;
            } else {
                card.addPhoto("JPG");
            }
            return var("cmd", cmd);
        }
        if ("stop".equals(cmd)) {
            if (recording) {
                recording = false;
                // A stop always adds one fixed 9-second MP4 to the card, however long the
                // recording ran, whereas a real camera's file follows the time actually recorded.
                card.addVideo("MP4", 9);
            }
            return var("cmd", cmd);
        }
        return fail("invalid cmd");
    }

    /** Keeps the "fw" part of a multipart form; refused when no package check came first. */
    private String receive(String contentType, byte[] body) {
        if (announcedSize < 0 || contentType == null || !contentType.contains("boundary=")) {
            return "SvrFuncResult=\"-1\"\n";
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"fw\"");
        if (part < 0) {
            return "SvrFuncResult=\"-1\"\n";
        }
        int name = text.indexOf("filename=\"", part);
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            return "SvrFuncResult=\"-1\"\n";
        }
        if (name >= 0 && name < start) {
            receivedFileName = text.substring(name + 10, text.indexOf('"', name + 10));
        }
        receivedFirmware = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        return "var upload=\"" + receivedFirmware.length + "\";\n";
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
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
