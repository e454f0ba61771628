package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import res.ResServer;
import start.Host;

/**
 * The shared editor UI's preview of a finished video, started as Android starts it (its caller,
 * the export, is not in the build), after the program's start: the video is handed to the engine's
 * player, a tap plays it, and "More" shares it through the system's chooser; with nothing to play the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.dalrivio.publik.sandbox.preview", "com.alvaza"})
public class VideoPreviewTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void aVideoPlaysAndIsSharedThroughTheChooser() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        // a minute long: the engine's player ends at the video's end, and the host's settling runs the clock on
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 60000);
        EditorStart.startApp(host);
        Activity preview = host.startActivity(new Intent(host.application(), VideoPreviewActivity.class)
                .putExtra("action_path", path));
        host.settle(1500);
        assertEquals(VideoPreviewActivity.class, preview.getClass());
        assertNotNull(host.find(preview.getString(R.string.priview_titles_xiao)));
        // Once the engine has prepared the player the preview plays by itself; a tap on the picture pauses it.
        com.alvaza.VirtualVideoView player = (com.alvaza.VirtualVideoView) host.find("vvPriview");
        assertTrue(player.isPlaying());
        player.performClick();
        host.settle(1000);
        assertFalse(player.isPlaying());

        host.find("shareOther").performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anEditorPreviewClosedByADeniedPermissionLeavesTheNextPreviewsFile() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String edited = EditorStart.addVideo(host.application(), "edited.mp4", 3000);
        String other = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        EditorStart.startApp(host);
        // The editor's preview of its export; the user denies the storage permission, which closes it.
        VideoPreviewActivity.setFromEditor(true);
        Activity fromEditor = host.startActivity(new Intent(host.application(), VideoPreviewActivity.class)
                .putExtra("action_path", edited));
        fromEditor.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle(500);
        assertTrue(fromEditor.isDestroyed());

        // Another video's preview offers sharing and keeps the file when left.
        Activity preview = host.startActivity(new Intent(host.application(), VideoPreviewActivity.class)
                .putExtra("action_path", other));
        host.settle(1000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.shareLayout).getVisibility());
        host.back();
        assertTrue(new File(other).isFile());
    }

    @Test
    public void nothingToPlayClosesThePreview() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        host.startActivity(new Intent(host.application(), VideoPreviewActivity.class));
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }
}
