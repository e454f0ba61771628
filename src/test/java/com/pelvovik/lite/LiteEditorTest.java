package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.EditLiteContract;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The lite editor. Its entry, EditLiteContract, is refused by the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid) from the start; behind it the test starts the screen with the Intent
 * the contract builds there (EditLiteActivity.newIntent with the ShortVideoInfo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.sandbox", "com.alvaza"})
public class LiteEditorTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void videoOpensInTheLiteEditorAndTakesAFilter() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);

        // The licence check refuses the contract's Intent from the start.
        assertTrue(SdkEntry.appKeyIsInvalid(host.application()));
        assertEquals(null, new EditLiteContract().createIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));

        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        EditLiteActivity lite = (EditLiteActivity) host.top();
        List<?> scenes = lite.getSceneList();
        assertEquals(1, scenes.size());
        assertEquals(path, ((MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0)).getMediaPath());

        // One edit: the filter menu lists the resource server's filters; a tapped one is
        // downloaded and applied to the clip.
        MediaObject clip = (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
        assertTrue(clip.getFilterList() == null || clip.getFilterList().isEmpty());
        // A menu button takes taps on its icon (CameraMenu hands its listener to the icon).
        ((CameraMenu) host.find("ivFilter")).iconView.performClick();
        host.tap("icon");
        host.settle(3000);
        assertTrue(res.requests.toString(), res.requests.contains("GET /files/filter_cube-filter_cube-1-1.zip null/null"));
        assertTrue(!clip.getFilterList().isEmpty());
        assertTrue(clip.getFilterList().get(0).getFilterFilePath().contains("/ve/filter/"));
    }

    /** With neither a video, a draft id nor a media list in the Intent the screen closes at once. */
    @Test
    public void nothingToEditClosesTheScreen() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);

        Activity main = host.top();
        Activity top = host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(null, null, -1, null)));
        assertEquals(main, top);
    }
}
