package phonestub;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone's microphone behind android.media.MediaRecorder (a device; Robolectric's own
 * recorder writes no file): it records what a silent room gives. On stop a sound recording's output
 * file is written as an MP4 audio file (an AAC sound track) as long as the time that passed between
 * start and stop on the phone's clock (SystemClock's uptime), header boxes only (no sound in it), which
 * the engine stand-in's media probe reads. getMaxAmplitude gives the room's faint noise, or 0 when no
 * time has passed since the start or the last call (as a phone's first call does). Registered in
 * robolectric.properties for the tests and the start command; Robolectric's recorder states stay.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /** A quiet room's peak amplitude (about 40 dB on the 16-bit scale). */
    private static final int ROOM_NOISE = 100;

    private long startedAt = -1;
    private long sampledAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        sampledAt = startedAt;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // A video recording (a video source set) is the camera's: nothing is written for it.
        if (startedAt < 0 || getOutputPath() == null || getVideoSource() != 0) {
            return;
        }
        int millis = (int) (SystemClock.uptimeMillis() - startedAt);
        startedAt = -1;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(mp4(millis, getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100));
        } catch (IOException e) {
            throw new IllegalStateException("stop failed: " + e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        long now = SystemClock.uptimeMillis();
        boolean sampled = startedAt >= 0 && now > sampledAt;
        sampledAt = now;
        return sampled ? ROOM_NOISE : 0;
    }

    /** ftyp, then moov (mvhd, one sound trak: tkhd, mdia with mdhd, hdlr 'soun', minf with an empty sample table) and an empty mdat. */
    private static byte[] mp4(int millis, int rate) {
        byte[] ftyp = box("ftyp", ascii("M4A "), ints(0), ascii("M4A isommp42"));
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        // version/flags, created, modified, timescale, duration, rate, volume, reserved, matrix, pre-defined, next track
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, millis, 0x10000, 0x01000000, 0, 0), matrix,
                ints(0, 0, 0, 0, 0, 0, 2));
        // flags (enabled, in movie), created, modified, track 1, reserved, duration, reserved, layer, volume, matrix, no size
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, millis, 0, 0, 0, 0x01000000), matrix, ints(0, 0));
        long samples = (long) millis * rate / 1000;
        byte[] mdhd = box("mdhd", ints(0, 0, 0, rate, (int) samples, 0x55c40000));
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("SoundHandler\0"));
        // AAC sample entry: reserved, data reference 1, version, reserved, channels 1, 16 bits, rate 16.16
        byte[] mp4a = box("mp4a", ints(0, 1, 0, 0), new byte[]{0, 1, 0, 16}, ints(0, rate << 16));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 0)),
                box("stsc", ints(0, 0)), box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(box("mdat"));
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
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
        ByteBuffer b = ByteBuffer.allocate(size);
        b.putInt(size).put(ascii(type));
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }
}
