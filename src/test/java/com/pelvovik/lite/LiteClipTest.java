package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.activity.lite.activity.LiteClipActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import res.ResServer;
import start.Host;

/**
 * The lite editor's clip screen (LiteClipActivity). The lite editor's edit button saves the draft
 * and hands its id to LiteClipContract, which the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid) refuses from the start; behind it the test saves the draft as that
 * button does and starts the screen with the Intent the contract builds there
 * (LiteClipActivity.createLaunchIntent with the draft id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.clipsandbox", "com.alvaza"})
public class LiteClipTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** Opens the lite editor on a 5 s clip, saves its draft as the edit button does and opens the clip screen on it. */
    private LiteClipActivity openClipScreen(Host host) throws Exception {
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        assertTrue(SdkEntry.appKeyIsInvalid(host.application()));

        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        assertTrue(host.top() instanceof EditLiteActivity);
        // The edit button's save (then the screen's onEnd leaves the draft and launches the clip contract).
        DraftManager.getInstance().onLiteSaveDraftAllCompulsory();
        host.settle(2000);
        int draftId = DraftManager.getInstance().getShortVideoInfoImp().getId();
        DraftManager.getInstance().onExit();

        host.startActivity(LiteClipActivity.createLaunchIntent(host.application(), draftId));
        host.await("thumbnail_line");
        host.settle(1000);
        return (LiteClipActivity) host.top();
    }

    @Test
    public void clipIsSplitAtThePlayheadAndSavedBackToTheDraft() throws Exception {
        Host host = new Host();
        LiteClipActivity clip = openClipScreen(host);
        assertEquals(1, clip.getSceneList().size());

        EditorStart.scrollTimeline(host, 2500);
        assertEquals(2500, clip.getCurrentPosition(), 100);
        assertTrue(host.find("btn_split").isEnabled());
        host.tap("btn_split");
        assertEquals(2, clip.getSceneList().size());
        MediaObject left = (MediaObject) ((Scene) clip.getSceneList().get(0)).getAllMedia().get(0);
        MediaObject right = (MediaObject) ((Scene) clip.getSceneList().get(1)).getAllMedia().get(0);
        assertEquals(2.5f, left.getTrimEnd() - left.getTrimStart(), 0.15f);
        assertEquals(left.getTrimEnd(), right.getTrimStart(), 0.01f);

        // Save: the draft is written and its id handed back as the contract reads it.
        host.tap("tvSave");
        host.settle(2000);
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(clip).getResultCode());
        int id = Shadows.shadowOf(clip).getResultIntent().getIntExtra("imgPath", -1);
        ShortVideoInfoImp saved = DraftManager.getInstance().queryOne(id);
        saved.restoreData(host.application());
        assertEquals(2, saved.getSceneList().size());
    }

    /**
     * The speed button's panel (the conventional speed, the editor's SpeedFragment): the ruler
     * dragged to its end makes the clip ten times faster, and Save writes it to the draft.
     */
    @Test
    public void speedChangeIsSavedToTheDraft() throws Exception {
        Host host = new Host();
        LiteClipActivity clip = openClipScreen(host);
        assertTrue(host.find("btn_speed").isEnabled());
        host.tap("btn_speed");
        host.tap("btn_speed_conventional");
        View ruler = host.await("rs_speed");
        host.settle(500);
        float y = ruler.getHeight() / 2f;
        float x = ruler.getWidth() - ruler.getPaddingRight();
        long down = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ruler.getPaddingLeft() + 1, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        host.settle(500);
        host.tap("btnSure");
        host.settle(500);
        MediaObject media = (MediaObject) ((Scene) clip.getSceneList().get(0)).getAllMedia().get(0);
        assertEquals(10f, media.getSpeed(), 0.01f);

        host.tap("tvSave");
        host.settle(2000);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(clip).getResultCode());
        ShortVideoInfoImp saved = DraftManager.getInstance().queryOne(Shadows.shadowOf(clip).getResultIntent().getIntExtra("imgPath", -1));
        saved.restoreData(host.application());
        MediaObject savedMedia = (MediaObject) ((Scene) saved.getSceneList().get(0)).getAllMedia().get(0);
        assertEquals(10f, savedMedia.getSpeed(), 0.01f);
        assertEquals(0.5f, savedMedia.getDuration(), 0.05f);
    }

    /** A split needs the playhead more than 100 ms inside the clip: at its start the clip stays whole. */
    @Test
    public void splitAtTheClipsStartIsRefused() throws Exception {
        Host host = new Host();
        LiteClipActivity clip = openClipScreen(host);
        assertEquals(0, clip.getCurrentPosition(), 50);
        host.tap("btn_split");
        assertEquals(1, clip.getSceneList().size());
    }

    /** A draft id that no stored draft has closes the clip screen. */
    @Test
    public void unknownDraftClosesTheClipScreen() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        Activity main = host.top();
        host.startActivity(LiteClipActivity.createLaunchIntent(host.application(), 4711));
        host.settle(1500);
        assertEquals(main, host.top());
        assertEquals(host.application().getString(com.pelvovik.R.string.no_media), ShadowToast.getTextOfLatestToast());
    }

    /** Undo after a split: the undo button (enabled by the split) gives the whole clip back. */
    @Test
    public void splitIsUndone() throws Exception {
        Host host = new Host();
        LiteClipActivity clip = openClipScreen(host);
        EditorStart.scrollTimeline(host, 2500);
        host.tap("btn_split");
        assertEquals(2, clip.getSceneList().size());

        // the undo button takes a finger's tap (its gesture detector), not a click
        host.touchTap("btn_undo");
        assertEquals(1, clip.getSceneList().size());
        MediaObject media = (MediaObject) ((Scene) clip.getSceneList().get(0)).getAllMedia().get(0);
        assertEquals(5f, media.getTrimEnd() - media.getTrimStart(), 0.15f);
    }
}
