package com.dalrivio.publik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.utils.WeakDataHolder;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The shared editor UI's sort screen, started as Android starts it (the editor screens that open it
 * are not in the build), after the program's start, with clips of the phone's videos: its last cell
 * opens the SDK's album, the picked video joins the clips, and "done" hands the clips back; the last
 * clip cannot be deleted; the add cell is no clip under the count limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.dalrivio.publik.sandbox.sort", "com.alvaza"})
public class SortMediaTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    private Activity openSort(Host host, String... paths) throws Exception {
        // The SDK's folders, as its entry's initialize sets them up (BaseSdkEntry is not in the build).
        com.dalrivio.publik.utils.PathUtils.initialize(host.application(), null);
        ArrayList<Scene> scenes = new ArrayList<>();
        for (String path : paths) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(host.application(), path));
            scenes.add(scene);
        }
        Activity sort = host.startActivity(new Intent(host.application(), SortMediaActivity.class)
                .putParcelableArrayListExtra("intent_extra_scene", scenes));
        host.settle(1000);
        return sort;
    }

    @Test
    public void aVideoPickedFromTheAddCellJoinsTheClipsThatGoBack() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String added = EditorStart.addVideo(host.application(), "added.mp4", 3000);
        String first = EditorStart.addVideo(host.application(), "first.mp4", 2000);
        EditorStart.startApp(host);
        Activity sort = openSort(host, first);
        assertEquals(SortMediaActivity.class, sort.getClass());
        assertNotNull(host.find("00:02"));

        host.tap("btn_add");
        assertEquals(SelectMediaActivity.class, host.top().getClass());
        // The album lists the newest video first; the tap goes to the last cell: the older video.
        host.tap("ivPhotoListThumbnail");
        host.tap(host.application().getString(com.pelvovik.R.string.select_media_next));
        host.settle(1000);
        assertEquals(sort, host.top());
        assertNotNull(host.find("00:03"));

        host.tap("ivSure");
        ShadowActivity shadow = shadowOf(sort);
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getByteExtra("extra_sort_op", (byte) 0));
        List<Scene> back = WeakDataHolder.getInstance().getScenes("intent_extra_scene");
        assertEquals(2, back.size());
        assertEquals(first, back.get(0).getAllMedia().get(0).getMediaPath());
        assertEquals(added, back.get(1).getAllMedia().get(0).getMediaPath());
    }

    @Test
    public void theLastClipCannotBeDeleted() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String only = EditorStart.addVideo(host.application(), "only.mp4", 2000);
        EditorStart.startApp(host);
        openSort(host, only);

        host.tap("part_delete");
        assertNotNull(host.find(host.application().getString(R.string.just_only_one_scene)));
        assertNotNull(host.find("00:02"));
    }

    @Test
    public void underALimitOfTwoClipsOneClipStillOpensTheAlbum() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String only = EditorStart.addVideo(host.application(), "only.mp4", 2000);
        EditorStart.startApp(host);
        SdkEntry.getSdkService().getUIConfig().mediaCountLimit = 2;
        try {
            openSort(host, only);
            host.tap("btn_add");
            assertEquals(SelectMediaActivity.class, host.top().getClass());
        } finally {
            SdkEntry.getSdkService().getUIConfig().mediaCountLimit = 0;
        }
    }
}
