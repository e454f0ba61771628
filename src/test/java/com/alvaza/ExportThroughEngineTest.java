/*
 * Registers an H.264 encoder with Robolectric's codec list and initialises the SDK through
 * SdkEntry in External library load mode. It then writes a twelve-byte source file and runs
 * ExportUtils.compress with a 720 by 1280 config. The listener records start, completion with its
 * path, or an error code, and the test waits for two events while idling the main looper. It
 * expects start first, then completion at the output path, and output bytes identical to the
 * source.
 */
package com.alvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.alvaza.utils.ExportUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A compression through the engine (ExportUtils, the editor and its media object), with the SDK
 * initialised as the app does it (SdkEntry): the engine stand-in writes the output from the source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvaza.exportsandbox")
public class ExportThroughEngineTest {

    @Test
    public void aCompressedVideoIsWrittenThroughTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The encoder is registered first, before the SDK or compress can query the codec list.
        addAvcEncoder();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        // External load mode is set before initialise, and initialise must return true for the
        // test to go on.
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        File source = new File(app.getFilesDir(), "clip.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        // The output is later compared byte for byte with these twelve bytes.
        Files.write(source.toPath(), bytes);
        File output = new File(app.getFilesDir(), "small.mp4");
        List<String> events = new ArrayList<>();

        ExportUtils.compress(app, source.getPath(), output.getPath(),
                new ExportUtils.CompressConfig(2.5, false, false, 0, 720, 1280, null),
                new ExportUtils.CompressVideoListener() {
                    @Override
                    public void onCompressStart() {
                        events.add("start");
                    }

                    @Override
                    public void onCompressComplete(String path) {
                        events.add("complete " + path);
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                    }

                    @Override
                    public void onCompressError(int error) {
                        events.add("error " + error);
                    }
                });
        // Up to 50 rounds of 50 ms, about 2.5 seconds in all. Each sleep gives worker threads
        // time, each idle runs callbacks posted to the main thread, and the loop stops once two
        // events are recorded.
        for (int i = 0; i < 50 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Printing the events lets a failed run show which error code arrived.
        System.out.println(events);
        assertEquals("start", events.get(0));
        // The second event must be completion with the output path; an error would appear here as
        // "error" plus its code and fail this check.
        assertEquals("complete " + output.getPath(), events.get(1));
        assertArrayEquals(bytes, Files.readAllBytes(output.toPath()));
    }

    /** The phone's H.264 encoder, which the engine's video settings query. */
    private static void addAvcEncoder() {
        // The format carries only the AVC MIME type, which the capabilities builder takes as the
        // codec's media type.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // The single capability set is Baseline profile at level 3.1 with flexible YUV420 color.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }
}
