package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.ui.edit.ThumbNailLineGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * Community's new post opens the album for the editor (SdkEntry.selectMediaNew); the editor SDK's
 * licence check stays in force, and the stand-in licence is refused, so "+" leaves the post screen
 * as it is. The album opened for the editor (as selectMediaNew opens it with an accepted licence)
 * shows the phone's videos, and a picked video opens in the editor with its clip on the timeline.
 * There, play and pause move and hold the playhead, the split bar splits the clip at the playhead,
 * the clip menu's delete and the undo button work on the timeline, and a held clip dragged along
 * the timeline strip changes places with its neighbour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox", "com.alvaza"})
public class PickToEditorTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void newPostAlbumIsRefusedWithoutLicence() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        EditorStart.openAlbumFromNewPost(host);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        assertNotNull(host.find("+"));
    }

    @Test
    public void pickedVideoOpensInTheEditor() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

        assertEquals("com.pelvovik.activity.EditActivity", editor.getClass().getName());
        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        assertEquals(1, scenes.size());
        MediaObject clip = (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
        assertEquals(path, clip.getMediaPath());
        assertEquals(5.0f, clip.getDuration(), 0.01f);
    }

    /** Play moves the playhead with the clock; pause stops it where it is. */
    @Test
    public void playMovesThePlayheadAndPauseHoldsIt() throws Exception {
        AbstractEditActivity editor = openClip();
        assertEquals(0, editor.getCurrentPosition());
        host.tap("btn_play");
        assertTrue(editor.isPlaying());
        int playing = editor.getCurrentPosition();
        assertTrue("playhead " + playing, playing > 0);

        host.tap("btn_play");
        assertFalse(editor.isPlaying());
        int paused = editor.getCurrentPosition();
        assertTrue("playhead " + paused, paused >= playing);
        host.settle(1000);
        assertEquals(paused, editor.getCurrentPosition());
    }

    /**
     * The clip tapped on the timeline: deleting the only clip is refused; the split bar's split at
     * 2.5 s makes two clips, the menu's delete takes one away, and undo gives each edit back.
     */
    @Test
    public void splitDeleteAndUndo() throws Exception {
        AbstractEditActivity editor = openClip();
        EditorStart.scrollTimeline(host, 2500);
        assertEquals(2500, editor.getCurrentPosition(), 100);
        tapClip(0);
        host.tap("btn_delete");
        assertEquals(1, scenes(editor).size());

        host.tap("preview_spilt");
        assertEquals(2, scenes(editor).size());
        assertEquals(2.5f, clip(editor, 0).getDuration(), 0.15f);
        assertEquals(2.5f, clip(editor, 1).getDuration(), 0.15f);
        assertEquals(clip(editor, 0).getTrimEnd(), clip(editor, 1).getTrimStart(), 0.01f);

        host.tap("btn_delete");
        assertEquals(1, scenes(editor).size());
        assertEquals(2.5f, clip(editor, 0).getDuration(), 0.15f);

        undo();
        assertEquals(2, scenes(editor).size());
        undo();
        assertEquals(1, scenes(editor).size());
        assertEquals(5f, clip(editor, 0).getDuration(), 0.15f);
    }

    /** Two clips, the second deleted: a tap where it stood selects no clip. */
    @Test
    public void tapWhereADeletedClipStoodSelectsNothing() throws Exception {
        AbstractEditActivity editor = openClip();
        EditorStart.scrollTimeline(host, 2500);
        tapClip(0);
        host.tap("preview_spilt");
        ThumbNailLineGroup strip = (ThumbNailLineGroup) host.find("thumbnail");
        RectF second = new RectF(strip.itemRects.get(1));
        if (strip.getIndex() != 1) {
            tapClip(1);
        }
        assertEquals(1, strip.getIndex());
        host.tap("btn_delete");
        assertEquals(1, scenes(editor).size());

        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, second.centerX(), second.centerY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, second.centerX(), second.centerY(), 0));
        host.settle(1000);
        assertEquals(1, scenes(editor).size());
        assertTrue(strip.getIndex() < 1);
    }

    /** Two clips (the clip split at 2.5 s): the first, held and dragged past the second, goes after it; undo puts it back. */
    @Test
    public void twoClipsReordered() throws Exception {
        AbstractEditActivity editor = openClip();
        EditorStart.scrollTimeline(host, 2500);
        tapClip(0);
        host.tap("preview_spilt");
        assertEquals(2, scenes(editor).size());
        float secondStart = clip(editor, 1).getTrimStart();
        ThumbNailLineGroup strip = (ThumbNailLineGroup) host.find("thumbnail");
        // a second tap lets the selected clip go
        if (strip.getIndex() >= 0) {
            tapClip(strip.getIndex());
        }
        assertEquals(-1, strip.getIndex());

        RectF first = strip.itemRects.get(0);
        RectF second = strip.itemRects.get(1);
        float y = first.centerY();
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.centerX(), y, 0));
        host.settle(ViewConfiguration.getLongPressTimeout() + 300);
        for (int step = 1; step <= 10; step++) {
            float x = first.centerX() + (second.centerX() - first.centerX()) * step / 10f;
            strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000 + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, second.centerX(), y, 0));
        host.settle(2000);

        assertEquals(2, scenes(editor).size());
        assertEquals(secondStart, clip(editor, 0).getTrimStart(), 0.01f);
        assertEquals(0f, clip(editor, 1).getTrimStart(), 0.01f);

        undo();
        assertEquals(0f, clip(editor, 0).getTrimStart(), 0.01f);
        assertEquals(secondStart, clip(editor, 1).getTrimStart(), 0.01f);
    }

    private Host host;

    private AbstractEditActivity openClip() throws Exception {
        host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        return EditorStart.pickFirstVideo(host);
    }

    private static List<?> scenes(AbstractEditActivity editor) {
        return AbstractEditActivity.getSceneList(editor);
    }

    private static MediaObject clip(AbstractEditActivity editor, int index) {
        return (MediaObject) ((Scene) scenes(editor).get(index)).getAllMedia().get(0);
    }

    /** A finger's tap on the timeline strip's clip. */
    private void tapClip(int index) {
        ThumbNailLineGroup strip = (ThumbNailLineGroup) host.find("thumbnail");
        RectF rect = strip.itemRects.get(index);
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        host.settle(1000);
    }

    /** The undo button takes a finger's tap (its gesture detector), not a click. */
    private void undo() {
        host.touchTap("btn_undo");
    }
}
