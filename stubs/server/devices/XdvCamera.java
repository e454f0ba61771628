package devices;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an XDV V3 camera (EK7000 "iCam-AKASO_B_", the RP IOCTRL V3 SDK; the real camera
 * can't be had). On 127.0.0.1 it speaks the link of the SDK stand-in (stubs/java/com/rp/rptool/util/
 * IOCtrlTool: 12-byte little-endian header of session, type and length, then the payload) on camera
 * port 8801, and HTTP on camera port 80. Messages: search 12321 (answered 12322 with its id and
 * address), connect 12288 (12289, or 12290 for a wrong id or password), the app's link 41022, clock
 * 40977/40978, configuration 41012/41013 (fourteen setting indexes and the firmware version),
 * each setting's own command pair (as its settings file names them), card space 41002/41003, take a
 * photo 41016/41017, recording on/off 41018/41019, delete a file 41004/41005, a video's thumbnail
 * 41032 (answered by the event 41033 with the thumbnail's path), format 40991/40992, reset 41044/41045,
 * and the card events 41050 (in) and 41051 (out). Over HTTP: the settings file
 * /system/etc/settings.xml, the card's file database /data/sunxi.db (SQLite, table CdrFile: name,
 * time, path_dev, type (1 photo, 2 video), path_origin, small_resolution_path), the card's files under
 * /mnt/extsd/ and the thumbnails (.bmp) under /mnt/extsd/.thumb/. Real state: settings, recording,
 * the card and its space, the clock set. {@link #pointAppHere()} sets device.host, device.port.8801
 * and device.port.80.
 * <p>
 * The same camera also answers as an RP v3.16 camera (EK7000 "iCam-AKASO_A_", the RP IOCTRL V1 SDK;
 * camera port 8800 for the link, HTTP on 8082): search and connect as above, clock 1599/1600, mode
 * and battery 1636/1637, mode switch 1613/1614, card space in MB 1607/1608, recording 1634 (0 starts,
 * 1 stops; answered 1635 and told by the event 1638: state 6 recording, 5 stopped), photo 1632/1633,
 * a setting by name 1615/1616, the settings' chosen indexes 1617/1618 and 1619/1620 (value and
 * position as shorts), format 1605/1606, reset 1808/1809, delete 1828/1829, a thumbnail 1841 (event
 * 1842), the firmware's install 1845/1846. Over HTTP: the setting keys
 * (/usr/share/minigui/res/lang/setting_keys.xml) and their items (zh-EN.xml), the version
 * (/usr/share/app/sdv/net_config.lua), the file database /tmp/data/.data/sqlite/sunxi.db (its
 * path_origin the file's URL), the files with their .thm thumbnails, and POST /upload (the firmware).
 */
public final class XdvCamera implements AutoCloseable {

    public static final int SEARCH = 12321, SEARCH_RESP = 12322, CONNECT = 12288, CONNECTED = 12289,
            CONNECT_FAILED = 12290, DISCONNECT = 12291;

    public final CameraFiles card = CameraFiles.withSamples("MP4", "JPG");
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public String uid = "XDV3-0001-AKASO";
    public String password = "12345";
    public String firmwareVersion = "EK7000V3-20230301-V1.0";
    public volatile boolean recording;
    /** The app's link flag (41022) and the clock last set (year, month, day, hour, minute, second). */
    public volatile int appLink = -1;
    public volatile int[] clock;
    /** The settings in the order of the configuration message, with their choices and commands. */
    private final Map<String, String[]> choices = new LinkedHashMap<>();
    private final Map<String, Integer> values = new LinkedHashMap<>();
    private final Map<Integer, String> bySendCommand = new LinkedHashMap<>();
    /** RP v3.16: its settings by name with their items, mode, battery, version and the firmware received. */
    private final Map<String, String[]> rpChoices = new LinkedHashMap<>();
    private final Map<String, Integer> rpValues = new LinkedHashMap<>();
    public volatile int mode;
    public int battery = 80;
    public String softwareVersion = "SN_16_230301V1.0";
    public volatile byte[] receivedFirmware;
    public volatile boolean firmwareInstalled;
    private ServerSocket server;
    private HttpServer http;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private int nextSid = 1;

    public XdvCamera() {
        setting("video_resolution", "4K30", "2.7K30", "1080P60", "1080P30", "720P120", "720P60");
        setting("video_time_length", "Off", "1Min", "3Min", "5Min");
        setting("video_delayp", "Off", "1S", "2S", "5S");
        setting("video_slowp", "Off", "1080P120", "720P240");
        setting("record_sound", "Off", "On");
        setting("photo_resolution", "20M", "16M", "12M", "8M");
        setting("Time_take_photos", "Off", "2S", "3S", "5S", "10S");
        setting("Automatically_take_pictures", "Off", "2S", "3S", "5S", "10S");
        setting("Motion_pictures", "Off", "3", "5", "10");
        setting("exposure", "-3", "-2", "-1", "0", "1", "2", "3");
        setting("white_balance", "Auto", "Daylight", "Cloudy", "Tungsten");
        setting("light_freq", "Auto", "50HZ", "60HZ");
        setting("screen_switch", "Off", "1Min", "3Min", "5Min");
        setting("time_water_mark", "Off", "On");
        rpSetting("ml_record_resolution", "4K30FPS", "2.7K30FPS", "1080P60FPS", "1080P30FPS");
        rpSetting("ml_photo_resolution", "20M", "16M", "12M");
        rpSetting("ml_record_interval", "Off", "1s", "2s", "5s");
        rpSetting("mode_timing_pic", "3s", "5s", "10s");
        rpSetting("ml_capture_length", "Unlimited", "5 min", "10 min");
        rpSetting("three_continue_mode", "3", "5", "10");
        rpSetting("mode_loop_rec", "Off", "1 min", "3 min", "5 min");
        rpSetting("ml_camera_timewatermark", "Off", "On");
        rpSetting("time_osd_mode", "Date", "Date/Time");
        rpSetting("ml_shutter", "-2", "-1", "0", "+1", "+2");
        rpSetting("ml_record_slowmotion", "Off", "1080P120FPS", "720P240FPS");
        rpSetting("ml_continue_timing_mode", "Off", "On");
        rpSetting("ml_camera_timedshutdown", "Off", "1 min", "3 min");
        rpSetting("ml_camera_autoscreensaver", "Off", "1 min", "3 min");
        card.capacityBytes = 32L * 1024 * 1024 * 1024;
        defaults();
    }

    private void setting(String id, String... items) {
        bySendCommand.put(0xA100 + 2 * choices.size(), id);
        choices.put(id, items);
    }

    private void rpSetting(String id, String... items) {
        rpChoices.put(id, items);
    }

    private void defaults() {
        for (String id : rpChoices.keySet()) {
            rpValues.put(id, id.equals("ml_shutter") ? 2 : 0);
        }
        for (String id : choices.keySet()) {
            values.put(id, id.equals("exposure") ? 3 : 0);
        }
        values.put("record_sound", 1);
    }

    public XdvCamera start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 5, lo);
        Thread accept = new Thread(this::acceptLoop, "xdv-camera");
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public XdvCamera pointAppHere() {
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.port.8801", String.valueOf(server.getLocalPort()));
        System.setProperty("device.port.80", String.valueOf(http.getAddress().getPort()));
        System.setProperty("device.port.8800", String.valueOf(server.getLocalPort()));
        System.setProperty("device.port.8082", String.valueOf(http.getAddress().getPort()));
        return this;
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        http.stop(0);
    }

    /** The index a setting holds now (a V3 setting, or an RP v3.16 one by its name). */
    public synchronized int setting(String id) {
        return values.containsKey(id) ? values.get(id) : rpValues.get(id);
    }

    /** The card taken out (41051) or put back (41050), told to the connected app. */
    public void cardPresent(boolean present) {
        card.cardPresent = present;
        for (Socket s : clients) {
            send(s, 1, present ? 41050 : 41051, new byte[0]);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "xdv-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int sid = b.getInt();
                int type = b.getInt();
                byte[] payload = new byte[Math.max(0, b.getInt())];
                in.readFully(payload);
                if (!answer(s, sid, type, payload)) {
                    break;
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers one message; false when the app disconnects. */
    private boolean answer(Socket s, int sid, int type, byte[] payload) {
        int value = payload.length >= 4 ? ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
        log.add(type + ":" + value);
        switch (type) {
            case SEARCH: {
                byte[] info = new byte[36];
                byte[] id = uid.getBytes(StandardCharsets.UTF_8);
                byte[] ip = "192.168.100.1".getBytes(StandardCharsets.UTF_8);
                System.arraycopy(id, 0, info, 0, Math.min(20, id.length));
                System.arraycopy(ip, 0, info, 20, ip.length);
                send(s, 0, SEARCH_RESP, info);
                return true;
            }
            case CONNECT: {
                String[] login = new String(payload, StandardCharsets.UTF_8).split("\0", -1);
                boolean ok = login.length == 2 && login[0].equals(uid) && login[1].equals(password);
                synchronized (this) {
                    send(s, ok ? nextSid++ : -1, ok ? CONNECTED : CONNECT_FAILED, new byte[0]);
                }
                return true;
            }
            case DISCONNECT:
                return false;
            case 41022:
                appLink = value;
                return true;
            case 40977: {
                ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                int[] c = new int[6];
                for (int i = 0; i < 6 && b.remaining() >= 4; i++) {
                    c[i] = b.getInt();
                }
                clock = c;
                send(s, sid, 40978, ints(0));
                return true;
            }
            case 41012:
                send(s, sid, 41013, config());
                return true;
            case 41002: {
                ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                b.putLong(card.cardPresent ? card.capacityBytes : 0).putLong(card.freeBytes());
                send(s, sid, 41003, b.array());
                return true;
            }
            case 41016: {
                // A photo is taken when the card has room for it.
                boolean room = card.cardPresent && card.freeBytes() > 4096;
                if (room) {
                    card.addPhoto("JPG");
                }
                send(s, sid, 41017, ints(room ? 0 : -1));
                return true;
            }
            case 41018: {
                int result = 0;
                if (value == 1 && !recording) {
                    if (card.cardPresent && card.freeBytes() > 8192) {
                        recording = true;
                    } else {
                        result = -1;
                    }
                } else if (value == 0 && recording) {
                    recording = false;
                    card.addVideo("MP4", 3);
                }
                send(s, sid, 41019, ints(result));
                return true;
            }
            case 41004: {
                String path = text(payload);
                send(s, sid, 41005, ints(card.delete(path) ? 0 : -1));
                return true;
            }
            case 41032: {
                String path = text(payload);
                String name = CameraFiles.baseName(path);
                String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                byte[] thumb = new byte[256];
                byte[] p = ("/mnt/extsd/.thumb/" + stem + ".bmp").getBytes(StandardCharsets.UTF_8);
                System.arraycopy(p, 0, thumb, 0, p.length);
                send(s, sid, 41033, thumb);
                return true;
            }
            case 40991:
                if (card.cardPresent) {
                    card.format();
                }
                send(s, sid, 40992, ints(card.cardPresent ? 0 : -1));
                return true;
            case 41044:
                synchronized (this) {
                    defaults();
                }
                send(s, sid, 41045, ints(0));
                return true;
            case 1599: {
                ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                int[] c = new int[6];
                for (int i = 0; i < 6 && b.remaining() >= 4; i++) {
                    c[i] = b.getInt();
                }
                clock = c;
                send(s, sid, 1600, ints(0));
                return true;
            }
            case 1636:
                send(s, sid, 1637, ints(mode, battery));
                return true;
            case 1613:
                mode = value;
                send(s, sid, 1614, ints(0));
                return true;
            case 1607: {
                ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                b.putLong(card.cardPresent ? card.capacityBytes >> 20 : 0).putLong(card.freeBytes() >> 20);
                send(s, sid, 1608, b.array());
                return true;
            }
            case 1634: {
                int result = 0;
                if (value == 0 && !recording) {
                    if (card.cardPresent && card.freeBytes() > 8192) {
                        recording = true;
                    } else {
                        result = -1;
                    }
                } else if (value == 1 && recording) {
                    recording = false;
                    card.addVideo("MP4", 3);
                }
                send(s, sid, 1635, ints(result));
                if (result == 0) {
                    send(s, sid, 1638, ints(recording ? 6 : 5, 0));
                }
                return true;
            }
            case 1632: {
                boolean room = card.cardPresent && card.freeBytes() > 4096;
                if (room) {
                    card.addPhoto("JPG");
                }
                send(s, sid, 1633, ints(room ? 0 : -1));
                if (room) {
                    send(s, sid, 1638, ints(4, 0));
                }
                return true;
            }
            case 1615: {
                ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                b.getInt();
                int chosen = b.getInt();
                byte[] name = new byte[Math.max(0, payload.length - 8)];
                b.get(name);
                String id = text(name);
                boolean ok;
                synchronized (this) {
                    ok = rpChoices.containsKey(id) && chosen >= 0 && chosen < rpChoices.get(id).length;
                    if (ok) {
                        rpValues.put(id, chosen);
                    }
                }
                log.add("set " + id + "=" + chosen);
                send(s, sid, 1616, ints(ok ? 0 : -1));
                return true;
            }
            case 1617:
            case 1619:
                send(s, sid, type + 1, rpConfig());
                return true;
            case 1605:
                if (card.cardPresent) {
                    card.format();
                }
                send(s, sid, 1606, ints(card.cardPresent ? 0 : -1));
                return true;
            case 1808:
                synchronized (this) {
                    defaults();
                }
                send(s, sid, 1809, ints(0));
                return true;
            case 1828:
                send(s, sid, 1829, ints(card.delete(text(payload)) ? 0 : -1));
                return true;
            case 1841: {
                String path = text(payload);
                String stem = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : path;
                byte[] resp = new byte[512];
                byte[] p = path.getBytes(StandardCharsets.UTF_8);
                byte[] t = (stem + ".thm").getBytes(StandardCharsets.UTF_8);
                System.arraycopy(p, 0, resp, 0, Math.min(256, p.length));
                System.arraycopy(t, 0, resp, 256, Math.min(256, t.length));
                send(s, sid, 1842, resp);
                return true;
            }
            case 1845:
                firmwareInstalled = receivedFirmware != null;
                send(s, sid, 1846, ints(firmwareInstalled ? 0 : -1));
                return true;
            default: {
                String id = bySendCommand.get(type);
                if (id != null) {
                    boolean ok;
                    synchronized (this) {
                        ok = value >= 0 && value < choices.get(id).length;
                        if (ok) {
                            values.put(id, value);
                        }
                    }
                    send(s, sid, type + 1, ints(ok ? 0 : -1));
                }
                return true;
            }
        }
    }

    private synchronized byte[] config() {
        ByteBuffer b = ByteBuffer.allocate(14 * 4 + 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values.values()) {
            b.putInt(v);
        }
        byte[] fw = firmwareVersion.getBytes(StandardCharsets.UTF_8);
        b.put(fw, 0, Math.min(32, fw.length));
        return b.array();
    }

    /** The chosen index of each RP v3.16 setting, by its position in the setting keys. */
    private synchronized byte[] rpConfig() {
        ByteBuffer b = ByteBuffer.allocate(4 + rpValues.size() * 8).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(rpValues.size());
        int pos = 0;
        for (int v : rpValues.values()) {
            b.putShort((short) v).putShort((short) 0).putShort((short) pos++).putShort((short) 0);
        }
        return b.array();
    }

    private static String text(byte[] payload) {
        int n = 0;
        while (n < payload.length && payload[n] != 0) {
            n++;
        }
        return new String(payload, 0, n, StandardCharsets.UTF_8);
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : v) {
            b.putInt(i);
        }
        return b.array();
    }

    private static void send(Socket s, int sid, int type, byte[] payload) {
        ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(sid).putInt(type).putInt(payload.length);
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(head.array());
                out.write(payload);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        log.add("GET " + path);
        byte[] out;
        String type;
        if (path.equals("/system/etc/settings.xml")) {
            out = settingsXml().getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else if (path.equals("/data/sunxi.db")) {
            out = fileDatabase("http://192.168.100.1");
            type = "application/octet-stream";
        } else if (path.equals("/tmp/data/.data/sqlite/sunxi.db")) {
            out = fileDatabase("http://192.168.10.1:8082");
            type = "application/octet-stream";
        } else if (path.equals("/usr/share/minigui/res/lang/setting_keys.xml")) {
            out = stringArrays(true).getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else if (path.equals("/usr/share/minigui/res/lang/zh-EN.xml")) {
            out = stringArrays(false).getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else if (path.equals("/usr/share/app/sdv/net_config.lua")) {
            out = ("softwareversion=\"" + softwareVersion + "\"\n").getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
            receivedFirmware = ex.getRequestBody().readAllBytes();
            out = "OK".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.toLowerCase().endsWith(".thm")) {
            card.serveWithCompanions(ex);
            return;
        } else if (path.startsWith("/mnt/extsd/.thumb/")) {
            String stem = CameraFiles.baseName(path).replaceFirst("\\.bmp$", "");
            CameraFiles.Entry found = null;
            for (CameraFiles.Entry e : card.list()) {
                if (e.name.startsWith(stem + ".")) {
                    found = e;
                }
            }
            if (found == null || !card.cardPresent) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            out = CameraFiles.thumbnail(stem);
            type = "image/bmp";
        } else {
            card.serve(ex);
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    /** The settings file: the system's and the recorder's sections, then the app's groups of settings. */
    private synchronized String settingsXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n"
                + "<settings name=\"system\"></settings>\n<settings name=\"recorder\"></settings>\n"
                + "<settings name=\"app\">\n<group name=\"camera\">\n");
        int index = 0;
        for (Map.Entry<Integer, String> c : bySendCommand.entrySet()) {
            String id = c.getValue();
            boolean checkbox = id.equals("record_sound") || id.equals("time_water_mark");
            x.append("<set index=\"").append(index++).append("\" id=\"").append(id)
                    .append("\" app_enalbe=\"1\" ui_type=\"").append(checkbox ? "checkbox" : "list")
                    .append("\" cmd_send=\"").append(Integer.toHexString(c.getKey()).toUpperCase())
                    .append("\" cmd_resp=\"").append(Integer.toHexString(c.getKey() + 1).toUpperCase()).append("\">");
            if (!checkbox) {
                for (String item : choices.get(id)) {
                    x.append("<value>").append(item).append("</value>");
                }
            }
            x.append("</set>\n");
        }
        x.append("</group>\n<group name=\"tools\">\n")
                .append("<set index=\"").append(index++).append("\" id=\"format\" app_enalbe=\"1\" ui_type=\"button\" cmd_send=\"A01F\" cmd_resp=\"A020\"></set>\n")
                .append("<set index=\"").append(index).append("\" id=\"reset\" app_enalbe=\"1\" ui_type=\"button\" cmd_send=\"A054\" cmd_resp=\"A055\"></set>\n")
                .append("</group>\n</settings>\n</config>\n");
        return x.toString();
    }

    /** RP v3.16: the setting keys in order (keys), or each setting's items (not keys). */
    private synchronized String stringArrays(boolean keys) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        if (keys) {
            x.append("<string-array name=\"system_setting_keys\">");
            for (String id : rpChoices.keySet()) {
                x.append("<item>").append(id).append("</item>");
            }
            x.append("</string-array>\n");
        } else {
            for (Map.Entry<String, String[]> c : rpChoices.entrySet()) {
                x.append("<string-array name=\"").append(c.getKey()).append("\">");
                for (String item : c.getValue()) {
                    x.append("<item>").append(item).append("</item>");
                }
                x.append("</string-array>\n");
            }
        }
        return x.append("</resources>\n").toString();
    }

    /** The card's file database, written afresh from the card; path_origin is the file's URL on base. */
    private byte[] fileDatabase(String base) throws IOException {
        File f = File.createTempFile("sunxi", ".db");
        f.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        try {
            db.execSQL("CREATE TABLE CdrFile (name TEXT, time INTEGER, path_dev TEXT, type TEXT,"
                    + " path_origin TEXT, small_resolution_path TEXT)");
            if (card.cardPresent) {
                for (CameraFiles.Entry e : card.list()) {
                    String dir = e.isVideo() ? "/mnt/extsd/video/" : "/mnt/extsd/photo/";
                    ContentValues row = new ContentValues();
                    row.put("name", e.name);
                    row.put("time", e.time);
                    row.put("path_dev", dir + e.name);
                    row.put("type", e.isVideo() ? "2" : "1");
                    row.put("path_origin", base + dir + e.name);
                    row.put("small_resolution_path", base + dir + e.name);
                    db.insert("CdrFile", null, row);
                }
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        f.delete();
        return bytes;
    }
}
