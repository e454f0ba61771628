package com.altavan.ijkplayer;

import com.altavan.ijkplayer.bean.VideoInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the FFmpeg bridge of the ijkplayer build (a native library that is not in the tree).
 * It decodes nothing: a camera's IDR frame gives no JPEG (an empty array). A file's stream
 * information is read the plain way from an MP4/MOV file's own boxes: the video track's codec
 * (sample entry avc1/avc3 = h264, hvc1/hev1 = hevc, jpeg/mjpa/mjpb = mjpeg, mp4v = mpeg4), its
 * width and height, its frame rate (samples over the track's duration) and the bit rate (the
 * file's size over the movie's duration). Null for a file that is missing or has no video track.
 */
public final class IjkFFmpegInvoke {

    public static final IjkFFmpegInvoke INSTANCE = new IjkFFmpegInvoke();

    private IjkFFmpegInvoke() {
    }

    public static byte[] idrFrameToJpeg(byte[] idrFrame) {
        return new byte[0];
    }

    public VideoInfo getVideoInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Probe probe = new Probe();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            boxes(in, Long.MAX_VALUE, probe);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (probe.codec == null || probe.videoSamples == 0 || probe.videoDuration <= 0 || probe.movieDuration <= 0) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.setCodecId(probe.codec);
        info.setWidth(probe.width);
        info.setHeight(probe.height);
        info.setFps(probe.videoSamples * (double) probe.videoTimescale / probe.videoDuration);
        double seconds = probe.movieDuration / (double) probe.movieTimescale;
        info.setBitRate(Math.round(new File(path).length() * 8 / seconds));
        return info;
    }

    private static final class Probe {
        long movieTimescale;
        long movieDuration;
        // the track being read
        long timescale;
        long duration;
        String handler;
        String entry;
        int entryWidth;
        int entryHeight;
        long samples;
        // the video track's figures
        String codec;
        int width;
        int height;
        long videoTimescale;
        long videoDuration;
        long videoSamples;
    }

    private static void boxes(DataInputStream in, long length, Probe probe) throws IOException {
        long read = 0;
        while (read < length) {
            long size;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
            } catch (EOFException end) {
                return;
            }
            String type = type(in);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length - read;
            }
            long body = size - header;
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    boxes(in, body, probe);
                    break;
                case "trak":
                    probe.handler = null;
                    probe.entry = null;
                    probe.samples = 0;
                    boxes(in, body, probe);
                    if ("vide".equals(probe.handler) && codec(probe.entry) != null) {
                        probe.codec = codec(probe.entry);
                        probe.width = probe.entryWidth;
                        probe.height = probe.entryHeight;
                        probe.videoTimescale = probe.timescale;
                        probe.videoDuration = probe.duration;
                        probe.videoSamples = probe.samples;
                    }
                    break;
                case "mvhd":
                case "mdhd": {
                    int version = in.readInt() >>> 24;
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.readLong();
                        in.readLong();
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                        in.skipBytes((int) (body - 28));
                    } else {
                        in.readInt();
                        in.readInt();
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                        in.skipBytes((int) (body - 20));
                    }
                    if (type.equals("mvhd")) {
                        probe.movieTimescale = timescale;
                        probe.movieDuration = duration;
                    } else {
                        probe.timescale = timescale;
                        probe.duration = duration;
                    }
                    break;
                }
                case "hdlr":
                    in.readInt();
                    in.readInt();
                    probe.handler = type(in);
                    in.skipBytes((int) (body - 12));
                    break;
                case "stsd": {
                    in.readInt();
                    int count = in.readInt();
                    long left = body - 8;
                    if (count > 0) {
                        long entrySize = in.readInt() & 0xFFFFFFFFL;
                        probe.entry = type(in);
                        // visual sample entry: reserved 6, data reference 2, pre-defined and
                        // reserved 16, then width and height
                        in.skipBytes(24);
                        probe.entryWidth = in.readUnsignedShort();
                        probe.entryHeight = in.readUnsignedShort();
                        left -= 36;
                    }
                    in.skipBytes((int) left);
                    break;
                }
                case "stts": {
                    in.readInt();
                    int count = in.readInt();
                    for (int i = 0; i < count; i++) {
                        probe.samples += in.readInt() & 0xFFFFFFFFL;
                        in.readInt();
                    }
                    in.skipBytes((int) (body - 8 - 8L * count));
                    break;
                }
                default:
                    skip(in, body);
                    break;
            }
            read += size;
        }
    }

    private static String codec(String entry) {
        if (entry == null) {
            return null;
        }
        switch (entry) {
            case "avc1":
            case "avc3":
                return "h264";
            case "hvc1":
            case "hev1":
                return "hevc";
            case "jpeg":
            case "mjpa":
            case "mjpb":
                return "mjpeg";
            case "mp4v":
                return "mpeg4";
            default:
                return null;
        }
    }

    private static String type(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
