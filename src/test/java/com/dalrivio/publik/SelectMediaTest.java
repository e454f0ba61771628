package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalrivio.publik.contracts.SelectVideoContract;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import res.ResServer;
import start.Host;

/**
 * The shared editor UI's albums, started as Android starts them (the screens that open them are not
 * in the build), after the program's start, with a video in the phone's media store: the SDK's album
 * (SelectMediaActivity, as its contracts open it) hands the tapped video back; the one-item album
 * (SelectMediaActivity2) lists the folders, then the tapped folder's videos, and hands the tapped
 * one back once it is imported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.publik.sandbox")
public class SelectMediaTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    private Host startWithVideo(String name, boolean empty) throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), name, 3000);
        if (empty) {
            new FileOutputStream(path).close();
        }
        EditorStart.startApp(host);
        return host;
    }

    @Test
    public void theSdkAlbumHandsTheTappedVideoBackThroughItsContract() throws Exception {
        Host host = startWithVideo("ride.mp4", false);
        SelectVideoContract contract = new SelectVideoContract();
        Activity album = host.startActivity(contract.createIntent(host.application(), null));
        host.settle(1500);
        assertEquals(SelectMediaActivity.class, album.getClass());

        host.tap("ivPhotoListThumbnail");
        ShadowActivity shadow = shadowOf(album);
        assertTrue(album.isFinishing());
        String path = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(path, path.endsWith("DCIM/Camera/ride.mp4"));
    }

    @Test
    public void theOneItemAlbumListsFoldersThenHandsTheImportedVideoBack() throws Exception {
        Host host = startWithVideo("lake.mp4", false);
        Activity album = host.startActivity(new Intent(host.application(), SelectMediaActivity2.class)
                .putExtra("media_type", true));
        host.settle(1500);
        // The folder grid: the camera folder with its one video.
        assertNotNull(host.find("Camera"));
        assertEquals("1", ((android.widget.TextView) host.find("tvDirNum")).getText().toString());

        host.tap("Camera");
        assertEquals(View.VISIBLE, host.find("recyclerViewMedia").getVisibility());
        host.tap("ivPhotoListThumbnail");
        host.settle(1000);
        ShadowActivity shadow = shadowOf(album);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getStringExtra("extra_media_list").endsWith("DCIM/Camera/lake.mp4"));
    }

    @Test
    public void anUnreadableVideoIsNotImportedAndTheAlbumStaysOpen() throws Exception {
        Host host = startWithVideo("broken.mp4", true);
        Activity album = host.startActivity(new Intent(host.application(), SelectMediaActivity2.class)
                .putExtra("media_type", true));
        host.settle(1500);
        host.tap("Camera");
        // An empty file's cell shows the failed-video art; tapping it imports nothing.
        host.tap("ivPhotoListThumbnail");
        host.settle(1000);
        assertFalse(album.isFinishing());
        assertEquals(album, host.top());
    }

    @Test
    public void anEmptyGallerySaysNoVideoWasFound() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        host.startActivity(new Intent(host.application(), SelectMediaActivity2.class).putExtra("media_type", true));
        host.settle(1500);
        assertNotNull(host.find(host.application().getString(R.string.video_not_found)));
        assertEquals(View.GONE, ((View) host.top().findViewById(R.id.recyclerViewDir)).getVisibility());
    }
}
