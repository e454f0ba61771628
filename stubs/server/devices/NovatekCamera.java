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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Novatek-family camera (the real camera can't be had). On 127.0.0.1 it answers the
 * HTTP command interface (camera port 80: GET /?custom=1&cmd=NNNN[&par=N][&str=S] with XML
 * answers, files under /DCIM/..., thumbnails with ?custom=1&cmd=4001, firmware POST /sd) and the
 * notify socket (camera port 3333) that pushes XML status messages. It keeps real state: mode,
 * settings and their menu, recording, battery level, the SD card and the received firmware.
 * {@link #pointAppHere()} sets device.host and device.port.N so the app reaches it.
 */
public final class NovatekCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public String version = "NT96_LE_20230510_V1.0";
    /** 0 full ... 4 low, 5 charging (the camera's levels). */
    public int batteryLevel = 1;
    public int mode = 2;
    public boolean recording;
    public boolean previewing;
    public byte[] receivedFirmware;
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final Map<Integer, String[]> menu = new LinkedHashMap<>();
    private final Map<Integer, Integer> values = new LinkedHashMap<>();
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ServerSocket notifyServer;

    public NovatekCamera() {
        defaults();
    }

    private void defaults() {
        menu.clear();
        values.clear();
        setting(2002, 0, "3840x2160P30", "2688x1520P30", "1920x1080P60");
        setting(1002, 0, "20M", "16M", "12M");
        setting(9015, 0, "3PIC", "5PIC", "10PIC");
        setting(1012, 1, "1SEC", "2SEC", "5SEC", "10SEC");
        setting(9010, 0, "3S", "5S", "10S");
        setting(9134, 0, "2X", "4X");
        setting(3040, 0, "OFF", "1SEC", "5SEC");
        setting(2007, 1, "OFF", "ON");
        setting(3061, 0, "OFF", "ON");
    }

    private void setting(int cmd, int value, String... ids) {
        menu.put(cmd, ids);
        values.put(cmd, value);
    }

    public synchronized int settingValue(int cmd) {
        return values.getOrDefault(cmd, -1);
    }

    public NovatekCamera start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        notifyServer = new ServerSocket(0, 5, lo);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    notifyClients.add(notifyServer.accept());
                }
            } catch (IOException e) {
                // closed
            }
        }, "novatek-notify");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public NovatekCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        System.setProperty("device.port.3333", String.valueOf(notifyServer.getLocalPort()));
        return this;
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        notifyServer.close();
        for (Socket s : notifyClients) {
            s.close();
        }
    }

    /** Pushes a status message on the notify socket, as the camera does on its own events. */
    public void notifyStatus(int cmd, int status) {
        byte[] msg = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd
                + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : notifyClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(msg);
                out.flush();
            } catch (IOException e) {
                notifyClients.remove(s);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/sd")) {
            receivedFirmware = multipartFile(ex.getRequestBody());
            log.add("upload " + receivedFirmware.length);
            reply(ex, status(-1, receivedFirmware.length > 0 ? 0 : -1));
            return;
        }
        String cmd = q.get("cmd");
        if (!path.equals("/") && !"4001".equals(cmd)) {
            card.serve(ex);
            return;
        }
        if ("4001".equals(cmd)) {
            CameraFiles.Entry e = card.get(path);
            if (e == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] thumb = CameraFiles.thumbnail(e.name);
            ex.getResponseHeaders().add("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, thumb.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(thumb);
            }
            return;
        }
        log.add("cmd " + cmd + (q.containsKey("par") ? " par " + q.get("par") : "")
                + (q.containsKey("str") ? " str " + q.get("str") : ""));
        reply(ex, command(Integer.parseInt(cmd), q.get("par"), q.get("str")));
    }

    private static void reply(HttpExchange ex, String xml) throws IOException {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String status(int cmd, int status) {
        return function(cmd, status, "");
    }

    private static String function(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                + status + "</Status>\n" + extra + "</Function>\n";
    }

    private static String value(int cmd, Object value) {
        return function(cmd, 0, "<Value>" + value + "</Value>\n");
    }

    private boolean cardFull() {
        return card.freeBytes() < 100_000;
    }

    synchronized String command(int cmd, String par, String str) {
        switch (cmd) {
            case 3016: // heartbeat: the current mode
                return status(cmd, mode);
            case 3001:
                if (recording) {
                    return status(cmd, -1);
                }
                mode = Integer.parseInt(par);
                return status(cmd, 0);
            case 8880:
                previewing = "1".equals(par);
                return status(cmd, 0);
            case 3012:
                return function(cmd, 0, "<String>" + version + "</String>\n");
            case 3019:
                return value(cmd, batteryLevel);
            case 3024: // card status: 1 ready, 0 no card
                return value(cmd, card.cardPresent ? 1 : 0);
            case 3088:
            case 3005:
            case 3006:
                return status(cmd, 0);
            case 2009: // seconds of video left
                return value(cmd, card.freeBytes() / 10_000);
            case 1003: // photos left
                return value(cmd, card.freeBytes() / 100_000);
            case 2001: // record start (1) / stop (0)
                if ("1".equals(par)) {
                    if (!card.cardPresent) {
                        return status(cmd, -1);
                    }
                    if (cardFull()) {
                        return status(cmd, -11);
                    }
                    recording = true;
                } else if (recording) {
                    recording = false;
                    // In this stub, stopping a recording always adds a 6-second clip, however long
                    // the recording ran. A real camera's clip lasts as long as the recording did.
                    card.addVideo("MP4", 6);
                    notifyStatus(3020, 2);
                }
                return status(cmd, 0);
            case 1001: // take a photo
                if (!card.cardPresent) {
                    return status(cmd, -1);
                }
                if (cardFull()) {
                    return status(cmd, -11);
                }
                CameraFiles.Entry photo = card.addPhoto("JPG");
                return function(cmd, 0, "<File>\n<NAME>" + photo.name + "</NAME>\n<FPATH>A:\\DCIM\\"
                        + photo.name + "</FPATH>\n</File>\n");
            case 3010: // format
                if (!card.cardPresent) {
                    return status(cmd, -52);
                }
                card.format();
                return status(cmd, 0);
            case 3011: // reset settings
                defaults();
                return status(cmd, 0);
            case 3014: {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
                for (Map.Entry<Integer, Integer> e : values.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue())
                            .append("</Status>\n");
                }
                return sb.append("</Function>\n").toString();
            }
            case 3031: {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<CHK>1</CHK>\n");
                for (Map.Entry<Integer, String[]> e : menu.entrySet()) {
                    sb.append("<Item>\n<Cmd>").append(e.getKey()).append("</Cmd>\n<Name>").append(e.getKey())
                            .append("</Name>\n<MenuList>\n");
                    String[] ids = e.getValue();
                    for (int i = 0; i < ids.length; i++) {
                        sb.append("<Option>\n<Index>").append(i).append("</Index>\n<Id>").append(ids[i])
                                .append("</Id>\n</Option>\n");
                    }
                    sb.append("</MenuList>\n</Item>\n");
                }
                return sb.append("</LIST>\n").toString();
            }
            case 3015: {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
                for (CameraFiles.Entry e : card.list()) {
                    sb.append("<ALLFile>\n<File>\n<NAME>").append(e.name).append("</NAME>\n<FPATH>A:\\DCIM\\")
                            .append(e.name).append("</FPATH>\n<SIZE>").append(e.data.length).append("</SIZE>\n<TIME>")
                            .append(e.time * 1000).append("</TIME>\n");
                    if (e.isVideo()) {
                        sb.append("<DURATION>").append(e.durationSeconds).append("</DURATION>\n");
                    }
                    sb.append("</File>\n</ALLFile>\n");
                }
                return sb.append("</LIST>\n").toString();
            }
            case 4003: // delete
                return status(cmd, str != null && card.delete(str) ? 0 : -1);
            case 3013: // firmware check after the upload: 0 when an image was received, which
                // the camera then installs (the stand-in's image is the text of its new version)
                if (receivedFirmware == null || receivedFirmware.length == 0) {
                    return status(cmd, -1);
                }
                version = new String(receivedFirmware, StandardCharsets.UTF_8).trim();
                return status(cmd, 0);
            default:
                if (menu.containsKey(cmd) && par != null) {
                    int v = Integer.parseInt(par);
                    if (v < 0 || v >= menu.get(cmd).length) {
                        return status(cmd, -1);
                    }
                    values.put(cmd, v);
                    return status(cmd, 0);
                }
                return status(cmd, -256);
        }
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    static byte[] multipartFile(InputStream in) throws IOException {
        byte[] body = in.readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (lineEnd < 0) {
            return new byte[0];
        }
        String boundary = text.substring(0, lineEnd);
        int start = text.indexOf("\r\n\r\n", lineEnd);
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, start + 4, end - start - 4);
        return out.toByteArray();
    }
}
