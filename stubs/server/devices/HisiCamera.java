package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a HiSilicon camera with the hisnet CGI interface (Brave 7 family; the real camera
 * can't be had). On 127.0.0.1 it answers the firmware steps the app sends (camera port 80):
 * /cgi-bin/hisnet/checkupgradepktinfo.cgi with -model, -softversion and -pktlen (refused with
 * SvrFuncResult when the card is missing or the package does not fit), then POST /sd, a multipart
 * form whose "fw" part it keeps as the received package. Other CGIs answer SvrFuncResult="-1".
 * {@link #pointAppHere()} sets device.host and device.port.80.
 */
public final class HisiCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public final List<String> log = new ArrayList<>();
    /** The version the last package check announced, and the package's bytes once received. */
    public String announcedVersion;
    public long announcedSize = -1;
    public byte[] receivedFirmware;
    public String receivedFileName;
    private HttpServer http;

    public HisiCamera start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public HisiCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        return this;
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
            ex.sendResponseHeaders(404, -1);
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

    private String answer(String cgi, Map<String, String> q) {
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
