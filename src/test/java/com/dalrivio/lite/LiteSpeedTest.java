package com.dalrivio.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.publik.ui.speed.RulerSeekbar;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import res.ResServer;
import start.Host;
import start.PhoneCodecs;

/**
 * The lite speed preview (com.dalrivio.lite.SpeedPreviewActivity), after the program's start,
 * started as Android starts it (nothing in the build opens it), behind the SDK's key check as in
 * LiteToolsTest; its own sandbox, as the preview leaves the SDK's statics set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.speed")
public class LiteSpeedTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** The program's start, then the lite SDK set up as in LiteToolsTest; its key check still refuses. */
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
    public void speedPreviewExportsTheClipAtTheTappedSpeed() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        SpeedPreviewActivity speed = (SpeedPreviewActivity) host.startActivity(
                withScene(host, SpeedPreviewActivity.class, path));
        host.settle(1500);

        // The plain speed tab, a tap on its ruler three quarters along, then save: the clip goes
        // to the album with the tapped speed (the speed tool asks no payment).
        host.tap("rbSpeedNormal");
        RulerSeekbar ruler = (RulerSeekbar) host.await("rs_speed");
        float x = ruler.getWidth() * 0.75f;
        long down = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, ruler.getHeight() / 2f, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, ruler.getHeight() / 2f, 0));
        host.settle(500);
        float chosen = ruler.getValue();
        assertTrue(chosen > 1f);
        host.tap("btnRight");
        host.settle(4000);

        assertEquals(chosen, speed.editedScene.getAllMedia().get(0).getSpeed(), 0.01f);
        ShadowActivity tool = shadowOf(speed);
        assertTrue(speed.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }
}
