package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.PadEditActivity;
import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The tablet editor: with a tablet configuration (UIConfiguration.pad) the album for the editor
 * (behind the editor SDK's licence check, which refuses the album's entry from the start) opens
 * the picked video in PadEditActivity with its clip on the timeline, and a clip can be copied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.pad", "com.alvaza"})
public class PadEditTest {
    private ResServer res;

    @After
    public void tearDown() {
        SdkEntry.getSdkService().getUIConfig().pad = false;
        res.stop();
    }

    @Test
    public void pickedVideoOpensInTheTabletEditor() throws Exception {
        Host host = new Host();
        String path = openTabletEditor(host);
        PadEditActivity editor = (PadEditActivity) host.top();

        List<?> scenes = PadEditActivity.getMediaObjects(editor);
        assertEquals(1, scenes.size());
        assertEquals(path, ((MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0)).getMediaPath());

        // One edit: the clip menu selects the clip, and copy puts a second clip of it after it.
        host.tap("rb_edit");
        host.tap("btn_copy");
        host.settle(1000);
        assertEquals(2, scenes.size());
        assertEquals(path, ((MediaObject) ((Scene) scenes.get(1)).getAllMedia().get(0)).getMediaPath());
    }

    /** Copy acts on the selected clip or timeline item only: with nothing selected it copies nothing. */
    @Test
    public void copyWithoutASelectionCopiesNothing() throws Exception {
        Host host = new Host();
        openTabletEditor(host);
        PadEditActivity editor = (PadEditActivity) host.top();

        host.tap("btn_copy");
        host.settle(1000);
        assertEquals(1, PadEditActivity.getMediaObjects(editor).size());
    }

    /** Start, a tablet configuration, the media permissions allowed, the album's first video: the tablet editor. */
    private String openTabletEditor(Host host) throws Exception {
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        SdkEntry.getSdkService().getUIConfig().pad = true;
        // The tablet editor asks for the media permissions first; the user allows them.
        shadowOf(host.application()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(PadEditActivity.class, EditorStart.tapFirstVideo(host).getClass());
        return path;
    }
}
