package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * The lite editor's text panel. The editor is started behind the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid refuses EditLiteContract from the start; see LiteEditorTest) with the
 * Intent the contract builds there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.textsandbox", "com.alvaza"})
public class LiteTextTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** The text panel: a typed line is laid over the whole clip as a caption on Sure. */
    @Test
    public void textPanelAddsATypedCaption() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        EditLiteActivity lite = (EditLiteActivity) host.top();
        assertTrue(EditLiteActivity.getDataHandler(lite).getWordInfos().isEmpty());

        ((CameraMenu) host.find("ivText")).iconView.performClick();
        host.settle(1000);
        host.type("edText", "Ride on");
        host.tap("tvSure");

        java.util.List<com.pelvovik.model.WordInfoExt> words = EditLiteActivity.getDataHandler(lite).getWordInfos();
        assertEquals(1, words.size());
        assertEquals("Ride on", words.get(0).getText());
        assertEquals(null, host.find("edText"));
    }
}
