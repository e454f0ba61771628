package com.altavan.sportdv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.SurfaceView;

import com.altavan.sportdv.player.AltavanIjkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stream player view holds the surface it plays into, and the download progress dialog opens
 * and closes with its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerViewAndDialogTest {

    @Test
    public void playerViewHoldsItsSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AltavanIjkView inflated = new AltavanIjkView(activity, null);
        assertEquals(1, inflated.getChildCount());
        assertTrue(inflated.getChildAt(0) instanceof SurfaceView);
        assertEquals(1, new AltavanIjkView(activity).getChildCount());
    }

    @Test
    public void downloadDialogOpensAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] cancelled = {false};
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setOnViewCLickListener(() -> cancelled[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(cancelled[0]);
    }
}
