package com.dalrivio.publik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.Watermark;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.demo.VideoReverseActivity;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.dalrivio.publik.utils.ExportHandler;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.WordInfoExt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import res.ResServer;
import start.Host;
import start.PhoneCodecs;

/**
 * The shared editor UI's export with the watermark, after the program's start. The SDK's entries
 * are refused by its licence check (BaseSdkEntry.appKeyIsInvalid: the SDK is not initialised with a
 * valid key, AlvaZa.checkAppKey), which stays in force; the tests begin behind it, at the step the
 * export screens run once the export is confirmed (BaseExportActivity.onExportReady): publik's
 * ExportHandler lays the SDK's watermark over the timeline as the export configuration says, and the
 * engine writes the video, reporting its progress. The editor's timeline state (TempVideoParams)
 * hands the words up to the current time, a word running past it cut there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.dalrivio.publik.sandbox.export", "com.alvaza"})
public class ExportWatermarkTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void exportCarriesTheWatermarkInTheCornerAndReportsProgress() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String clip = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        EditorStart.startApp(host);
        Activity main = host.top();
        assertTrue(BaseSdkEntry.appKeyIsInvalid(main));

        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
        config.setWatermarkPath(picture(host.application(), "mark.png", 120, 40));
        config.isGravityMode = true;
        config.mWatermarkGravity = Gravity.RIGHT | Gravity.BOTTOM;
        config.xAdj = 32;
        config.yAdj = 18;
        VirtualVideo video = timeline(host.application(), clip);
        ExportHandler.applyWatermarkAndTrailer(main, true, config, 1280, video, 1280 / 720f);

        Watermark watermark = ReflectionHelpers.getField(video, "watermark");
        assertNotNull(watermark);
        assertEquals(config.getWatermarkPath(), watermark.getPath());
        assertTrue(watermark.isUseLayoutRect());
        // 120 x 40 pixels in a 1280 x 720 video, 32 pixels off the right edge and 18 off the bottom.
        RectF rect = watermark.getShowRect();
        assertEquals(1 - 32 / 1280f, rect.right, 1e-4f);
        assertEquals(1 - 18 / 720f, rect.bottom, 1e-4f);
        assertEquals(120 / 1280f, rect.width(), 1e-4f);
        assertEquals(40 / 720f, rect.height(), 1e-4f);

        List<String> events = new ArrayList<>();
        File output = new File(host.application().getFilesDir(), "export.mp4");
        video.export(main, output.getPath(), new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
                events.add("start");
            }

            @Override
            public boolean onExporting(int progress, int max) {
                events.add(progress + "/" + max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                events.add("end " + result);
            }
        });
        for (int i = 0; i < 60 && events.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start, 1/1, end " + BaseVirtual.RESULT_SUCCESS + "]", events.toString());
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(output.toPath()));
    }

    @Test
    public void noWatermarkWithoutItsFileOrWhenExportedWithoutItButTheTrailerStays() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String clip = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        EditorStart.startApp(host);
        Activity main = host.top();
        assertTrue(BaseSdkEntry.appKeyIsInvalid(main));

        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
        config.setWatermarkPath(new File(host.application().getFilesDir(), "gone.png").getPath());
        VirtualVideo video = timeline(host.application(), clip);
        ExportHandler.applyWatermarkAndTrailer(main, true, config, 1280, video, 1280 / 720f);
        assertNull(ReflectionHelpers.getField(video, "watermark"));

        // Exported without the watermark (the export guide's choice): an existing picture is left off,
        // the trailer is added all the same.
        config.setWatermarkPath(picture(host.application(), "mark.png", 120, 40));
        config.trailerPath = EditorStart.addVideo(host.application(), "trailer.mp4", 1000);
        config.trailerDuration = 1;
        video = timeline(host.application(), clip);
        ExportHandler.applyWatermarkAndTrailer(main, false, config, 1280, video, 1280 / 720f);
        assertNull(ReflectionHelpers.getField(video, "watermark"));
        Trailer trailer = ReflectionHelpers.getField(video, "trailer");
        assertNotNull(trailer);
    }

    @Test
    public void aWordSpanningTheCurrentTimeIsCutThereInTheCopy() throws Exception {
        res = EditorStart.signedIn();
        EditorStart.startApp(new Host());
        WordInfoExt word = new WordInfoExt();
        word.setTimeline(1000, 5000);
        TempVideoParams params = TempVideoParams.getInstance();
        params.setWordInfos(Collections.singletonList(word));
        params.setCurrentTime(3000);
        assertEquals(3000, ((WordInfoExt) params.getWordInfosAt().get(0)).getEnd());
        assertEquals(5000, word.getEnd());
    }

    /**
     * An export screen of the SDK (the lite reverse tool, a BaseExportActivity) started as Android
     * starts it (nothing in the build opens it) with the scene the SDK hands its tools, after the
     * program's start and the SDK's set-up; the key check (AlvaZa.checkAppKey) still refuses, the
     * screen runs behind it. Its
     * export button shows the progress dialog, which climbs through the reverse step (the lower
     * half) and the export (the upper half) to its end, then the video goes into the album.
     */
    @Test
    public void anExportScreenShowsItsProgressToTheEnd() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String clip = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        EditorStart.startApp(host);
        BaseSdkEntry.initialize(host.application(), "YOUR_APP_KEY", "YOUR_APP_SECRET", (IExportCallBack) null);
        assertTrue(BaseSdkEntry.appKeyIsInvalid(host.application()));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip);
        VideoReverseActivity screen = (VideoReverseActivity) host.startActivity(
                new Intent(host.application(), VideoReverseActivity.class).putExtra("intent_extra_scene", scene));
        host.settle(1500);

        host.tap("btnRight");
        host.settle(4000);
        HorizontalProgressDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof HorizontalProgressDialog) {
                dialog = (HorizontalProgressDialog) shown;
            }
        }
        assertNotNull(dialog);
        assertEquals(screen.getString(R.string.exporting), dialog.message);
        // The reverse step fills the lower half, the export the upper half, to its end; then the
        // dialog closes.
        assertEquals("100%", dialog.progressText.getText().toString());
        assertTrue(!dialog.isShowing());
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri saved = Uri.parse(shadow.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(savedFile.toPath()));
    }

    private static VirtualVideo timeline(Context context, String clip) throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(context, clip));
        video.addScene(scene);
        return video;
    }

    /** A plain PNG of the given size (the app's watermark picture). */
    private static String picture(Context context, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
