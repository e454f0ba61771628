package com.pelvovik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alvaza.models.MediaObject;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * The clip tools of the editor's "Edit" menu, opened as the user opens them: a picked 5 s video in
 * the editor, "Edit", then the tool's menu item; the panel's control changes the clip on the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.tools.sandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class})
public class ClipToolsTest {
    private ResServer res;
    private Host host;
    private AbstractEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
    }

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void speedPanelSpeedsTheClipUp() {
        host.tap("rb_edit");
        host.tap("btn_speed");
        host.tap("btn_speed_conventional");
        assertNotNull(host.find("Edit menu speed"));

        ToolHand.drag(host, "rs_speed", 1f);
        host.tap("btnSure");

        MediaObject clip = ToolHand.firstClip(editor);
        assertEquals(10f, clip.getSpeed(), 0.01f);
        assertEquals(0.5f, clip.getDuration(), 0.05f);
    }
}
