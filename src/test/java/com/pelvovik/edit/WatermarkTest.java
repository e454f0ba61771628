/*
 * Drives the editor as a signed-in non-member on a 5 s video and checks its watermark before and
 * after an attempt to remove it. The test signs in, adds the clip, starts the app, opens the
 * editor on the first video and reads the watermark from the editor's edit data. It then taps
 * delete and the login-verify button, and checks that the membership flag and the watermark are
 * both unchanged.
 */
package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import res.ResServer;
import start.Host;

/**
 * A non-member's project carries the app's watermark from the start; removing it asks for the
 * membership, which the store answers unpaid, so the watermark stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.watermark", "com.alvaza"})
public class WatermarkTest {
    // Server returned by EditorStart.signedIn; tearDown stops it after each test.
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void nonMemberProjectCarriesTheWatermarkThatOnlyMembersRemove() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);
        // Runs the host's pending work for 1000 ms so the editor's project is set up before the
        // watermark is read.
        host.settle(1000);

        CollageInfo watermark = AbstractEditActivity.getEditDataHandler(editor).getWatermark();
        assertNotNull(watermark);
        // Only the file name of the media path is compared, so the folder the image sits in does
        // not matter.
        assertEquals("watermark.png", new File(watermark.getMediaObject().getMediaPath()).getName());
        assertEquals(View.VISIBLE, host.find("watermarkDelete").getVisibility());

        host.tap("watermarkDelete");
        // The delete tap leads to the login-verify button; settling afterwards lets its answer
        // arrive before the checks.
        host.tap("tvLoginVerifyLogin");
        host.settle(1000);

        assertFalse(SdkEntry.getSdkService().getUIConfig().isMember());
        // The user is still not a member, so the watermark must still be on the edit data.
        assertNotNull(AbstractEditActivity.getEditDataHandler(editor).getWatermark());
    }
}
