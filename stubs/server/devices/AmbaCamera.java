/*
 * Serves a camera's command, data and HTTP channels on loopback ephemeral ports, so start() must
 * run before pointAppHere(), which reads those ports into system properties. Each command
 * connection's thread parses brace-matched JSON objects and passes them to the synchronized
 * handle(), which changes the shared token, work state, settings, card and firmware fields and
 * logs every request; a request without the current token gets rval -4, except msg_id 257. Replies
 * go to the command client that connected most recently. File and firmware transfers send their
 * reply first, then take the latest data connection, waiting about five seconds at most, and close
 * it afterwards.
 */
package devices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an Ambarella-family camera (the real camera can't be had). On 127.0.0.1 it runs the
 * three channels the app uses: the JSON command socket (camera port 7878: requests carry token and
 * msg_id, replies the same msg_id with rval, events have no rval), the data socket (camera port
 * 8787: file, thumbnail and firmware bytes) and HTTP (camera port 80: /AMBA/.../name with Range).
 * It keeps real state: session token, work state (idle, vf, record, capture), settings with their
 * option lists, the SD card (files, space, presence), battery, and the firmware it received.
 * {@link #pointAppHere()} sets device.host and device.port.N so the app reaches it.
 */
public final class AmbaCamera implements AutoCloseable {

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public String softVersion = "AMBA_20230510_V1.0";
    public int battery = 80;
    public boolean charging;
    public String workState = "idle";
    public String workModeCode = "0";
    public byte[] receivedFirmware;
    public boolean firmwareBurned;
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Current value ("key label") and options of each setting, by setting id. */
    private final Map<Integer, String[]> options = new LinkedHashMap<>();
    private final Map<Integer, String> values = new LinkedHashMap<>();

    private ServerSocket cmdServer;
    private ServerSocket dataServer;
    private HttpServer http;
    private volatile OutputStream cmdOut;
    private final List<Socket> cmdClients = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile Socket dataSocket;
    private int token;
    private int nextToken = 1;

    public AmbaCamera() {
        defaults();
    }

    private void defaults() {
        options.clear();
        values.clear();
        setting(2004, "1 4K_16x9", "0 4K_4x3", "1 4K_16x9", "4 1080P60", "5 1080P30");
        setting(4015, "0 H.264", "0 H.264", "1 H.265");
        setting(2005, "0 WIDE", "0 WIDE", "1 STD");
        setting(2006, "0 ON", "0 OFF", "0 ON");
        setting(2019, "0 4X", "0 4X", "1 8X");
        setting(1003, "0 NUM_3", "0 NUM_3", "1 NUM_5", "2 NUM_10");
        setting(1005, "2 1S", "2 1S", "3 2S", "4 5S", "5 10S");
        setting(1006, "1 3S", "0 OFF", "1 3S", "2 5S", "3 10S");
        setting(4012, "1 ON", "0 OFF", "1 ON");
        setting(2020, "0 OFF", "0 OFF", "1 1MIN", "2 3MIN");
        setting(1018, "0 OFF", "0 OFF", "1 1MIN", "2 3MIN");
    }

    private void setting(int id, String value, String... opts) {
        options.put(id, opts);
        values.put(id, value);
    }

    public synchronized String settingValue(int id) {
        return values.getOrDefault(id, "0 OFF");
    }

    public AmbaCamera start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        cmdServer = new ServerSocket(0, 5, lo);
        dataServer = new ServerSocket(0, 5, lo);
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/AMBA/", ex -> card.serve(ex));
        http.start();
        daemon("amba-cmd", this::acceptCommands);
        daemon("amba-data", this::acceptData);
        return this;
    }

    /** Points the app's camera addresses and ports at this stand-in. */
    public AmbaCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.7878", String.valueOf(cmdServer.getLocalPort()));
        System.setProperty("device.port.8787", String.valueOf(dataServer.getLocalPort()));
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() throws IOException {
        cmdServer.close();
        for (Socket s : cmdClients) {
            s.close();
        }
        dataServer.close();
        http.stop(0);
        Socket d = dataSocket;
        if (d != null) {
            d.close();
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptData() {
        try {
            while (true) {
                dataSocket = dataServer.accept();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void acceptCommands() {
        try {
            while (true) {
                Socket s = cmdServer.accept();
                daemon("amba-cmd-conn", () -> serve(s));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket s) {
        cmdClients.add(s);
        try (Socket sock = s) {
            cmdOut = sock.getOutputStream();
            Reader in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8);
            String msg;
            while ((msg = readObject(in)) != null) {
                JsonObject req = JsonParser.parseString(msg).getAsJsonObject();
                JsonObject reply = handle(req);
                if (reply != null) {
                    send(reply);
                }
            }
        } catch (IOException e) {
            // the app closed the socket
        }
    }

    /** One JSON object from the stream, by matching braces outside strings. */
    static String readObject(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean str = false;
        boolean esc = false;
        int c;
        while ((c = in.read()) >= 0) {
            char ch = (char) c;
            if (depth == 0 && ch != '{') {
                continue;
            }
            sb.append(ch);
            if (str) {
                if (esc) {
                    esc = false;
                } else if (ch == '\\') {
                    esc = true;
                } else if (ch == '"') {
                    str = false;
                }
            } else if (ch == '"') {
                str = true;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}' && --depth == 0) {
                return sb.toString();
            }
        }
        return null;
    }

    private synchronized void send(JsonObject o) throws IOException {
        OutputStream out = cmdOut;
        if (out != null) {
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Sends an event (a message without rval) to the app. */
    public void event(int msgId, String type, String param) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("msg_id", msgId);
        if (type != null) {
            o.addProperty("type", type);
        }
        if (param != null) {
            o.addProperty("param", param);
        }
        send(o);
    }

    private static JsonObject ok(int msgId) {
        JsonObject o = new JsonObject();
        o.addProperty("rval", 0);
        o.addProperty("msg_id", msgId);
        return o;
    }

    private static JsonObject fail(int msgId, int rval) {
        JsonObject o = ok(msgId);
        o.addProperty("rval", rval);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    synchronized JsonObject handle(JsonObject req) throws IOException {
        int id = req.get("msg_id").getAsInt();
        String param = str(req, "param");
        log.add(id + (param == null ? "" : " " + param));
        if (id != 257 && (!req.has("token") || req.get("token").getAsInt() != token)) {
            return fail(id, -4); // invalid token: no session
        }
        JsonObject r = ok(id);
        switch (id) {
            case 257:
                token = nextToken++;
                r.addProperty("param", token);
                return r;
            case 258:
                token = 0;
                return r;
            case 259:
                workState = "vf";
                return r;
            case 260:
            case 261:
            case 4013:
            case 4017:
            case 3014:
            case 30141:
            case 1283:
            case 1287:
            case 1014:
            case 1015:
                if (id == 260) {
                    workState = "idle";
                }
                if (id == 1014 || id == 1015) {
                    workModeCode = param;
                }
                return r;
            case 4014:
                r.addProperty("work_state", workState);
                return r;
            case 4007:
                r.addProperty("SoftVersion", softVersion);
                return r;
            case 4010:
                r.addProperty("ChargeState", charging ? "ON" : "OFF");
                r.addProperty("BatteryVoltage", battery);
                return r;
            case 4009:
                r.addProperty("video_remain", card.cardPresent ? (int) (card.freeBytes() / 10_000) : -1);
                r.addProperty("photo_remain", card.cardPresent ? (int) (card.freeBytes() / 100_000) : -1);
                return r;
            case 4011:
                r.addProperty("param", !card.cardPresent ? "CARD_STATUS_NO_CARD"
                        : card.freeBytes() < 100_000 ? "CARD_STATUS_NOT_ENOUGH_SPACE" : "CARD_STATUS_CHECK_PASS");
                return r;
            case 2001:
                if (!card.cardPresent) {
                    return fail(id, -17);
                }
                workState = "record";
                return r;
            case 2002:
                if ("record".equals(workState)) {
                    card.addVideo("MP4", 8);
                }
                workState = "vf";
                return r;
            case 1001:
                if (!card.cardPresent) {
                    return fail(id, -17);
                }
                workState = "capture";
                card.addPhoto("JPG");
                workState = "vf";
                return r;
            case 10011:
                workState = "vf";
                return r;
            case 1003:
            case 1006:
                values.put(id, optionFor(id, param));
                return r;
            case 4008: {
                int sid = Integer.parseInt(param);
                StringBuilder sb = new StringBuilder(String.valueOf(sid));
                for (String o : options.getOrDefault(sid, new String[]{"0 OFF", "1 ON"})) {
                    sb.append('\t').append(o);
                }
                r.addProperty("param", sb.toString());
                return r;
            }
            case 1282: {
                JsonArray listing = new JsonArray();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (CameraFiles.Entry e : card.list()) {
                    JsonObject item = new JsonObject();
                    item.addProperty(e.name, f.format(new Date(e.time * 1000)));
                    listing.add(item);
                }
                r.add("listing", listing);
                return r;
            }
            case 1281:
                return card.delete(param) ? r : fail(id, -26);
            case 1026: {
                CameraFiles.Entry e = card.get(param);
                if (e == null) {
                    return fail(id, -26);
                }
                r.addProperty("size", e.data.length);
                r.addProperty("duration", e.durationSeconds);
                return r;
            }
            case 1285:
            case 1025: {
                CameraFiles.Entry e = card.get(param);
                if (e == null) {
                    return fail(id, -26);
                }
                byte[] bytes = id == 1025 ? thumb(e) : e.data;
                r.addProperty("size", bytes.length);
                r.addProperty("thumb_file", e.name);
                r.addProperty("md5sum", md5(bytes));
                send(r);
                writeData(bytes);
                if (id == 1285) {
                    event(7, "get_file_complete", param);
                }
                return null;
            }
            case 1286: {
                int size = req.get("size").getAsInt();
                send(r);
                receivedFirmware = readData(size);
                event(7, "put_file_complete", param);
                return null;
            }
            case 8:
                if (receivedFirmware == null) {
                    return fail(id, -26);
                }
                firmwareBurned = true;
                return r;
            case 3016:
                card.format();
                send(r);
                event(4, "sd_format_complete", null);
                return null;
            case 3017:
                defaults();
                return r;
            case 3:
                JsonArray all = new JsonArray();
                for (Map.Entry<Integer, String> v : values.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty(String.valueOf(v.getKey()), v.getValue());
                    all.add(item);
                }
                r.add("param", all);
                return r;
            default:
                // ids ending in 1 read a setting (id * 10 + 1); other setting ids set one
                if (id > 1000 && id % 10 == 1 && id / 10 > 1000) {
                    r.addProperty("param", values.getOrDefault(id / 10, "0 OFF"));
                    return r;
                }
                if (id > 1000 && id < 10000 && param != null) {
                    values.put(id, optionFor(id, param));
                    return r;
                }
                return fail(id, -13);
        }
    }

    private String optionFor(int id, String key) {
        for (String o : options.getOrDefault(id, new String[]{"0 OFF", "1 ON"})) {
            if (o.split(" ")[0].equals(key)) {
                return o;
            }
        }
        return key + " " + key;
    }

    private static byte[] thumb(CameraFiles.Entry e) {
        return CameraFiles.thumbnail(e.name);
    }

    /** Each transfer uses the data connection the app opened for it; it is closed afterwards. */
    private void writeData(byte[] bytes) throws IOException {
        try (Socket d = waitData()) {
            d.getOutputStream().write(bytes);
            d.getOutputStream().flush();
        }
    }

    private byte[] readData(int size) throws IOException {
        try (Socket d = waitData()) {
            InputStream in = d.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (out.size() < size) {
                int n = in.read(buf, 0, Math.min(buf.length, size - out.size()));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private Socket waitData() throws IOException {
        for (int i = 0; i < 100 && dataSocket == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Socket d = dataSocket;
        dataSocket = null;
        if (d == null) {
            throw new IOException("no data connection");
        }
        return d;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
