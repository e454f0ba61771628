package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.WordInfoExt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * The lite editor's duration panel (TrimDurationFragment), opened from the popup over a tapped
 * caption. The editor is started behind the editor SDK's licence check (SdkEntry.appKeyIsInvalid
 * refuses EditLiteContract from the start; see LiteEditorTest) with the Intent the contract builds there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.trimsandbox", "com.alvaza"})
public class LiteTrimTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** A caption over the whole 5 s clip: its range's end dragged to the middle shortens it to about 2.5 s. */
    @Test
    public void captionsDurationIsTrimmed() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        EditLiteActivity lite = (EditLiteActivity) host.top();
        ((CameraMenu) host.find("ivText")).iconView.performClick();
        host.settle(1000);
        host.type("edText", "Ride on");
        host.tap("tvSure");
        WordInfoExt word = EditLiteActivity.getDataHandler(lite).getWordInfos().get(0);
        assertEquals(5000, word.getEnd() - word.getStart(), 100);

        // the added caption opens its voice panel (text to speech); back closes it
        assertTrue(host.find("flTextToSpeech") != null);
        host.back();
        // a finger on the caption: it is selected and its popup offers the duration
        View video = host.find("pfl_video");
        RectF rect = word.getShowRectF();
        float x = rect.centerX() * lite.getContainer().getWidth();
        float y = rect.centerY() * lite.getContainer().getHeight();
        long down = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle(500);
        PopupWindow popup = Shadows.shadowOf(host.application()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(com.pelvovik.R.id.tvDuration).performClick();
        host.settle(1000);

        // the range's end handle dragged from the bar's end to its middle
        View bar = host.await("m_extRangeSeekBar");
        host.settle(500);
        float barY = bar.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, barY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.75f, barY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, barY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, bar.getWidth() / 2f, barY, 0));
        host.settle(500);
        host.tap("ivSure");

        assertEquals(0, word.getStart(), 100);
        assertEquals(2500, word.getEnd(), 300);
        assertEquals(null, host.find("m_extRangeSeekBar"));
    }
}
