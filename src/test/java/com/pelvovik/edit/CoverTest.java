package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.CoverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * Covers: the editor's cover menu saves the draft and opens the cover screen (CoverActivity) on
 * it; saving there hands the cover back to the editor. The editor is reached behind the editor
 * SDK's licence check (SdkEntry.appKeyIsInvalid refuses the album's entry from the start), with
 * the album's Intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.cover", "com.alvaza"})
public class CoverTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void coverScreenHandsTheCoverBack() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

        host.tap("rb_cover");
        host.settle(2000);
        Activity cover = host.top();
        assertEquals("com.pelvovik.activity.CoverActivity", cover.getClass().getName());
        host.tap("btnExport");
        host.settle(2000);

        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        assertNotNull(shadowOf(cover).getResultIntent().getParcelableExtra("extra_cover"));
        assertEquals(editor, host.top());
    }

    /** Started (as from the manifest) on a draft id that no draft has: the screen closes at once. */
    @Test
    public void coverScreenClosesOnAnUnknownDraft() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        host.startActivity(new Intent(host.application(), CoverActivity.class)
                .putExtra("intent_extra_short_id", 4711).putExtra("asp", 1.0f));
        host.settle(500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }
}
