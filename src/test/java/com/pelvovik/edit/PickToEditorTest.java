package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * Community's new post opens the album for the editor (SdkEntry.selectMediaNew); the editor SDK's
 * licence check stays in force, and the stand-in licence is refused, so "+" leaves the post screen
 * as it is. The album opened for the editor (as selectMediaNew opens it with an accepted licence)
 * shows the phone's videos, and a picked video opens in the editor with its clip on the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class})
public class PickToEditorTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void newPostAlbumIsRefusedWithoutLicence() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        EditorStart.openAlbumFromNewPost(host);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
    }

    @Test
    public void pickedVideoOpensInTheEditor() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

        assertEquals("com.pelvovik.activity.EditActivity", editor.getClass().getName());
        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        assertEquals(1, scenes.size());
        MediaObject clip = (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
        assertEquals(path, clip.getMediaPath());
        assertEquals(5.0f, clip.getDuration(), 0.01f);
    }
}
