package com.pelvovik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.SoundInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

import res.ResServer;
import start.Host;

/**
 * The editor's panels that change the clip or the timeline by a finger on the panel: a picked 5 s
 * video in the editor, the menu bar's item, then the tool's menu item, as in {@link ClipToolsTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.tools.panels.sandbox", "com.alvaza"})
public class PanelToolsTest {
    private ResServer res;
    private Host host;
    private AbstractEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        res = ToolHand.resources();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
    }

    @Test
    public void alphaPanelMakesTheClipHalfTransparent() {
        host.tap("rb_edit");
        host.tap("btn_alpha");
        assertEquals(1f, ToolHand.firstClip(editor).getAlpha(), 0.001f);

        ToolHand.drag(host, "sb_alpha", 0.5f);
        host.tap("btnSure");

        assertEquals(0.5f, ToolHand.firstClip(editor).getAlpha(), 0.03f);
    }

    @Test
    public void noisePanelSetsTheClipsNoiseReductionLevel() {
        host.tap("rb_edit");
        host.tap("btn_noise");
        assertEquals(0, ToolHand.firstClip(editor).getMusicNsLevel());

        // the bar's last stop, "5"; the clip keeps the stop's index
        ToolHand.drag(host, "lsb_noise", 1f);
        host.tap("btnSure");

        assertEquals(4, ToolHand.firstClip(editor).getMusicNsLevel());
    }

    @Test
    public void equalizerPanelRaisesTheClipsFirstBand() {
        host.tap("rb_edit");
        host.tap("btn_equalizer");
        host.settle(1000);

        // the first band's upright bar pushed to its top
        View band = ((ViewGroup) host.find("rvEq")).getChildAt(0).findViewById(R.id.seekBar);
        float top = 1f;
        long down = SystemClock.uptimeMillis();
        band.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, band.getHeight() / 2f, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, band.getWidth() / 2f, top, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, band.getWidth() / 2f, top, 0));
        host.settle(500);
        host.tap("btnSure");

        float[] gains = ToolHand.firstClip(editor).getGainEQ();
        // the band's top is +20 (dB); the other bands stay flat
        assertEquals(20f, gains[0], 0.01f);
        assertEquals(0f, gains[1], 0.01f);
        assertEquals(31, ToolHand.firstClip(editor).getSampleEQ()[0]);
    }

    @Test
    public void vrPanelTurnsTheClipIntoAPanorama() {
        host.tap("rb_edit");
        host.tap("btn_panorama");
        assertNull(ToolHand.firstClip(editor).getPanoramaConfig());

        host.tap("switchVR");
        assertNotNull(ToolHand.firstClip(editor).getPanoramaConfig());

        // off again: the clip is a flat video once more
        host.tap("switchVR");
        assertNull(ToolHand.firstClip(editor).getPanoramaConfig());
    }

    @Test
    public void doodlePanelKeepsADrawnStrokeForThreeSeconds() {
        host.tap("rb_doodle");
        host.tap("btn_doodle");
        // the panel starts a doodle over the 3 s from the playhead
        assertEquals(1, editor.editDataHandler.getDoodleList().size());

        View canvas = find(host.top().getWindow().getDecorView(), com.pelvovik.ui.edit.DoodleView.class);
        assertNotNull(canvas);
        long down = SystemClock.uptimeMillis();
        float y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, canvas.getWidth() / 4f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, y, 0));
        host.settle(500);
        host.tap("btnSure");
        host.settle(2000);

        assertEquals(1, editor.editDataHandler.getDoodleList().size());
        com.pelvovik.model.doodle.DoodleInfo doodle = editor.editDataHandler.getDoodleList().get(0);
        assertTrue(doodle.isRevoke());
        assertEquals(0, doodle.getStart());
        assertEquals(3000, doodle.getEnd());
    }

    @Test
    public void doodlePanelDropsAnUntouchedDoodle() {
        host.tap("rb_doodle");
        host.tap("btn_doodle");
        assertEquals(1, editor.editDataHandler.getDoodleList().size());

        host.tap("btnSure");
        host.settle(1000);

        assertEquals(0, editor.editDataHandler.getDoodleList().size());
    }

    @Test
    public void maskPanelPutsALineMaskOnTheClip() {
        host.tap("rb_edit");
        host.tap("btn_mask");
        host.settle(1000);

        // the list's second shape, the line
        ((ViewGroup) host.find("mask_type")).getChildAt(1).findViewById(R.id.iv_image).performClick();
        host.settle(1000);
        host.tap("btnSure");
        host.settle(1000);

        assertEquals("line", ToolHand.firstClip(editor).getMaskObject().getName());
    }

    @Test
    public void magnifierPanelAddsADownloadedMagnifierAtThePlayhead() {
        host.tap("rb_magnifier");
        host.tap("btn_magnifier_add");
        host.settle(2000);
        assertTrue(res.requests.toString(), res.requests.contains("POST /data magnifier/null"));

        // the server's first magnifier: the tap downloads it, then it is added
        ((ViewGroup) host.find("rvData")).getChildAt(1).findViewById(R.id.icon).performClick();
        host.settle(3000);

        assertTrue(res.requests.toString(), res.requests.contains("GET /files/magnifier-null-1.zip null/null"));
        assertEquals(1, editor.editDataHandler.getMagnifiers().size());
        // over the 3 s from the playhead (the start)
        assertEquals(0, editor.editDataHandler.getMagnifiers().get(0).getStart());
        assertEquals(3000, editor.editDataHandler.getMagnifiers().get(0).getEnd());
    }

    @Test
    public void magnifierEditedAfterAnUnusedAddPanelStaysOne() {
        host.tap("rb_magnifier");
        host.tap("btn_magnifier_add");
        host.settle(2000);
        ((ViewGroup) host.find("rvData")).getChildAt(1).findViewById(R.id.icon).performClick();
        host.settle(3000);
        // the pick leaves the magnifier's settings open: closed, then the panel
        host.tap("btnConfigSure");
        View panel = editor.editMenuHandler.magnifierFragment.requireView();
        panel.findViewById(R.id.btnSure).performClick();
        host.settle(1000);
        // the add panel opened again and left with nothing picked
        host.tap("btn_magnifier_add");
        panel.findViewById(R.id.btnSure).performClick();
        host.settle(1000);
        // then the magnifier edited: it is the same one, not added again
        host.tap("btn_magnifier_edit");
        host.settle(1000);

        assertEquals(1, editor.editDataHandler.getMagnifiers().size());
    }

    @Test
    public void audioRecordingIsKeptOnTheAudioTrackAndATooShortOneRefused() {
        org.robolectric.Shadows.shadowOf(host.application()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        host.tap("rb_audio");
        host.tap("btn_audio");
        View record = editor.editMenuHandler.currentFragment.getView().findViewById(R.id.btn_audio);
        int longPress = ViewConfiguration.getLongPressTimeout();

        // While the video plays, the button held for 2 s: the long press starts the phone's recorder
        // at once (no count-down), letting go stops it.
        host.find("btn_play").performClick();
        press(record, 2000);
        host.settle(1000);

        // The take (the room's silence) is kept on the audio track, as long as it lasted.
        assertEquals(1, editor.editDataHandler.getAudioList().size());
        SoundInfo take = editor.editDataHandler.getAudioList().get(0);
        float seconds = BaseVirtual.getMediaInfo(take.getPath(), null);
        assertEquals((2000 - longPress) / 1000f, seconds, 0.05f);
        assertEquals(seconds * 1000, take.getEnd() - take.getStart(), 50);

        // Held until the recorder starts and let go then: too short, refused.
        press(record, longPress);
        host.settle(1000);
        assertNotNull(host.find(editor.getString(R.string.record_audio_too_short_retry)));
        assertEquals(1, editor.editDataHandler.getAudioList().size());
    }

    @Test
    public void canvasBlurPutsTheBlurredClipBehindIt() {
        host.tap("rb_background");
        host.tap("btn_canvas_blurry");
        host.settle(1000);
        host.tap("blur1");

        com.alvaza.models.Scene scene = (com.alvaza.models.Scene) AbstractEditActivity.getSceneList(editor).get(0);
        assertNotNull(scene.getBackground());
        // the clip's own video, blurred
        assertEquals(ToolHand.firstClip(editor).getMediaPath(), scene.getBackground().getMediaPath());
    }

    @Test
    public void canvasBlurPresetAfterNoBlurPutsTheBlurredClipBehindIt() {
        host.tap("rb_background");
        host.tap("btn_canvas_blurry");
        host.settle(1000);
        host.tap("btn_blur_none");
        host.tap("blur1");

        com.alvaza.models.Scene scene = (com.alvaza.models.Scene) AbstractEditActivity.getSceneList(editor).get(0);
        assertNotNull(scene.getBackground());
        assertEquals(ToolHand.firstClip(editor).getMediaPath(), scene.getBackground().getMediaPath());
    }

    @Test
    public void cropScreenCropsTheClipSquare() {
        host.tap("rb_edit");
        host.tap("btn_edit");
        host.tap("btn_edit_crop");
        assertEquals(com.pelvovik.activity.CropRotateMirrorActivity.class, host.top().getClass());

        host.tap("rbProportion1x1");
        host.tap("ivSure");
        host.settle(1000);

        assertTrue(host.top() == editor);
        android.graphics.RectF crop = ToolHand.firstClip(editor).getClipRectF();
        assertNotNull(crop);
        // the square's side is the video's height (1280x720)
        assertEquals(720f, crop.height(), 1f);
        assertEquals(crop.height(), crop.width(), 1f);
    }

    @Test
    public void beatPointAddedOnASoundAtThePlayhead() {
        // beat points work on a sound of the audio track: a cloud sound added first
        host.tap("rb_audio");
        host.tap("btn_sound_effects");
        host.tap("audio 1");
        host.settle(2000);
        host.tap("item_add");
        host.settle(1000);

        host.tap("btn_audio_planted_point");
        host.tap(editor.getString(R.string.vemultitrack_add_point));
        host.tap("btnSure");

        com.pelvovik.model.SoundInfo sound = editor.editDataHandler.getMusicList().get(0);
        assertEquals(1, sound.getTimeList().size());
        assertEquals(0f, sound.getTimeList().get(0), 0.01f);
    }

    @Test
    public void particlePanelKeepsTheParticleDrawnWhilePlaying() {
        host.tap("rb_effect");
        host.tap("btn_particle");
        host.settle(2000);
        assertTrue(res.requests.toString(), res.requests.contains("POST /type particle/null"));
        // the first sort's first particle (after "none"): the tap downloads it, then it is the one a finger draws
        ToolHand.itemOfPage(host, "viewpager", 1).performClick();
        host.settle(3000);
        assertTrue(res.requests.toString(), res.requests.contains("GET /files/particle-particle-1-1.zip null/null"));

        // the finger down on the preview starts the playback and the emission; held for a second
        View canvas = find(host.top().getWindow().getDecorView(), com.pelvovik.ui.edit.ParticleView.class);
        assertNotNull(canvas);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        host.settle(1000);
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, canvas.getWidth() / 3f, canvas.getHeight() / 2f, 0));
        // where playing has got when the finger leaves
        int reached = editor.getCurrentPosition();
        assertTrue("playhead at " + reached, reached >= 1000 && reached < 5000);
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, canvas.getWidth() / 3f, canvas.getHeight() / 2f, 0));
        host.settle(1000);
        host.tap("btnSure");
        host.settle(1000);

        assertEquals(1, editor.editDataHandler.getParticleList().size());
        com.pelvovik.model.ParticleInfo particle = editor.editDataHandler.getParticleList().get(0);
        // from the playhead (the start) to 30 ms past where playing had got when the finger left
        // (the pause comes with the lift: the clock may move on a little before it)
        assertEquals(0f, particle.getTimelineStart(), 0.001f);
        assertEquals((reached + 30) / 1000f, particle.getTimelineEnd(), 0.1f);
    }

    @Test
    public void particlePanelDropsAParticleOfAMereTap() {
        host.tap("rb_effect");
        host.tap("btn_particle");
        host.settle(2000);
        ToolHand.itemOfPage(host, "viewpager", 1).performClick();
        host.settle(3000);

        View canvas = find(host.top().getWindow().getDecorView(), com.pelvovik.ui.edit.ParticleView.class);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        host.settle(1000);

        // under 0.1 s: the particle is dropped with the panel's alert
        assertEquals(editor.getString(R.string.vemultitrack_partcle_duration_alert),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.tap("btnSure");
        host.settle(1000);
        assertEquals(0, editor.editDataHandler.getParticleList().size());
    }

    /** A finger held on the view for the given time of the phone's clock. */
    private static void press(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
