package com.dalrivio.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.lite.demo.RemovewatermarkActivity;
import com.dalrivio.lite.demo.VideoFilterActivity;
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
 * The lite watermark removal (com.dalrivio.lite.demo.RemovewatermarkActivity with its OSD tool),
 * after the program's start, started as Android starts it (nothing in the build opens it), behind
 * the SDK's key check as in LiteToolsTest; its own sandbox, as the SDK keeps its statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.watermark")
public class LiteWatermarkTest {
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

    /** The Intent RemovewatermarkActivity.startEditor builds for the "OSD" edit. */
    private static Intent removeWatermark(Host host, String path) throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        return new Intent(host.application(), RemovewatermarkActivity.class)
                .putExtra("intent_extra_scene", scene).putExtra("type", "OSD");
    }

    @Test
    public void aCoveredAreaIsKeptAndTheVideoExportedToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        RemovewatermarkActivity remove = (RemovewatermarkActivity) host.startActivity(removeWatermark(host, path));
        host.settle(1500);

        // The tool opens on a new area at the playhead, listed in its areas' list.
        RecyclerView areas = (RecyclerView) host.find("recyclerView");
        assertEquals(1, areas.getAdapter().getItemCount());

        // Save keeps the area for the export, which covers it (the export's video gets the
        // areas' engine objects) and writes the video to the album.
        assertTrue(host.find("btnRight").isEnabled());
        host.tap("btnRight");
        host.settle(4000);

        ShadowActivity tool = shadowOf(remove);
        assertTrue(remove.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }

    @Test
    public void theFilterScreenExportsTheVideoToTheAlbum() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 4000);
        byte[] source = Files.readAllBytes(new File(path).toPath());
        startApp(host);
        // The Intent VideoFilterActivity.launch builds for the filter mode.
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        VideoFilterActivity filter = (VideoFilterActivity) host.startActivity(new Intent(host.application(),
                VideoFilterActivity.class).putExtra("intent_extra_scene", scene).putExtra("filter", true));
        host.settle(1500);

        assertTrue(host.find("btnRight").isEnabled());
        host.tap("btnRight");
        host.settle(4000);

        ShadowActivity tool = shadowOf(filter);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, tool.getResultCode());
        Uri saved = Uri.parse(tool.getResultIntent().getStringExtra("edit_result"));
        File savedFile = new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment());
        assertArrayEquals(source, Files.readAllBytes(savedFile.toPath()));
    }
}
