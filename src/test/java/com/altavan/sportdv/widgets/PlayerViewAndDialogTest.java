/*
 * Each test builds a bare Robolectric activity and checks one widget against it. The player view
 * must create exactly one child, a SurfaceView, from either constructor. The download dialog must
 * show, and a click on its cancel button must both dismiss it and run the listener set on it. The
 * banner indicator must measure wider after its item count rises, with the main looper idled so
 * queued layout passes run before widths are read.
 */
package com.altavan.sportdv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.altavan.community.widget.BannerIndicatorView;
import com.altavan.sportdv.player.AltavanIjkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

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
        // This is the two-argument constructor that layout inflation uses, given a null attribute
        // set.
        AltavanIjkView inflated = new AltavanIjkView(activity, null);
        assertEquals(1, inflated.getChildCount());
        assertTrue(inflated.getChildAt(0) instanceof SurfaceView);
        // The one-argument constructor must give the same single child.
        assertEquals(1, new AltavanIjkView(activity).getChildCount());
    }

    @Test
    public void downloadDialogOpensAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the click, since a plain local boolean cannot
        // be assigned from inside it.
        boolean[] cancelled = {false};
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.setOnViewCLickListener(() -> cancelled[0] = true);
        dialog.show();
        assertTrue(dialog.isShowing());
        // One click must do two things, dismiss the dialog and call the listener, and the two
        // assertions below check each separately.
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(cancelled[0]);
    }

    @Test
    public void bannerIndicatorWidensForMoreDots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerIndicatorView indicator = new BannerIndicatorView(activity);
        FrameLayout frame = new FrameLayout(activity);
        // WRAP_CONTENT makes the indicator's width its own measured width, which is what the
        // comparison below relies on.
        frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        // Runs the queued layout so getWidth reports a measured value and not 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int fiveDots = indicator.getWidth();
        // the guide's pages arrive after the first layout: their count is more dots than the default five
        indicator.setItemCount(8);
        // A second idle lets the relayout caused by the new count finish before the widths are
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(indicator.getWidth() > fiveDots);
    }
}
