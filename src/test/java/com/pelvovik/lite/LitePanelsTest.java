package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.ui.edit.DoodleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowFaceEngine;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * The lite editor's doodle, effect and voice panels, opened from its menu. The editor is started
 * behind the editor SDK's licence check (SdkEntry.appKeyIsInvalid refuses EditLiteContract from the
 * start; see LiteEditorTest) with the Intent the contract builds there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.panelsandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class, ShadowFaceEngine.ShadowEffectLibrary.class,
                ShadowFaceEngine.ShadowAIEffect.class, ShadowFaceEngine.ShadowFace.class})
public class LitePanelsTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    private EditLiteActivity openEditor(Host host) throws Exception {
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        return (EditLiteActivity) host.top();
    }

    private static void openMenu(Host host, String id) {
        ((CameraMenu) host.find(id)).iconView.performClick();
        host.settle(1000);
    }

    /** The doodle panel: a stroke drawn over the preview is kept as a doodle over the whole clip on Sure. */
    @Test
    public void doodleStrokeIsKept() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        openMenu(host, "ivDoodle");
        ViewGroup container = lite.getContainer();
        View canvas = container.getChildAt(container.getChildCount() - 1);
        assertTrue(canvas instanceof DoodleView);

        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int step = 1; step <= 5; step++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 40 + step * 30, 40 + step * 20, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 190, 140, 0));
        host.settle(300);
        assertTrue(host.find("ivRevoke") != null);
        host.tap("ivSure");

        assertEquals(1, EditLiteActivity.getDataHandler(lite).getDoodleList().size());
        // from the clip's start to its end
        assertEquals(0, EditLiteActivity.getDataHandler(lite).getDoodleList().get(0).getStart());
        assertEquals(5000, EditLiteActivity.getDataHandler(lite).getDoodleList().get(0).getEnd());
        assertEquals(null, host.find("ivMagicBrush"));
    }

    /** Sure with nothing drawn drops the panel's empty doodle. */
    @Test
    public void emptyDoodleIsDropped() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        openMenu(host, "ivDoodle");
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getDoodleList().size());
        host.tap("ivSure");
        assertEquals(0, EditLiteActivity.getDataHandler(lite).getDoodleList().size());
    }
}
