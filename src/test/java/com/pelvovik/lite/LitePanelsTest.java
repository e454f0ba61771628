package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.activity.lite.fragment.ExtVoiceFragment;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.fragment.edit.ToningFragmentNew;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.edit.DoodleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import res.ResServer;
import start.Host;

/**
 * The lite editor's doodle, effect and voice panels, opened from its menu. The editor is started
 * behind the editor SDK's licence check (SdkEntry.appKeyIsInvalid refuses EditLiteContract from the
 * start; see LiteEditorTest) with the Intent the contract builds there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.panelsandbox", "com.alvaza"})
public class LitePanelsTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    private EditLiteActivity openEditor(Host host) throws Exception {
        res = EditorStart.signedIn();
        // The tests share a sandbox: the editor's settings are built again on this test's server, as in a new process.
        SdkEntry.sdkService = null;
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

    /** A voice filter's framed tile (the tile takes the tap). */
    private static void tapVoiceFilter(Host host, String name) {
        ((View) host.find(name).getParent()).findViewById(com.pelvovik.R.id.item_border).performClick();
        host.settle(500);
    }

    private static MediaObject clip(EditLiteActivity lite) {
        return (MediaObject) lite.getCurrentScene().getAllMedia().get(0);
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

    /**
     * The effect panel: a tapped effect of the server is downloaded and laid on the video from the
     * playhead; save keeps it, cancel puts back the effects the panel opened with.
     */
    @Test
    public void effectPanelSavesAndCancels() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        openMenu(host, "ivEffect");
        host.settle(2000);
        host.tap("specialeffects 1");
        host.settle(3000);
        assertTrue(res.requests.toString(), res.requests.contains("GET /files/specialeffects-specialeffects-1-1.zip null/null"));
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getExtEffects().size());
        assertTrue(EditLiteActivity.getDataHandler(lite).getExtEffects().get(0).getFilterId() != 0);
        assertEquals(0f, EditLiteActivity.getDataHandler(lite).getExtEffects().get(0).getStartTime(), 0.01f);
        host.tap("tvTwoSave");
        host.settle(500);
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getExtEffects().size());

        // a second effect, then cancel: the saved one stays alone
        openMenu(host, "ivEffect");
        host.tap("specialeffects 1");
        host.settle(1000);
        assertEquals(2, EditLiteActivity.getDataHandler(lite).getExtEffects().size());
        host.tap("tvTwoCancel");
        host.settle(500);
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getExtEffects().size());
        assertTrue(host.find("ivEffect") != null);
    }

    /** The voice panel: a filter set on the video's sound, reset, another one kept on save. */
    @Test
    public void voiceFilterIsSetResetAndSaved() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        openMenu(host, "ivVoice");
        tapVoiceFilter(host, "Boy");
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, clip(lite).getMusicFilterType());
        host.tap("tvClear");
        assertEquals(MusicFilterType.MUSIC_FILTER_NORMAL, clip(lite).getMusicFilterType());
        tapVoiceFilter(host, "Girl");
        host.tap("tvTwoSave");
        host.settle(500);
        assertEquals(MusicFilterType.MUSIC_FILTER_GIRL, clip(lite).getMusicFilterType());
        assertTrue(host.find("ivVoice") != null);
    }

    /**
     * The recorder: the original-sound switch mutes the video and brings it back; a hold let go as
     * the recording starts is refused as too short; a tapped take (the phone's microphone in a silent
     * room) is kept as long as it lasted, and the panel's voice filter and voice volume are set on it.
     */
    @Test
    public void recorderMutesTheVideoAndKeepsARecordingWithItsFilterAndVolume() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        Shadows.shadowOf(host.application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openMenu(host, "ivVoice");
        host.tap("tvRecord");
        host.settle(500);
        host.tap("swAudioTip");
        assertEquals(0, clip(lite).getMixFactor());
        host.tap("swAudioTip");
        assertEquals(50, clip(lite).getMixFactor());

        // Held: the long press starts the recorder; let go at that moment, the take is too short.
        View record = host.find("btn_audio");
        Host.touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        Host.touch(record, MotionEvent.ACTION_UP, 10, 10);
        host.settle(500);
        assertEquals(host.application().getString(com.pelvovik.R.string.record_audio_too_short_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(0, EditLiteActivity.getDataHandler(lite).getAudioList().size());

        // A tap starts the recorder and the video, a tap 1.5 s later stops them: the take is kept,
        // as long as it lasted.
        Host.touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        Host.touch(record, MotionEvent.ACTION_UP, 10, 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Host.touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        Host.touch(record, MotionEvent.ACTION_UP, 10, 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getAudioList().size());
        SoundInfo take = EditLiteActivity.getDataHandler(lite).getAudioList().get(0);
        float seconds = BaseVirtual.getMediaInfo(take.getPath(), null);
        assertEquals(1.5f, seconds, 0.05f);
        assertEquals(seconds * 1000, take.getEnd() - take.getStart(), 50);

        // Its voice filter and volume: the filter grid's tile and the volume panel's voice bar.
        host.tap("ivRecordSure");
        host.settle(500);
        tapVoiceFilter(host, "Boy");
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, take.getMusicFilterType());
        host.tap("llVolume");
        host.settle(500);
        View bar = host.find("sb_mic");
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
        Host.touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, bar.getHeight() / 2f);
        Host.touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        Host.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        host.tap("tvVolumeSave");
        assertEquals(30, take.getMixFactor(), 2);
    }

    /** Back pressed once while recording stops the recorder and keeps the take, as the second tap does. */
    @Test
    public void backWhileRecordingStopsTheRecorderAndKeepsTheTake() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        Shadows.shadowOf(host.application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openMenu(host, "ivVoice");
        host.tap("tvRecord");
        host.settle(500);
        View record = host.find("btn_audio");
        Host.touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        Host.touch(record, MotionEvent.ACTION_UP, 10, 10);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ExtVoiceFragment voice = (ExtVoiceFragment) lite.currentFragment;
        assertTrue(voice.recording);

        host.back();
        assertEquals(false, voice.recording);
        assertEquals(null, voice.audioRecorder);
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getAudioList().size());
        SoundInfo take = EditLiteActivity.getDataHandler(lite).getAudioList().get(0);
        float seconds = BaseVirtual.getMediaInfo(take.getPath(), null);
        assertTrue(seconds > 1f);
        assertEquals(seconds * 1000, take.getEnd() - take.getStart(), 50);
    }

    /** The filter's tone separation: tapping the other band's radio keeps each band's own tone colour. */
    @Test
    public void toneSeparationKeepsEachBandsColour() throws Exception {
        Host host = new Host();
        EditLiteActivity lite = openEditor(host);
        openMenu(host, "ivFilter");
        host.tap("tv_adjust");
        host.tap("btn_tone_separation");
        // the shadows green (the fourth colour) at half strength, then the highlights orange (the second)
        host.tap("tvShadowTone");
        pickTone(host, 3, 0.5f);
        host.tap("tvHighlightTone");
        pickTone(host, 1, 0.3f);
        host.tap("tvShadowTone");

        ToningFragmentNew toning = null;
        for (androidx.fragment.app.Fragment f : EditLiteActivity.getFilterHelper(lite).toningFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ToningFragmentNew) toning = (ToningFragmentNew) f;
        }
        assertEquals(3, toning.highLightShadow.getShadowMode());
        assertEquals(1, toning.highLightShadow.getLightMode());
    }

    /** A tap on the tone colour strip's given colour, then its strength bar dragged to the given fraction. */
    private static void pickTone(Host host, int colour, float strength) {
        View strip = host.find("toneSeparationView");
        Host.touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() * (colour + 0.5f) / 6, strip.getHeight() / 2f);
        Host.touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * (colour + 0.5f) / 6, strip.getHeight() / 2f);
        View bar = host.find("sb_bar");
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * strength;
        Host.touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, bar.getHeight() / 2f);
        Host.touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        Host.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        host.settle(300);
    }
}
