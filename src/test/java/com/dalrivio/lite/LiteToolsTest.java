package com.dalrivio.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.api.VideoMattingContract;
import com.dalrivio.lite.demo.ClipVideoImgActivity;
import com.dalrivio.lite.demo.CoverNewActivity;
import com.dalrivio.lite.demo.CropActivity;
import com.dalrivio.lite.demo.ExtractSoundActivity;
import com.dalrivio.lite.demo.GIFActivity;
import com.dalrivio.lite.demo.MVActivity;
import com.dalrivio.lite.demo.VideoCompressActivity;
import com.dalrivio.lite.demo.VideoMD5Activity;
import com.dalrivio.lite.demo.VideoReverseActivity;
import com.dalrivio.lite.demo.VideoTranscodActivity;
import com.dalrivio.lite.demo.ae.AECropRotateMirrorActivity;
import com.dalrivio.lite.demo.ae.AETrimMediaActivity;
import com.dalrivio.lite.fragment.CloudSoundFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.demo.matting.VideoMattingActivity;
import com.dalrivio.lite.ui.HorizontalSeekbar;
import com.dalrivio.lite.ui.OriginView;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.ui.extrangseekbar.VideoTrimFixedView;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import asr.AsrServer;
import res.ResServer;
import start.Host;
import start.PhoneCodecs;

/**
 * The lite tools (com.dalrivio.lite), after the program's start, each started as Android starts it
 * (nothing in the build opens them) with the scene the SDK hands them ("intent_extra_scene"); each
 * writes its output through the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.tools")
public class LiteToolsTest {
    private ResServer res;
    private AsrServer cloud;

    @After
    public void tearDown() {
        res.stop();
        if (cloud != null) {
            cloud.stop();
            SdkEntry.mPrivateCloudUrl = "";
            SdkEntry.mPrivateCloudKey = "";
            SdkEntry.mUploadTokenUrl = "";
            SdkEntry.mUploadFileUrl = "";
        }
    }

    /**
     * The program's start, then the lite SDK set up as an app that uses it does
     * (BaseSdkEntry.initialize, with the key and secret this app hands the editor SDK at its
     * start; nothing in the build calls it). Its key check stays in force: the SDK's
     * appKeyIsInvalid (AlvaZa.checkAppKey) still refuses; the tools are tried behind it.
     */
    private static void startApp(Host host) {
        EditorStart.startApp(host);
        BaseSdkEntry.initialize(host.application(), "YOUR_APP_KEY", "YOUR_APP_SECRET", (IExportCallBack) null);
        assertTrue(BaseSdkEntry.appKeyIsInvalid(host.application()));
    }

    private static Intent withScene(Host host, Class<?> tool, String path) throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        return new Intent(host.application(), tool).putExtra("intent_extra_scene", scene);
    }

    @Test
    public void quickMd5WritesANewCopyOfTheVideo() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        Activity md5 = host.startActivity(withScene(host, VideoMD5Activity.class, path));
        host.settle(1500);

        host.tap("btn_update");
        host.settle(3000);

        ShadowActivity tool = shadowOf(md5);
        assertTrue(md5.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        File out = new File(tool.getResultIntent().getStringExtra("edit_result"));
        assertNotEquals(path, out.getPath());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void reverseShowsTheReversedVideoThenExportsItToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        VideoReverseActivity reverse = (VideoReverseActivity) host.startActivity(
                withScene(host, VideoReverseActivity.class, path));
        host.settle(1500);

        host.tap("btnPreviewReverse");
        host.settle(3000);
        assertTrue(reverse.reverseReady);
        assertArrayEquals(source, Files.readAllBytes(new File(reverse.reversedPath).toPath()));
        assertEquals(reverse.getString(com.dalrivio.publik.R.string.vepub_reverse_reset),
                ((TextView) host.find("btnPreviewReverse")).getText().toString());

        host.tap("btnRight");
        host.settle(4000);
        ShadowActivity tool = shadowOf(reverse);
        assertTrue(reverse.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        // The export went into the phone's media store (EditorStart's PhoneMedia keeps each row's
        // file in the cache folder).
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void compressWritesTheSmallerCopyWhileANonMembersExportWaits() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        VideoCompressActivity compress = (VideoCompressActivity) host.startActivity(
                withScene(host, VideoCompressActivity.class, path));
        host.settle(1500);
        // A clip shorter than 4 s: the tool says the video is already small.
        AlertDialog lowBitRate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(compress.getString(R.string.veliteuisdk_bit_point),
                shadowOf(lowBitRate).getMessage().toString());

        // A non-member's export: the SDK runs as the app's own part and the app offers no payment,
        // so nothing is exported.
        host.tap("btnRight");
        host.settle(1000);
        assertFalse(compress.isFinishing());

        // The preset's compress button: the copy goes into the SDK's video folder; its preview is
        // refused by the SDK's key check (BaseSdkEntry.playVideo).
        host.tap("non_mCustom");
        // The copy is written on a background thread: wait for it as a user waits (up to 9 s,
        // the CI runs under load).
        List<Path> outputs = new ArrayList<>();
        for (int i = 0; i < 3 && outputs.isEmpty(); i++) {
            host.settle(3000);
            try (Stream<Path> files = Files.walk(host.application().getExternalFilesDir(null).toPath())) {
                outputs = files.filter(p -> p.toString().endsWith(".mp4") && !p.toString().equals(path))
                        .collect(Collectors.toList());
            }
        }
        assertEquals(1, outputs.size());
        assertArrayEquals(source, Files.readAllBytes(outputs.get(0)));
        assertEquals(compress, host.top());
    }

    @Test
    public void compressSizeBarGivenMoreLabelsOnScreenDrawsEachOverItsTick() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        startApp(host);
        VideoCompressActivity compress = (VideoCompressActivity) host.startActivity(
                withScene(host, VideoCompressActivity.class, path));
        host.settle(1500);
        host.tap("rb_size_customize");
        // The laid-out bar gets a fifth label: its ticks are rebuilt, ten steps per label gap.
        ArrayList<String> labels = new ArrayList<>(compress.sizeSeekbar.labels);
        labels.add("4K");
        compress.sizeSeekbar.setValueList(labels);
        host.settle(500);
        assertEquals(41, compress.sizeSeekbar.ticks.size());
        Bitmap bitmap = Bitmap.createBitmap(compress.sizeSeekbar.getWidth(), compress.sizeSeekbar.getHeight(),
                Bitmap.Config.ARGB_8888);
        compress.sizeSeekbar.draw(new Canvas(bitmap));
    }

    @Test
    public void compressLevelBarGivenItsLevelBeforeItsFirstLayoutShowsTheThumbThere() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        startApp(host);
        VideoCompressActivity compress = (VideoCompressActivity) host.startActivity(
                withScene(host, VideoCompressActivity.class, path));
        host.settle(1500);
        host.tap("rb_size_customize");
        host.settle(500);
        // A bar set to level 2 (720) before it has a width, then laid out under the size bar.
        HorizontalSeekbar bar = new HorizontalSeekbar(compress);
        bar.setNoise(2);
        ((ViewGroup) compress.sizeSeekbar.getParent()).addView(bar,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, compress.sizeSeekbar.getHeight()));
        host.settle(500);
        assertEquals(bar.trackRect.left + bar.trackRect.width() * 2 / 3, bar.thumbX, 1f);
    }

    @Test
    public void originDotGivenALargerRadiusAfterItsLayoutGrowsToIt() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        startApp(host);
        OriginView dot = new OriginView(host.top(), null);
        ((ViewGroup) host.top().findViewById(android.R.id.content)).addView(dot);
        host.settle(500);
        dot.setRadius(20);
        host.settle(500);
        assertEquals(40, dot.getWidth());
    }

    @Test
    public void transcodeWaitsOnThePaymentCheckThenExportsTheChosenFormatToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        VideoTranscodActivity transcode = (VideoTranscodActivity) host.startActivity(
                withScene(host, VideoTranscodActivity.class, path));
        host.settle(1500);

        // A non-member's save: the payment check (billing answers unpaid; the app hands the SDK no
        // payment page) stays in force, so nothing is exported.
        host.tap("btnRight");
        host.settle(1000);
        assertFalse(transcode.isFinishing());

        // MOV at 720p; then, behind the payment check, what a member's save runs (onExportReady).
        host.tap("MOV");
        host.tap("rbTranscodQuality");
        host.tap("tvIn");
        transcode.onExportReady();
        host.settle(4000);

        ShadowActivity tool = shadowOf(transcode);
        assertTrue(transcode.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void extractSoundIsRefusedByTheKeyCheckAndRemovesItsAlbumEntry() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        Files.write(Path.of(path), mp4WithSound(4000));
        startApp(host);
        ExtractSoundActivity extract = (ExtractSoundActivity) host.startActivity(
                new Intent(host.application(), ExtractSoundActivity.class)
                        .putExtra("extra_media_list", new MediaObject(path)));
        host.settle(1500);

        // AAC, then save: the engine's audio export asks the SDK's key check (AlvaZa.checkAppKey,
        // refused at the start), which stops it; the tool says so and deletes its album entry.
        host.tap("rbSoundAAC");
        host.tap("btnRight");
        host.settle(3000);
        assertFalse(extract.isFinishing());
        assertTrue(extract.exportResultPath.startsWith("content:"));
        assertTrue(dialogSays(extract.getString(com.dalrivio.publik.R.string.export_failed)));
        // The media store no longer has the row the export was to fill.
        assertEquals(0, host.application().getContentResolver().update(Uri.parse(extract.exportResultPath),
                new ContentValues(), null, null));
    }

    @Test
    public void extractSoundFromASilentVideoOnlyWarns() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        ExtractSoundActivity extract = (ExtractSoundActivity) host.startActivity(
                new Intent(host.application(), ExtractSoundActivity.class)
                        .putExtra("extra_media_list", new MediaObject(path)));
        host.settle(1500);

        host.tap("btnRight");
        host.settle(1000);
        assertTrue(host.screen().contains(extract.getString(R.string.velite_extract_video_warning)));
        assertFalse(extract.isFinishing());
        assertEquals(null, extract.exportResultPath);
    }

    @Test
    public void cropRotateMirrorHandsBackTheTurnedAndMirroredClip() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        // The Intent AECropRotateMirrorActivity.launchForResult builds for a template's clip.
        Intent edit = withScene(host, AECropRotateMirrorActivity.class, path)
                .putExtra("show_proportion", false)
                .putExtra("param_show_ae_replace", true)
                .putExtra("title", host.application().getString(R.string.veliteuisdk_edit))
                .putExtra("media_asp", -1f)
                .putExtra("hide_mirror", false);
        AECropRotateMirrorActivity tool = (AECropRotateMirrorActivity) host.startActivity(edit);
        host.settle(1500);

        // A quarter turn, then the left-right mirror, then confirm.
        host.tap("ivRotate");
        host.settle(1000);
        host.tap("ivMirrorLeftright");
        host.settle(1000);
        host.tap("ivSure");
        host.settle(500);

        ShadowActivity shadow = shadowOf(tool);
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Scene result = shadow.getResultIntent().getParcelableExtra("intent_extra_scene");
        MediaObject clip = result.getAllMedia().get(0);
        assertEquals(90, clip.getShowAngle());
        // Mirrored left-right as shown: on the turned clip that is its own up-down flip.
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, clip.getFlipType());
    }

    @Test
    public void cropToSquareExportsTheCroppedClipToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        // The Intent CropActivity.launch builds.
        Intent edit = withScene(host, CropActivity.class, path)
                .putExtra("need_export", true)
                .putExtra("show_proportion", true)
                .putExtra("hide_mirror", false)
                .putExtra("title", host.application().getString(R.string.veliteuisdk_preview_crop))
                .putExtra("param_gone_bottom_menu", true);
        CropActivity crop = (CropActivity) host.startActivity(edit);
        host.settle(1500);

        // 1:1, then save. The crop asks no payment: a non-member's crop is exported at once (with
        // the watermark).
        host.tap("rbProportion1x1");
        host.settle(500);
        host.tap("btnRight");
        host.settle(4000);
        RectF clip = crop.exportMedia.getClipRectF();
        assertEquals(clip.width(), clip.height(), 1f);
        ShadowActivity tool = shadowOf(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void aeTrimHandsBackTheDraggedWindowTurnedAndMirrored() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 6000);
        startApp(host);
        // The Intent AETrimMediaActivity.start builds for a template's clip: a 2 s window, a
        // square crop.
        Intent edit = withScene(host, AETrimMediaActivity.class, path)
                .putExtra("crop_aspectratio", 1f)
                .putExtra("param_singlefixtrim_duration", 2f);
        AETrimMediaActivity tool = (AETrimMediaActivity) host.startActivity(edit);
        host.settle(1500);

        // The strip dragged to the left (slowly: no fling), redrawn as the phone does while the
        // finger moves: the 2 s window starts later in the clip.
        VideoTrimFixedView strip = tool.findViewById(R.id.vtfv_fixed);
        float x = strip.getWidth() / 6f;
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_MOVE, x - 100, 10, 0));
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 4000, MotionEvent.ACTION_UP, x - 100, 10, 0));

        // A quarter turn, then the left-right mirror, then confirm.
        host.tap("btnRotate");
        host.settle(1000);
        host.tap("ivMirrorLeftright");
        host.settle(1000);
        host.tap("btnRight");
        host.settle(500);

        ShadowActivity shadow = shadowOf(tool);
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Scene result = shadow.getResultIntent().getParcelableExtra("intent_extra_scene");
        MediaObject clip = result.getAllMedia().get(0);
        assertTrue(clip.getTrimStart() > 0);
        assertEquals(2f, clip.getTrimEnd() - clip.getTrimStart(), 0.01f);
        assertEquals(90, clip.getShowAngle());
        // Mirrored left-right as shown: on the turned clip that is its own up-down flip.
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, clip.getFlipType());
        // The square crop, in the clip's own (unturned) pixels.
        assertEquals(clip.getClipRectF().width(), clip.getClipRectF().height(), 1f);
    }

    @Test
    public void mattingKeysTheClipOnAColourThenExportsItToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        // The SDK's UI settings keep the resource address of the SDK's first start in this process
        // (an earlier test's server): this test's server.
        BaseSdkEntry.getSdkService().getUIConfig().mAEUrl = res.baseUrl() + "/data";
        // What an app's VideoMattingContract starts (nothing in the build launches it). No cloud
        // matting is set up, so the clip is keyed on the phone.
        VideoMattingActivity matting = (VideoMattingActivity) host.startActivity(new VideoMattingContract()
                .createIntent(host.application(), new VideoMattingContract.Param(path, 0, 0)));
        host.settle(1500);

        // The keying list: none, the built-in key, then the effects the resource server lists.
        RecyclerView keying = (RecyclerView) host.find("rv_keying");
        for (int i = 0; i < 6 && keying.getAdapter().getItemCount() <= 2; i++) {
            host.settle(500);
        }
        assertTrue(res.requests.toString(), keying.getAdapter().getItemCount() > 2);
        int green = matting.getColor(com.dalrivio.publik.R.color.vepub_veliteuisdk_matting_green);
        Scene scene = ReflectionHelpers.getField(matting, "scene");
        assertNotEquals(green, scene.getBackgroundColor());
        keying.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        host.settle(1000);
        // Keyed: the clip stands on the default green.
        assertEquals(green, scene.getBackgroundColor());

        // The background tab: the picked colour (white until a colour is picked) behind the clip.
        host.tap("btnBackground");
        host.tap("staraw_color");
        assertEquals(Color.WHITE, scene.getBackgroundColor());

        // Save: a non-member of the stand-alone app saves directly, with the watermark.
        host.tap("btnRight");
        host.tap(host.application().getString(com.pelvovik.R.string.export_direct));
        host.settle(4000);
        ShadowActivity tool = shadowOf(matting);
        assertTrue(matting.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    /**
     * The matting screen of a video with the app's private cloud handed to the SDK (the stand-in
     * mattes nothing: it gives the uploaded video back, or fails every task), once its progress
     * dialog has closed.
     */
    private VideoMattingActivity openWithCloud(Host host, String path, boolean failing) throws Exception {
        cloud = AsrServer.start(0);
        cloud.failTasks = failing;
        SdkEntry.mPrivateCloudUrl = cloud.baseUrl() + "/asr";
        SdkEntry.mPrivateCloudKey = "cloud-key";
        SdkEntry.mUploadTokenUrl = cloud.baseUrl() + "/upload/token";
        SdkEntry.mUploadFileUrl = cloud.baseUrl() + "/upload/file";
        VideoMattingActivity matting = (VideoMattingActivity) host.startActivity(new VideoMattingContract()
                .createIntent(host.application(), new VideoMattingContract.Param(path, 0, 0)));
        // Upload, the cloud task (polled every 2 s) and the download, as a user waits (up to 12 s).
        Dialog progress = ReflectionHelpers.getField(matting, "loadingDialog");
        for (int i = 0; i < 8 && progress.isShowing(); i++) {
            host.settle(1500);
        }
        assertFalse(progress.isShowing());
        return matting;
    }

    @Test
    public void cloudMattingKeysTheMattedVideoOnGreen() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        VideoMattingActivity matting = openWithCloud(host, path, false);

        MediaObject clip = ReflectionHelpers.<Scene>getField(matting, "scene").getAllMedia().get(0);
        assertTrue(clip.getMediaPath(), new File(clip.getMediaPath()).getName().startsWith("velite_matting_result"));
        assertArrayEquals(source, Files.readAllBytes(new File(clip.getMediaPath()).toPath()));
        synchronized (cloud.requests) {
            assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /upload/file"));
        }
        // The built-in key is chosen on the matted video: it is keyed on green.
        assertEquals(Color.GREEN, clip.getChromaKey().getColor());
    }

    @Test
    public void cloudMattingThatFailsLeavesTheClipUnkeyedOnTheScreen() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        VideoMattingActivity matting = openWithCloud(host, path, true);

        // The screen stays with the clip as it was, the built-in entry chosen: on the green
        // background, with no colour key (only a matted video is keyed).
        Scene scene = ReflectionHelpers.getField(matting, "scene");
        MediaObject clip = scene.getAllMedia().get(0);
        assertEquals(path, clip.getMediaPath());
        assertEquals(null, clip.getChromaKey());
        assertEquals(matting.getColor(com.dalrivio.publik.R.color.vepub_veliteuisdk_matting_green),
                scene.getBackgroundColor());
        assertFalse(matting.isFinishing());
    }

    @Test
    public void cropWatermarkStaysForANonMember() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        CropActivity crop = (CropActivity) host.startActivity(withScene(host, CropActivity.class, path)
                .putExtra("param_gone_bottom_menu", true));
        host.settle(1500);
        assertTrue(crop.findViewById(com.dalrivio.publik.R.id.ivWatermarkClose).isShown());

        // The mark's close asks first; confirmed, the SDK (a stand-alone app's UI settings) asks a
        // non-member for the membership: the app hands it no payment page, so the mark stays.
        host.tap("ivWatermarkClose");
        assertTrue(dialogSays(crop.getString(R.string.veliteuisdk_alert_remove_watermark)));
        host.tap(crop.getString(R.string.veliteuisdk_del));
        assertFalse(dialogSays(crop.getString(R.string.veliteuisdk_alert_remove_watermark)));
        assertFalse(BaseSdkEntry.getSdkService().getUIConfig().isMember());
        assertTrue(crop.findViewById(com.dalrivio.publik.R.id.ivWatermarkClose).isShown());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void aeTrimWithoutAClipSaysTheFileIsNotFound() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        startApp(host);
        Activity top = host.startActivity(
                new Intent(host.application(), AETrimMediaActivity.class).putExtra("param_singlefixtrim_duration", 2f));

        // The screen says so and closes: the app's main screen is on top again.
        assertTrue(dialogSays(top.getString(R.string.veliteuisdk_file_not_found)));
        assertFalse(top instanceof AETrimMediaActivity);
    }

    @Test
    public void clipScreenHandsBackTheShortenedTurnedAndCroppedClip() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 6000);
        startApp(host);
        // The Intent ClipVideoImgActivity.launchForResult builds.
        ClipVideoImgActivity tool = (ClipVideoImgActivity) host.startActivity(
                withScene(host, ClipVideoImgActivity.class, path));
        host.settle(1500);

        // The trim bar's end handle dragged to the bar's middle (slowly), then a quarter turn.
        InterceptToolTrimRangeSeekbarPlus bar = tool.findViewById(R.id.m_extRangeSeekBar);
        float x = bar.maxHandleRect.exactCenterX();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        host.settle(500);
        host.tap("btnVideoRotate");
        host.settle(1000);
        // Two fingers spread apart across the crop view's middle: the frame is zoomed in, so the
        // crop keeps a smaller part of the picture around its middle.
        pinch(tool.findViewById(R.id.clip_image_view), 180, 340);
        host.settle(500);
        // Confirm.
        host.tap("iv_b_sure");
        host.settle(500);

        ShadowActivity shadow = shadowOf(tool);
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<MediaObject> result = shadow.getResultIntent().getParcelableArrayListExtra("edit_result");
        MediaObject clip = result.get(0);
        assertEquals(0f, clip.getTrimStart(), 0.01f);
        assertTrue(clip.getTrimEnd() > 1f && clip.getTrimEnd() < 5f);
        assertEquals(90, clip.getShowAngle());
        // The crop in the clip's own (unturned) pixels: the middle, smaller, same shape.
        RectF kept = clip.getClipRectF();
        assertEquals(clip.getWidth() / 2f, kept.centerX(), 10f);
        assertEquals(clip.getHeight() / 2f, kept.centerY(), 10f);
        assertTrue(kept.width() < clip.getWidth() * 0.8f);
        assertEquals(clip.getWidth() / (float) clip.getHeight(), kept.width() / kept.height(), 0.05f);
    }

    /** Two fingers on the view's middle moving apart, each from `from` to `to` px off it. */
    private static void pinch(View view, int from, int to) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(twoFingers(down, down, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
        view.dispatchTouchEvent(twoFingers(down, down + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(twoFingers(down, down + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, cx, cy,
                    from + (to - from) * i / 10f));
        }
        view.dispatchTouchEvent(twoFingers(down, down + 300,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
        view.dispatchTouchEvent(twoFingers(down, down + 310, MotionEvent.ACTION_UP, 1, cx, cy, to));
    }

    /** The first `count` of two fingers, off px left and right of (cx, cy). */
    private static MotionEvent twoFingers(long down, long time, int action, int count, float cx, float cy, float off) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - off : cx + off;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The MV screen (MVActivity, started as Android starts it with the album's clips in
     * "extra_media_list"): it registers its bundled MV (assets mv/bofangqi.zip, a template holding
     * only its config, copied to its MV folder) and lays it over the clip; the MV
     * panel lists it; the top bar's make button exports the MV into the album.
     */
    @Test
    public void mvScreenLaysItsTemplateOverThePickedClipAndExportsIt() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        ArrayList<MediaObject> clips = new ArrayList<>();
        clips.add(new MediaObject(host.application(), path));
        MVActivity mv = (MVActivity) host.startActivity(new Intent(host.application(), MVActivity.class)
                .putParcelableArrayListExtra("extra_media_list", clips));
        host.settle(1500);

        int mvId = mv.getParamData().getMVId();
        assertNotEquals(0, mvId);
        assertEquals(1, mv.sceneList.size());
        // The MV panel: "None" takes the MV off, the screen's MV ("MV") lays it on again.
        assertTrue(host.find("MV").isSelected());
        host.tap(mv.getString(com.dalrivio.publik.R.string.none));
        assertEquals(0, mv.getParamData().getMVId());
        host.tap("MV");
        assertEquals(mvId, mv.getParamData().getMVId());

        host.tap("btnRight");
        host.settle(4000);
        ShadowActivity screen = shadowOf(mv);
        assertTrue(mv.isFinishing());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        Uri saved = Uri.parse(screen.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void gifOfAVideoExportsTheChosenSizeToThePhonesPictures() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        ArrayList<String> media = new ArrayList<>();
        media.add(path);
        // The list the SDK's album hands the tool (one video: the clip panel, no durations).
        GIFActivity gif = (GIFActivity) host.startActivity(new Intent(host.application(), GIFActivity.class)
                .putStringArrayListExtra("extra_media_list", media));
        host.settle(1500);
        assertEquals(View.GONE, gif.findViewById(R.id.btn_time).getVisibility());
        assertEquals(View.VISIBLE, gif.findViewById(R.id.ll_video).getVisibility());

        // Size: standard (720), then save. The GIF tool asks no payment: a non-member's GIF is
        // exported at once (with the watermark).
        host.tap("btn_size");
        host.tap("llSstandard");
        host.tap("btnRight");
        host.settle(4000);

        ShadowActivity tool = shadowOf(gif);
        assertTrue(gif.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        // The GIF went into the phone's pictures (EditorStart's PhoneMedia keeps each row's file in
        // the cache folder); the engine stand-in writes the clip's frames as they are.
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        assertTrue(saved.toString().startsWith("content://media/external/images/"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void gifOfPicturesLeavesADeletedPictureOutOfTheExport() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String first = addPicture(host, "one.png", Color.RED);
        String second = addPicture(host, "two.png", Color.BLUE);
        startApp(host);
        ArrayList<String> media = new ArrayList<>();
        media.add(first);
        media.add(second);
        GIFActivity gif = (GIFActivity) host.startActivity(new Intent(host.application(), GIFActivity.class)
                .putStringArrayListExtra("extra_media_list", media));
        host.settle(1500);
        RecyclerView pictures = gif.findViewById(R.id.rv_data);
        assertEquals(2, pictures.getAdapter().getItemCount());

        // The first picture's delete, then save: only the second picture is exported.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(com.dalrivio.publik.R.id.ivDelete).performClick();
        host.settle(1000);
        assertEquals(1, pictures.getAdapter().getItemCount());
        host.tap("btnRight");
        host.settle(4000);

        ShadowActivity tool = shadowOf(gif);
        assertTrue(gif.isFinishing());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Path.of(second)), Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void gifTimeBarAfterTheChosenPictureIsDeletedSetsThePictureLeft() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String first = addPicture(host, "one.png", Color.RED);
        String second = addPicture(host, "two.png", Color.BLUE);
        startApp(host);
        ArrayList<String> media = new ArrayList<>();
        media.add(first);
        media.add(second);
        GIFActivity gif = (GIFActivity) host.startActivity(new Intent(host.application(), GIFActivity.class)
                .putStringArrayListExtra("extra_media_list", media));
        host.settle(1500);
        RecyclerView pictures = gif.findViewById(R.id.rv_data);

        // The second picture chosen, then deleted; the time bar, dragged, now sets the first one.
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle(500);
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(com.dalrivio.publik.R.id.ivDelete).performClick();
        host.settle(1000);
        View time = gif.findViewById(R.id.sb_time);
        long down = SystemClock.uptimeMillis();
        time.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, time.getWidth() / 4f, time.getHeight() / 2f, 0));
        time.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, time.getWidth() / 4f, time.getHeight() / 2f, 0));
        host.settle(1000);
        host.tap("btnRight");
        host.settle(4000);

        ShadowActivity tool = shadowOf(gif);
        assertTrue(gif.isFinishing());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Path.of(first)), Files.readAllBytes(savedFile.toPath()));
    }

    /** A small one-colour PNG in the camera folder. */
    private static String addPicture(Host host, String name, int color) throws IOException {
        File dir = new File(host.application().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean dialogSays(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** An MP4 (1280 x 720, durationMs long) with a video and a sound track, as a phone records. */
    private static byte[] mp4WithSound(int durationMs) throws IOException {
        byte[] ftyp = box("ftyp", "isom".getBytes("ISO-8859-1"), ints(0x200), "isommp41".getBytes("ISO-8859-1"));
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 3));
        byte[] video = box("trak", box("tkhd", ints(3, 0, 0, 1, 0, durationMs, 0, 0, 0, 0), matrix, ints(1280 << 16, 720 << 16)),
                box("mdia", box("hdlr", ints(0, 0), "vide".getBytes("ISO-8859-1"), ints(0, 0, 0), new byte[]{0})));
        byte[] sound = box("trak", box("tkhd", ints(3, 0, 0, 2, 0, durationMs, 0, 0, 0, 0x01000000), matrix, ints(0, 0)),
                box("mdia", box("hdlr", ints(0, 0), "soun".getBytes("ISO-8859-1"), ints(0, 0, 0), new byte[]{0})));
        return concat(ftyp, box("moov", mvhd, video, sound), box("mdat", new byte[64]));
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(body.length + 8);
        data.writeBytes(type);
        data.write(body);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        for (int v : values) data.writeInt(v);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }

    /**
     * The lite music panel (MusicFragment) as the matting screen opens it (its music tab, "replace",
     * with the server's music service off): it lists the server's music
     * sorts; a tapped sort lists all pages of its music; a track's download tapped, the file comes to
     * the phone and the track is selected; its add button hands the track to the screen.
     */
    @Test
    public void musicPanelHandsOnADownloadedCloudTrack() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        // The tests share a sandbox: the SDK's settings are built again on this test's server, as in a new process.
        BaseSdkEntry.sdkService = null;
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        startApp(host);
        VideoMattingActivity matting = (VideoMattingActivity) host.startActivity(new VideoMattingContract()
                .createIntent(host.application(), new VideoMattingContract.Param(path, 0, 0)));
        host.settle(1500);
        // The server's function check has the music service off (the screen asks it afresh), so
        // "replace" opens the screen's own panel.
        res.functions.put("music2", 0);
        ServiceHelper.clearCache();
        host.tap("btnMusic");
        host.tap("tv_replace");
        host.settle(1500);
        MusicFragment music = ReflectionHelpers.getField(matting, "musicFragment");

        // The server's music sorts in the grid.
        assertTrue(res.requests.contains("POST /type cloud_music/null"));
        assertEquals(2, music.sortAdapter.getItemCount());
        assertEquals("cloud_music 2", music.sortAdapter.getSort(1).getName());

        // The second sort's picture tapped: its music, both pages, under its name.
        music.sortRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        host.settle(2000);
        CloudSoundFragment cloud = music.cloudSoundFragment;
        assertEquals(View.VISIBLE, music.getView().findViewById(R.id.ll_fragment).getVisibility());
        assertEquals("cloud_music 2", ((TextView) cloud.getView().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(res.requests.contains("POST /data cloud_music/cloud_music-2"));
        assertFalse(res.requests.contains("POST /data cloud_music/cloud_music-1"));
        assertEquals(3, cloud.soundAdapter.musicInfos.size());
        WebMusicInfo track = cloud.soundAdapter.getMusicInfo(0);
        assertFalse(new File(track.getLocalPath()).exists());

        // Its download tapped: the file comes from the server and the track is selected.
        cloud.musicRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.down_state).performClick();
        host.settle(3000);
        assertTrue(new File(track.getLocalPath()).length() > 0);
        assertEquals(0, cloud.soundAdapter.getSelectedPosition());
        View row = cloud.musicRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_preview).getVisibility());

        // Its add button: the whole track goes to the listener and the sort's page closes.
        row.findViewById(R.id.item_add).performClick();
        host.settle(500);
        // The screen's music: the whole track, under its name; the panel closes.
        Music bgMusic = ReflectionHelpers.getField(matting, "bgMusic");
        assertEquals(track.getLocalPath(), bgMusic.getMusicPath());
        assertEquals(3f, bgMusic.getTrimEnd(), 0.01f);
        assertEquals("cloud_music 1", ((TextView) host.find("tv_music_name")).getText().toString());
        assertEquals(View.GONE, matting.findViewById(R.id.ll_music_fragment).getVisibility());
    }

    @Test
    public void coverSavesTheChosenFrameThenExportsTheVideoToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        CoverNewActivity cover = (CoverNewActivity) host.startActivity(
                withScene(host, CoverNewActivity.class, path));
        host.settle(1500);
        assertEquals(0, cover.getCurrentPosition());

        // The cover frame: the timeline under the preview dragged to the left moves the preview on.
        View line = host.find("priview_subtitle_line");
        Host.touch(line, MotionEvent.ACTION_DOWN, 300, 10);
        Host.touch(line, MotionEvent.ACTION_MOVE, 200, 10);
        Host.touch(line, MotionEvent.ACTION_MOVE, 100, 10);
        Host.touch(line, MotionEvent.ACTION_UP, 100, 10);
        host.settle(1000);
        int chosen = cover.getCurrentPosition();
        assertTrue(chosen > 0 && chosen < 4000);

        // A caption over the cover: the caption panel, a new caption typed on the keyboard (the
        // input bar's sure, as the keyboard hides its tick) and kept; its panel closes back to the
        // cover panel.
        host.tap("tvAddText");
        host.settle(1500);
        host.tap("btn_add_item");
        host.settle(1000);
        host.type("subtitle_et", "Summit");
        host.tap("subtitle_save");
        host.settle(1000);
        host.tap("btnRight");
        host.settle(1500);
        assertEquals(null, cover.subtitleFragment);
        assertEquals(1, cover.wordInfos.size());
        assertEquals("Summit", cover.wordInfos.get(0).getText());

        // Export: the frame at that time is saved as the cover picture (in the SDK's temp folder),
        // then the video goes to the album through the engine stand-in.
        host.tap("btnRight");
        host.settle(4000);
        List<Path> covers;
        try (Stream<Path> files = Files.walk(new File(com.dalrivio.publik.utils.PathUtils.getTempPath()).toPath())) {
            covers = files.filter(p -> p.getFileName().toString().contains("virtual_cover")).collect(Collectors.toList());
        }
        assertEquals(1, covers.size());
        assertTrue(Files.size(covers.get(0)) > 0);
        ShadowActivity tool = shadowOf(cover);
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }
}
