package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.CorrectionActivity;
import com.pelvovik.activity.CropImportActivity;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ImageClipActivity;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.contracts.ImportEditContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * The editor's import tools on its clip: trim, intercept-and-crop, picture crop and crop on import
 * opened with the Intent the app builds for each, the crop, rotate and mirror screen and perspective
 * correction from the edit menu; each does its job through its own controls and hands the result
 * back (the last three enable their Done once the engine's player reports prepared).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.tools", "com.alvaza"})
public class ImportToolsTest {
    private ResServer res;
    private Host host;
    private AbstractEditActivity editor;
    private String path;

    @After
    public void tearDown() {
        res.stop();
    }

    private Scene openClip() throws Exception {
        host = new Host();
        res = EditorStart.signedIn();
        path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
        return (Scene) AbstractEditActivity.getSceneList(editor).get(0);
    }

    private Activity open(Intent intent) {
        editor.startActivityForResult(intent, 610);
        host.settle(2000);
        return host.top();
    }

    /** Taps the screen's button that ends it: back in the editor. */
    private void done(String id) {
        host.tap(id);
        host.settle(2000);
        assertEquals(editor, host.top());
    }

    /**
     * The edit menu's crop opens the screen on the clip; turned a quarter, mirrored left to right
     * and cropped to 1:1, Done hands it back and the editor takes it (an undo step).
     */
    @Test
    public void cropRotateMirrorTurnsMirrorsAndCropsTheClip() throws Exception {
        openClip();
        assertFalse(undo().isEnabled());
        host.tap("rb_edit");
        host.tap("btn_edit_crop");
        host.settle(2000);
        assertEquals(CropRotateMirrorActivity.class, host.top().getClass());
        host.tap("ivRotate");
        host.tap("ivMirrorLeftright");
        host.tap("1:1");
        done("ivSure");

        assertTrue(undo().isEnabled());
        MediaObject media = clip();
        assertEquals(90, media.getShowAngle());
        // turned a quarter, the picture's left-right mirror is the source's up-down flip
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, media.getFlipType());
        // the square's place in the turned 720x1280 frame (y 280 to 1000 of 1280), in the 1280x720 clip's pixels
        assertRect(new RectF(0, 157.5f, 1280, 562.5f), media.getClipRectF());
    }

    /** The edit menu's correction: the vertical axis dragged to 3/4 of the bar (22.5°), Done; the editor takes it. */
    @Test
    public void perspectiveCorrectionTiltsTheClip() throws Exception {
        openClip();
        host.tap("rb_edit");
        host.tap("btn_edit_correction");
        host.settle(2000);
        assertEquals(CorrectionActivity.class, host.top().getClass());
        host.tap("rbCorrectionVer");
        drag("barCorrection", 0f, 0.75f);
        done("ivSure");

        assertTrue(undo().isEnabled());
        MediaObject media = clip();
        assertEquals(22.5f, media.getCorrection().getVerticalDegrees(), 0.01f);
        assertEquals(0f, media.getCorrection().getHorizontalDegrees(), 0.01f);
        assertRect(new RectF(0, 0, 1280, 720), media.getClipRectF());
    }

    /** Crop on import locked to 1:1: the square dragged to the clip's left edge, Done hands the cropped scene back. */
    @Test
    public void cropOnImportHandsTheMovedSquareBack() throws Exception {
        Scene scene = openClip();
        Activity tool = open(CropImportActivity.createIntent(editor, scene, 1f));
        assertEquals(CropImportActivity.class, tool.getClass());
        drag("cvVideoCrop", 0.5f, 0f);
        done("ivSure");

        Scene result = new ImportEditContact().parseResult(shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        MediaObject media = result.getAllMedia().get(0);
        assertEquals(0, media.getShowAngle());
        assertRect(new RectF(0, 0, 720, 720), media.getClipRectF());
    }

    private View undo() {
        return editor.findViewById(com.pelvovik.R.id.btn_undo);
    }

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 1f);
        assertEquals(expected.top, actual.top, 1f);
        assertEquals(expected.right, actual.right, 1f);
        assertEquals(expected.bottom, actual.bottom, 1f);
    }

    /** The editor's first clip. */
    private MediaObject clip() {
        return ((Scene) AbstractEditActivity.getSceneList(editor).get(0)).getAllMedia().get(0);
    }

    /** A finger pressed on the view at the first fraction of its width and moved, at mid height, to the second. */
    private void drag(String id, float fromFraction, float toFraction) {
        View view = host.find(id);
        float y = view.getHeight() / 2f;
        float from = Math.max(1, view.getWidth() * fromFraction);
        float to = view.getWidth() * toFraction;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, y, 0));
        host.settle(500);
    }

    @Test
    public void trimHandsTheClipBack() throws Exception {
        Scene scene = openClip();
        MediaObject media = scene.getAllMedia().get(0);
        assertEquals(TrimMediaActivity.class, open(TrimMediaActivity.getStartIntent(editor, media, false)).getClass());
        done("ivSure");
    }

    @Test
    public void interceptAndCropHandsTheClipBack() throws Exception {
        Scene scene = openClip();
        MediaObject media = scene.getAllMedia().get(0);
        assertEquals(InterceptAndCropActivity.class, open(InterceptAndCropActivity.createIntent(editor, media, 3000, 1f, false)).getClass());
        done("btnSure");
    }

    @Test
    public void pictureCropHandsThePictureBack() throws Exception {
        openClip();
        assertEquals(ImageClipActivity.class, open(ImageClipActivity.createIntent(editor, path)).getClass());
        done("btnExport");
    }
}
