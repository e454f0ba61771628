package enginestub;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host stand-in for the editing engine's native media probe (libAlvaZa's native_getMediaInfo, not
 * rebuilt): reads an MP4/MOV file's boxes the plain way - the movie header's duration, the first
 * video track's size, whether a sound track is present - and fills the engine's configuration
 * arrays as the core does (video width/height at 5/6, duration at 10; audio sample rate, channels,
 * bit rate at 0/1/4). A PAG file is read by PagFile: its size, duration and text count (at 1).
 * Returns the duration in ms, or -1 when the file is no MP4 or PAG file. Everything else
 * is ShadowEnhanceVideoEditor's (the sdk-engine stand-in); ShadowEngineAudioInfo, which also reads
 * WAV files, is the one registered in robolectric.properties.
 */
@Implements(value = EnhanceVideoEditor.class, isInAndroidSdk = false)
public class ShadowEngineMediaInfo extends ShadowEnhanceVideoEditor {

    /** A PAG file's replaceable text and image counts (VideoConfiguration.getPAGTextNum, getPagImageNum). */
    private static final int PAG_TEXT_NUM = 1;
    private static final int PAG_IMAGE_NUM = 2;
    private static final int VIDEO_WIDTH = 5;
    private static final int VIDEO_HEIGHT = 6;
    private static final int VIDEO_DURATION = 10;
    private static final int AUDIO_SAMPLE_RATE = 0;
    private static final int AUDIO_CHANNELS = 1;
    private static final int AUDIO_BITRATE = 4;

    private static final class Probe {
        long durationMs = -1;
        int width;
        int height;
        boolean audio;
        String trackType;
        int trackWidth;
        int trackHeight;
    }

    @Implementation
    protected static int native_getMediaInfo(String path, int[] video, int[] audio, String[] extra) {
        PagFile pag = PagFile.read(path);
        if (pag != null) {
            if (video != null) {
                video[PAG_TEXT_NUM] = pag.texts.size();
                video[PAG_IMAGE_NUM] = 0;
                video[VIDEO_WIDTH] = pag.width;
                video[VIDEO_HEIGHT] = pag.height;
                video[VIDEO_DURATION] = pag.durationMs;
            }
            return pag.durationMs;
        }
        Probe probe = new Probe();
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            boxes(in, Long.MAX_VALUE, probe);
        } catch (IOException e) {
            return -1;
        }
        if (probe.durationMs <= 0) {
            return -1;
        }
        if (video != null) {
            video[VIDEO_WIDTH] = probe.width;
            video[VIDEO_HEIGHT] = probe.height;
            video[VIDEO_DURATION] = (int) probe.durationMs;
        }
        if (audio != null && probe.audio) {
            audio[AUDIO_SAMPLE_RATE] = 44100;
            audio[AUDIO_CHANNELS] = 2;
            audio[AUDIO_BITRATE] = 128000;
        }
        return (int) probe.durationMs;
    }

    /** The first video track's width and height in an MP4's boxes, or null (ShadowPhoneMediaRetriever's frames). */
    static int[] videoSize(InputStream in) throws IOException {
        Probe probe = new Probe();
        boxes(new DataInputStream(in), Long.MAX_VALUE, probe);
        return probe.width > 0 ? new int[]{probe.width, probe.height} : null;
    }

    /** Walks the boxes of one level; containers (moov, trak, mdia) are walked into. */
    private static void boxes(DataInputStream in, long length, Probe probe) throws IOException {
        long read = 0;
        while (read < length) {
            long size;
            try {
                size = in.readInt() & 0xFFFFFFFFL;
            } catch (EOFException end) {
                return;
            }
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            long body = size - header;
            switch (type) {
                case "moov":
                case "mdia":
                    boxes(in, body, probe);
                    break;
                case "trak":
                    probe.trackType = null;
                    boxes(in, body, probe);
                    if ("vide".equals(probe.trackType) && probe.width == 0) {
                        probe.width = probe.trackWidth;
                        probe.height = probe.trackHeight;
                    } else if ("soun".equals(probe.trackType)) {
                        probe.audio = true;
                    }
                    break;
                case "mvhd": {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                        in.skipBytes((int) (body - 32));
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                        in.skipBytes((int) (body - 20));
                    }
                    probe.durationMs = timescale == 0 ? -1 : duration * 1000 / timescale;
                    break;
                }
                case "tkhd": {
                    // The last 8 bytes are the width and height in 16.16 fixed point.
                    in.skipBytes((int) (body - 8));
                    probe.trackWidth = in.readInt() >>> 16;
                    probe.trackHeight = in.readInt() >>> 16;
                    break;
                }
                case "hdlr": {
                    in.skipBytes(8);
                    probe.trackType = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                    in.skipBytes((int) (body - 12));
                    break;
                }
                default:
                    in.skipBytes((int) body);
            }
            read += size;
        }
    }
}
