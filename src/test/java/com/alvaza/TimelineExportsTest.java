/*
 * The engine cases set the library load mode and initialise the SDK through SdkEntry. They then
 * work on clips written by clip(), which builds MP4 boxes with box() and ints(). Copy and parcel
 * cases set a few fields, round-trip the object and read those fields back, while the file-URI
 * cases open a file and then scan /proc/self/fd for a descriptor still held on it. The playback
 * case idles Robolectric's main looper itself so queued callbacks run, and it polls for the
 * export's end.
 */
package com.alvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import package_filter.FilterConfigParser;
import timeline.VideoCoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's timeline job: a VirtualVideo of two clips, each in its scene, is built into a
 * VirtualVideoView, which prepares it through the engine and plays it; then it exports through the
 * engine stand-in, which writes the clips' bytes one after the other. The pieces a timeline is made
 * of (clips, masks, labels, filter uniforms) keep their settings through a copy or a parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alvaza.playsandbox", "com.alvaza"})
public class TimelineExportsTest {

    @Test
    public void aClipWithItsOwnEchoIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addAvcEncoder();
        // The load mode is set before initialize, and initialize must return true or the case
        // fails before any engine call.
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        MediaObject media = new MediaObject(app, clip(app, "echo.mp4", 2000).getPath());
        // The custom music filter gets 0.5, one echo option (0.2, 0.5) as the third argument and
        // one reverb option (0.1, 0.3) as the fourth; both arrays must reach the copy.
        media.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.5f,
                new MusicFilterType.MusicReverbOption[]{new MusicFilterType.MusicReverbOption(0.2f, 0.5f)},
                new MusicFilterType.MusicReverbOption[]{new MusicFilterType.MusicReverbOption(0.1f, 0.3f)});

        MediaObject copy = media.copy();

        // The echo list keeps its single option, and its first value, 0.2, reads back as the delay
        // in seconds.
        assertEquals(1, copy.getEchoParam().length);
        assertEquals(0.2f, copy.getEchoParam()[0].getDelaySecond(), 1e-6f);
        assertEquals(1, copy.getReverbParam().length);
    }

    @Test
    public void aClipWithADetectModeAntiShakeIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        MediaObject media = new MediaObject(app, clip(app, "shake.mp4", 2000).getPath());
        media.setShakeConfig(new VisualFilterConfig.AntiShake(true, "shake.trf"));

        MediaObject copy = media.copy();

        // Comparing the marshalled bytes of both built parameters checks every field written to
        // the parcel, not only those with getters.
        assertArrayEquals(marshalled(media.getShakeConfig().build()), marshalled(copy.getShakeConfig().build()));
    }

    @Test
    public void aMaskIsCopiedWithItsClipAndPortrait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        MaskObject mask = new MaskObject(clip(app, "masked.mp4", 2000).getPath());
        // The clip rect is given as fractions of the frame: the middle half of the width over the
        // full height.
        mask.setClipRectF(new RectF(0.25f, 0f, 0.75f, 1f));
        mask.setPortrait(true);

        MaskObject copy = mask.copy();

        // The copy reads the rect back in pixels of the 1280x720 clip: 0.25×1280=320,
        // 0.75×1280=960, 0×720=0, 1×720=720.
        assertEquals(new Rect(320, 0, 960, 720), copy.getClipRectF());
        assertTrue(copy.isPortrait());
    }

    @Test
    public void aLabelGoesThroughAParcel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        LabelObject label = new LabelObject();
        label.setText("Hello");
        label.setLabelBackground(new LabelObject.BackgroundConfig(Color.RED).setOffset(0.2f, 0.1f));
        // This is a blue style over characters 0 to 2 of the text, with UTF-8 as its range's
        // charset; appendTextStyle returns true once it is taken.
        assertTrue(label.appendTextStyle(label.createTextStyle(0, 2, StandardCharsets.UTF_8).setTextColor(Color.BLUE)));
        Parcel parcel = Parcel.obtain();

        label.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would begin reading
        // after the written data.
        parcel.setDataPosition(0);
        LabelObject copy = LabelObject.CREATOR.createFromParcel(parcel);

        assertEquals("Hello", copy.getText());
        assertEquals(0.2f, copy.getBackgroundColor().getOffset().x, 0f);
        assertEquals(StandardCharsets.UTF_8, copy.getAppendTextStyles().get(0).getRange().getCharset());
        // setTextColor returns the label itself, so this also shows the unparcelled copy still
        // takes a new colour.
        assertEquals(Color.GREEN, copy.setTextColor(Color.GREEN).getTextColor());
    }

    @Test
    public void aFilterKeyFrameKeepsItsCyanThroughAParcel() {
        // setHslCYan returns the keyframe, so the chained result is the configured frame; the
        // constructor's value must come back from getId.
        VisualFilterConfigKeyFrame frame = new VisualFilterConfigKeyFrame(66070).setHslCYan(0.3f, 0.2f, 0.1f);
        Parcel parcel = Parcel.obtain();

        frame.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VisualFilterConfigKeyFrame copy = VisualFilterConfigKeyFrame.CREATOR.createFromParcel(parcel);

        // The three values come back as left, top and right of a RectF, with its bottom left at 0.
        assertEquals(new RectF(0.3f, 0.2f, 0.1f, 0f), copy.getHslCYan());
        assertEquals(66070, copy.getId());
    }

    @Test
    public void aPictureDecodedFromItsFileUriIsNotLeftOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The try-with-resources closes the writer first, so any descriptor later found on the
            // PNG belongs to decodeFile.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap bitmap = MiscUtils.decodeFile(app, Uri.fromFile(png).toString(), null);

        assertEquals(4, bitmap.getWidth());
        // The 4 px width shows the decode ran, and after it no descriptor may remain on the file.
        assertFalse(isOpen(png));
    }

    @Test
    public void aClipsProfileReadThroughItsFileUriIsNotLeftOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        File clip = clip(app, "profiled.mp4", 2000);

        // Only the descriptor check matters here; the profile read into the new VideoConfig is not
        // inspected.
        VideoCoreUtils.readVideoProfile(Uri.fromFile(clip).toString(), new VideoConfig());

        assertFalse(isOpen(clip));
    }

    @Test
    public void aMatrixUniformKeepsTheTimesOfItsKeyFrames() throws Exception {
        // An identity 4x4 matrix is the value of both keyframes, so only their times differ.
        String matrix = "[[1,0,0,0],[0,1,0,0],[0,0,1,0],[0,0,0,1]]";
        VisualCustomFilter filter = new VisualCustomFilter();

        FilterConfigParser.applyUniformParam(new JSONObject("{\"paramName\":\"m\",\"type\":\"matrix4x4\",\"frameArray\":["
                + "{\"time\":0,\"value\":" + matrix + "},{\"time\":0.5,\"value\":" + matrix + "}]}"), filter);

        UniformValue second = filter.getUniformValues("m")[1];
        assertEquals(0, second.getTimelineFrom());
        // The second value spans from the previous keyframe's time to its own, in milliseconds: 0
        // s gives 0 and 0.5 s×1000 gives 500.
        assertEquals(500, second.getTimelineTo());
    }

    @Test
    public void twoClipsPlayInTheViewAndExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addAvcEncoder();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        File first = clip(app, "first.mp4", 2000);
        File second = clip(app, "second.mp4", 3000);

        VirtualVideo video = new VirtualVideo();
        // There is one scene per clip, each holding one MediaObject, added first then second; that
        // is the order the exported bytes must follow.
        for (File file : new File[]{first, second}) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(app, file.getPath()));
            video.addScene(scene);
        }
        // Scene durations add up: 2000 ms + 3000 ms from the clips' headers gives 5 s, within
        // 0.01.
        assertEquals(5f, video.getDuration(), 0.01f);

        // setup() takes the activity through create, start and resume, so the view is attached to
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float currentPos) {
            }
        });
        video.build(view);
        view.start();
        // Idling runs the tasks queued on the main looper, after which the prepared callback must
        // have been recorded exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepared]", events.toString());
        assertTrue(view.isPlaying());

        File output = new File(app.getFilesDir(), "out.mp4");
        video.export(app, output.getPath(), new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
                events.add("start");
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                events.add("end " + result);
            }
        });
        // Polls at most 50 times every 50 ms, about 2.5 s, idling the main looper each round so
        // callbacks queued there run; it stops once three events are in.
        for (int i = 0; i < 50 && events.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The export must report exactly one start, then one end with RESULT_SUCCESS, after the
        // earlier prepared.
        assertEquals("[prepared, start, end " + BaseVirtual.RESULT_SUCCESS + "]", events.toString());
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(Files.readAllBytes(first.toPath()));
        both.write(Files.readAllBytes(second.toPath()));
        // The output must equal first.mp4's bytes followed by second.mp4's, in scene order.
        assertArrayEquals(both.toByteArray(), Files.readAllBytes(output.toPath()));
    }

    /** Whether this process still holds a descriptor on the file. */
    private static boolean isOpen(File file) throws IOException {
        // The canonical form lets the path match the resolved targets of the descriptor links.
        String path = file.getCanonicalPath();
        // Each entry of /proc/self/fd is a link named by a descriptor number; canonicalising it
        // gives the path that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (path.equals(fd.getCanonicalPath())) return true;
        }
        return false;
    }

    /** What a filter's parameters send to the engine. */
    private static byte[] marshalled(VisualM.FilterParameters parameters) {
        // The parameters write themselves into a ParcelEx, and its marshalled bytes are taken
        // before recycle hands the parcel back.
        ParcelEx parcel = ParcelEx.obtain();
        parameters.writeToParcel(parcel);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** A minimal MP4 of the given length, 1280x720: the boxes the engine's probe reads. */
    private static File clip(Application app, String name, int durationMs) throws IOException {
        // ftyp holds major brand isom, minor version 0x200 and compatible brands isom and mp41,
        // which makes 8+4+4+8 = 24 bytes with its header.
        byte[] ftyp = box("ftyp", "isom".getBytes("ISO-8859-1"), ints(0x200), "isommp41".getBytes("ISO-8859-1"));
        // mvhd has version/flags 0, creation and modification 0, and timescale 1000, so the
        // duration is in ms. Rate 1.0 is 0x10000 and volume 1.0 sits in the top half of
        // 0x01000000. An identity matrix follows, whose last entry 0x40000000 is 1.0 in 2.30 fixed
        // point, then six zeros and next track id 2.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000, 0x01000000, 0, 0),
                ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000), ints(0, 0, 0, 0, 0, 0, 2));
        // tkhd has flags 3, track id 1 and the same ms duration, then the identity matrix. Width
        // and height follow in 16.16 fixed point, e.g. 1280<<16 = 0x05000000, giving the 1280x720
        // frame.
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, durationMs, 0, 0, 0, 0),
                ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000), ints(1280 << 16, 720 << 16));
        // In hdlr, handler type vide marks the track as video, and its name is an empty string,
        // one zero byte.
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes("ISO-8859-1"), ints(0, 0, 0), new byte[]{0});
        File file = new File(app.getFilesDir(), name);
        // The empty type joins ftyp, moov (moov > trak > tkhd and mdia > hdlr) and a 64-byte zero
        // mdat into one file with no outer header.
        Files.write(file.toPath(), box("", ftyp, box("moov", mvhd, box("trak", tkhd, box("mdia", hdlr))),
                box("mdat", new byte[64])));
        return file;
    }

    /** A box of the given type around its parts; the empty type only joins the parts. */
    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // The size field counts the 8 header bytes too: for ftyp, 16 bytes of parts give 24.
        int size = 0;
        for (byte[] part : parts) size += part.length;
        if (!type.isEmpty()) {
            data.writeInt(size + 8);
            // writeBytes keeps only the low byte of each char, so a type must be four ASCII
            // letters for the header to stay 8 bytes.
            data.writeBytes(type);
        }
        for (byte[] part : parts) data.write(part);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // writeInt is big-endian, as every MP4 field here is.
        for (int v : values) data.writeInt(v);
        return out.toByteArray();
    }

    /** The phone's H.264 encoder, which the engine's export needs. */
    private static void addAvcEncoder() {
        // The video/avc MIME, baseline profile at level 3.1 and flexible YUV 4:2:0 input together
        // describe the encoder's capabilities.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // The codec is added to Robolectric's codec list as an encoder named avc.encoder, so codec
        // lookups in this process can find it.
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
