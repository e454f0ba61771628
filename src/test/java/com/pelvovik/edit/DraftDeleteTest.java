package com.pelvovik.edit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * A draft deleted through SdkEntry.deleteDraft (as community's drafts list deletes it) leaves the
 * drafts list. A sandbox of its own: the drafts store is the app's single one for its process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.delete", "com.alvaza"})
public class DraftDeleteTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void deletedDraftLeavesTheDraftList() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        EditorStart.pickFirstVideo(host);
        host.back();
        host.settle(3000);

        IShortVideoInfo draft = SdkEntry.getDraftList(host.application()).get(0);
        assertTrue(SdkEntry.deleteDraft(host.application(), draft));
        assertTrue(SdkEntry.getDraftList(host.application()).isEmpty());
        assertNull(SdkEntry.getDraftById(host.application(), draft.getId()));
    }
}
