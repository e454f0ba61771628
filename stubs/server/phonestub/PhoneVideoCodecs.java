package phonestub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's video codecs as far as a Surface is concerned (Robolectric's MediaCodec passes
 * buffers through but draws nothing, and its MediaExtractor knows no file's tracks): a decoder that
 * renders an output buffer posts one plain frame to its output Surface, a Surface-fed encoder
 * takes each frame posted to its input surface as one input buffer (stamped with the time it was
 * posted, as a Surface does when the producer sets none), and the extractor splits a camera
 * recording the test registered into its frames. Registered in robolectric.properties for the tests
 * and the start command.
 */
public final class PhoneVideoCodecs {
    private PhoneVideoCodecs() {
    }

    /** A recording's video track: its bytes split evenly into frames at 30 frames a second. */
    private static final class Recording {
        final MediaFormat format;
        final byte[][] frames;

        Recording(byte[] data, int seconds, int width, int height) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            frames = new byte[seconds * 30][];
            int size = data.length / frames.length;
            for (int i = 0; i < frames.length; i++) {
                frames[i] = Arrays.copyOfRange(data, i * size, (i + 1) * size);
            }
        }
    }

    private static final Map<byte[], Recording> RECORDINGS = new ConcurrentHashMap<>();

    /** An H.264 recording the phone's extractor reads wherever its bytes are stored (a download keeps them). */
    public static void addRecording(byte[] data, int seconds, int width, int height) {
        RECORDINGS.put(data, new Recording(data, seconds, width, height));
    }

    private static Recording recordingAt(String path) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(path));
            for (Map.Entry<byte[], Recording> recording : RECORDINGS.entrySet()) {
                if (Arrays.equals(recording.getKey(), data)) {
                    return recording.getValue();
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implements(MediaExtractor.class)
    public static class ShadowRecordingExtractor extends ShadowMediaExtractor {
        private Recording recording;
        private int frame;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            recording = recordingAt(path);
            if (recording == null) {
                super.setDataSource(path);
            }
        }

        @Implementation
        @Override
        protected int getTrackCount() {
            return recording == null ? super.getTrackCount() : 1;
        }

        @Implementation
        @Override
        protected MediaFormat getTrackFormat(int index) {
            if (recording == null) {
                return super.getTrackFormat(index);
            }
            if (index != 0) {
                throw new ArrayIndexOutOfBoundsException(index);
            }
            return new MediaFormat(recording.format);
        }

        @Implementation
        @Override
        protected void selectTrack(int index) {
            if (recording == null) {
                super.selectTrack(index);
            }
        }

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (recording == null) {
                return super.readSampleData(buffer, offset);
            }
            if (frame >= recording.frames.length) {
                return -1;
            }
            byte[] sample = recording.frames[frame];
            buffer.position(offset);
            buffer.put(sample);
            buffer.position(offset);
            buffer.limit(offset + sample.length);
            return sample.length;
        }

        @Implementation
        protected long getSampleTime() {
            if (recording == null || frame >= recording.frames.length) {
                return -1;
            }
            return frame * 1_000_000L / 30;
        }

        @Implementation
        @Override
        protected boolean advance() {
            if (recording == null) {
                return super.advance();
            }
            frame++;
            return frame < recording.frames.length;
        }
    }

    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private Surface output;

        @Implementation(minSdk = 27)
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                Object descramblerBinder, int flags) {
            output = surface;
            super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        }

        /**
         * A device's codec also takes the callback after configure (it is refused only once the
         * codec runs); Robolectric's decides between callbacks and polling at configure.
         */
        @Implementation
        @Override
        protected void native_setCallback(MediaCodec.Callback callback) {
            super.native_setCallback(callback);
            ReflectionHelpers.setField(this, "isAsync", callback != null);
        }

        @Implementation
        @Override
        protected void releaseOutputBuffer(int index, boolean render) {
            if (render && output != null) {
                Canvas canvas = output.lockCanvas(null);
                output.unlockCanvasAndPost(canvas);
            }
            super.releaseOutputBuffer(index, render);
        }

        @Implementation
        protected Surface createInputSurface() {
            return new InputSurface(codec);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            int index = codec.dequeueInputBuffer(5_000_000);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    /** An encoder's input surface: each posted frame is one input buffer holding its time. */
    static final class InputSurface extends Surface {
        private final MediaCodec encoder;
        private final Canvas canvas = new Canvas();

        InputSurface(MediaCodec encoder) {
            this.encoder = encoder;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas posted) {
            long timeUs = System.nanoTime() / 1000;
            int index = encoder.dequeueInputBuffer(5_000_000);
            if (index < 0) {
                return;
            }
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            input.putLong(timeUs);
            encoder.queueInputBuffer(index, 0, Long.BYTES, timeUs, 0);
        }
    }
}
