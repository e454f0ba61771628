package devices;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SD card of a camera stand-in (replaces the card of a real camera): named files with their
 * bytes and times, a capacity, and the card's presence. Shared by the device stand-ins of this
 * package, which also serve the files over HTTP with Range (resumed downloads) through
 * {@link #serve}.
 */
public final class CameraFiles {

    public static final class Entry {
        /** Stable number of the file on this card. */
        public final int id;
        public final String name;
        public final byte[] data;
        /** Seconds since the epoch. */
        public final long time;
        public final int durationSeconds;

        Entry(int id, String name, byte[] data, long time, int durationSeconds) {
            this.id = id;
            this.name = name;
            this.data = data;
            this.time = time;
            this.durationSeconds = durationSeconds;
        }

        public boolean isVideo() {
            String n = name.toUpperCase();
            return n.endsWith(".MP4") || n.endsWith(".MOV");
        }
    }

    private final Map<String, Entry> files = new LinkedHashMap<>();
    public long capacityBytes = 64L * 1024 * 1024;
    public boolean cardPresent = true;
    private int counter = 1;
    private int nextId = 1;
    private long clock = 1_700_000_000L;

    /** A card with two videos and two photos. */
    public static CameraFiles withSamples(String videoExt, String photoExt) {
        CameraFiles f = new CameraFiles();
        f.addVideo(videoExt, 12);
        f.addPhoto(photoExt);
        f.addVideo(videoExt, 5);
        f.addPhoto(photoExt);
        return f;
    }

    public synchronized Entry addVideo(String ext, int seconds) {
        return addVideo("VID", ext, seconds, "avc1");
    }

    /**
     * A video named prefix + number (a camera names a super-steady recording SUPE...), with the
     * given sample entry (avc1 = H.264, hvc1 = H.265, jpeg = MJPEG).
     */
    public synchronized Entry addVideo(String prefix, String ext, int seconds, String sampleEntry) {
        String name = String.format("%s%04d.%s", prefix, counter++, ext);
        return put(name, mp4(name, seconds, sampleEntry, 4096 + seconds * 100), seconds);
    }

    public synchronized Entry addPhoto(String ext) {
        String name = String.format("IMG%04d.%s", counter++, ext);
        return put(name, picture(name, 320, 180, 2048), 0);
    }

    public synchronized Entry put(String name, byte[] data, int seconds) {
        clock += 60;
        Entry e = new Entry(nextId++, name, data, clock, seconds);
        files.put(name, e);
        return e;
    }

    public synchronized Entry get(String name) {
        return files.get(baseName(name));
    }

    public synchronized boolean delete(String name) {
        return files.remove(baseName(name)) != null;
    }

    public synchronized void format() {
        files.clear();
    }

    public synchronized List<Entry> list() {
        return new ArrayList<>(files.values());
    }

    public synchronized long usedBytes() {
        long used = 0;
        for (Entry e : files.values()) {
            used += e.data.length;
        }
        return used;
    }

    public synchronized long freeBytes() {
        return cardPresent ? Math.max(0, capacityBytes - usedBytes()) : 0;
    }

    public static String baseName(String path) {
        String p = path.replace('\\', '/');
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** Small file contents that differ by name. */
    static byte[] sampleBytes(String name, int size) {
        byte[] b = new byte[size];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (n[i % n.length] + i / n.length);
        }
        return b;
    }

    /** Plain colours that tell the files apart, one for each file number (a card's eight files in a row differ). */
    private static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA, 0xFB8C00, 0x00ACC1, 0x6D4C41};

    /** The thumbnail a camera keeps of the file with that name (or its name without extension): a small JPEG in the file's colour. */
    public static byte[] thumbnail(String name) {
        return picture(name, 160, 90, 0);
    }

    /**
     * A JPEG picture in the plain colour of the file's number (the digits of its name before the
     * extension), filled to size bytes with a comment segment where it is shorter.
     */
    static byte[] picture(String name, int width, int height, int size) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(COLOURS[Integer.parseInt("0" + name.replaceAll("\\..*|\\D", "")) % COLOURS.length]));
        g.fillRect(0, 0, width, height);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        byte[] jpeg = out.toByteArray();
        int pad = size - jpeg.length;
        if (pad < 4) {
            return jpeg;
        }
        // The comment segment (FFFE, its length, filler) goes after the start marker and the JFIF header (20 bytes).
        return java.nio.ByteBuffer.allocate(size).put(jpeg, 0, 20).putShort((short) 0xFFFE).putShort((short) (pad - 2))
                .put(new byte[pad - 4]).put(jpeg, 20, jpeg.length - 20).array();
    }

    /**
     * An MP4 of the given length and size, as a camera writes it: its headers (movie, one
     * 1920x1080 video track at 30 frames a second with the given sample entry) and the media data.
     */
    static byte[] mp4(String name, int seconds, String sampleEntry, int size) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isomavc1"));
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, seconds * 1000, 0x10000, 0x01000000, 0, 0,
                0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 0, 0, 0, 0, 0, 0, 2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, seconds * 1000, 0, 0, 0, 0,
                0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 1920 << 16, 1080 << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 90000, seconds * 90000, 0x55c40000));
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("vide"), ints(0, 0, 0), ascii("Video\0"));
        // visual sample entry: reserved, data reference 1, pre-defined, size, resolution, frame count
        byte[] entry = box(sampleEntry, ints(0, 1, 0, 0, 0, 0, (1920 << 16) | 1080, 0x480000, 0x480000, 0),
                new byte[]{0, 1}, new byte[32], ints(0x0018FFFF));
        byte[] stsd = box("stsd", ints(0, 1), entry);
        byte[] stts = box("stts", ints(0, 1, seconds * 30, 3000));
        byte[] stbl = box("stbl", stsd, stts);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", stbl))));
        int head = ftyp.length + moov.length + 8;
        byte[] mdat = box("mdat", sampleBytes(name, Math.max(0, size - head)));
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(mdat);
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] ints(int... values) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] p : parts) {
            size += p.length;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size);
        b.putInt(size).put(ascii(type));
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }

    /**
     * Serves the file named by the last path element, or its thumbnail (.THM) or low-resolution
     * copy (.LRV), as the CGI cameras (GK, HiSilicon) keep them beside each recording.
     */
    public void serveWithCompanions(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String upper = path.toUpperCase();
        if (upper.endsWith(".THM") || upper.endsWith(".LRV")) {
            String base = baseName(path);
            String stem = base.substring(0, base.lastIndexOf('.'));
            Entry e = null;
            for (Entry f : list()) {
                if (f.name.startsWith(stem + ".")) {
                    e = f;
                }
            }
            if (e == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] b = upper.endsWith(".THM") ? thumbnail(stem) : e.data;
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            ex.close();
            return;
        }
        serve(ex);
    }

    /** Serves the file named by the last path element, honouring a "Range: bytes=N-" header. */
    public void serve(HttpExchange ex) throws IOException {
        Entry e = get(ex.getRequestURI().getPath());
        if (e == null || !cardPresent) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : (int) Math.min(Long.parseLong(start), e.data.length);
        }
        int len = e.data.length - from;
        ex.getResponseHeaders().add("Content-Type", e.isVideo() ? "video/mp4" : "image/jpeg");
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        if (range != null) {
            ex.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (e.data.length - 1) + "/" + e.data.length);
            ex.sendResponseHeaders(206, len == 0 ? -1 : len);
        } else {
            ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        }
        if (len > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(e.data, from, len);
            }
        }
        ex.close();
    }
}
