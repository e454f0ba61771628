/*
 * Each test checks one layer of the recorder against a licence that never passes: the
 * CaptureManager engine, the SdkEntry entry point, the RecSdkService command path, the example and
 * settings activities, and the RecSdkConfig parcel round-trip. Callbacks posted to the main looper
 * are run by idling it before the assertions. The static flags SdkEntry.initialized and
 * RecSdkManager.recording are set inside try blocks and reset in finally, so later tests in the
 * same class loader start from false.
 */
package com.sr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.base.auth.AlvaZaAuth;
import com.sr.uisdk.SRVipActivity;
import com.sr.uisdk.ScreenRecordActivity;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.utils.SRConfig;
import com.welnelin.api.CaptureInfo;
import com.welnelin.api.CaptureManager;
import com.welnelin.api.MusicFilterType;
import com.welnelin.api.StateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen recorder sits behind the capture licence (CaptureManager.checkAuth), which no key
 * passes: recording is refused at the engine, at the entry point and in the recording service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void captureIsRefusedBecauseTheLicenceIsNotVerified() {
        // AlvaZaAuth is initialized so the licence check has credentials to consult; these do not
        // pass it.
        AlvaZaAuth.init(app, "app", "secret", null);
        List<String> errors = new ArrayList<>();
        CaptureManager manager = new CaptureManager(app);

        // The listener records errors as "code reason" and a start as "started", so a one-element
        // list holding the error shows onStart never ran.
        manager.startCapture(new CaptureInfo(), new RecordingListener(errors), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CaptureManager.checkAuth(app));
        assertEquals(1, errors.size());
        assertEquals("-100 This feature has expired, please contact us!", errors.get(0));
        // No screen capture object is created when the licence is refused.
        assertNull(manager.screenCapture);
    }

    @Test
    public void startRecordingAsksForNoConsentWhileCaptureIsRefused() {
        // Forcing the initialized flag lets startRecordWithAuth get past its setup and reach the
        // licence check.
        SdkEntry.initialized = true;
        try {
            // Nothing is recording, so the refusal below comes from the licence and not from a
            // busy recorder.
            assertTrue(SdkEntry.checkCaptureIdle(app));
            SdkEntry.startRecordWithAuth(app, null);
            shadowOf(Looper.getMainLooper()).idle();
            // No started activity means no screen-capture consent prompt was shown.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            SdkEntry.initialized = false;
        }
    }

    @Test
    public void recordCommandWithoutConsentReportsNotAuthorized() {
        List<Intent> messages = new ArrayList<>();
        // The receiver is registered before the service runs, so the service's reply is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent);
            }
        }, new IntentFilter("com.srsdk.ACTION_MSG"));
        Intent command = new Intent(app, RecSdkService.class);
        command.putExtra("com.srsdk.messageType", 2);
        command.putExtra("intent_extra_rec_config", new RecSdkConfig());

        // Runs onCreate and then onStartCommand with flags 0 and start id 1; the command carries
        // no consent result.
        RecSdkService service = Robolectric.buildService(RecSdkService.class, command).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messages.size());
        assertEquals(6, messages.get(0).getIntExtra("com.srsdk.messageType", 0));
        assertEquals(-5, messages.get(0).getIntExtra("result", 0));
        assertEquals("not auth", messages.get(0).getStringExtra("result_msg"));
        // After refusing, the service releases its resources and stops itself.
        assertTrue(service.released);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theExampleOpensTheRecorderWithItsTabsAndRecordIsRefused() {
        // the user allows notifications, as the record button asks
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        start.Host host = new start.Host();
        host.startActivity("com.sr.uisdk.example.ScreenRecordExampleActivity");
        ScreenRecordActivity activity = (ScreenRecordActivity) host.top();

        // The recorder opens on its record tab, showing the quality label and the 1080P
        // resolution.
        assertTrue(activity.recordFragment.isVisible());
        TextView quality = activity.findViewById(com.sr.uisdk.R.id.tvQuality);
        assertEquals(activity.getString(com.sr.uisdk.R.string.select_sr_size_xx), quality.getText().toString());
        assertEquals("1080P", ((TextView) activity.findViewById(com.sr.uisdk.R.id.tv_resolving)).getText().toString());
        host.tap("startRecord");
        // the licence refuses the capture: no consent screen, nothing recording
        assertEquals(activity, host.top());
        assertFalse(SdkEntry.isRecording());

        host.tap("ll_video_library");

        // Switching to the video library tab hides the record tab, and the empty library shows its
        // no-data text.
        assertTrue(activity.videoLibraryFragment.isVisible());
        assertFalse(activity.recordFragment.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(com.sr.uisdk.R.id.tvNoData).getVisibility());
    }

    @Test
    public void pickingAQualityLeavesTheRecorderUndimmed() {
        start.Host host = new start.Host();
        host.startActivity("com.sr.uisdk.example.ScreenRecordExampleActivity");
        ScreenRecordActivity activity = (ScreenRecordActivity) host.top();

        host.tap("tvQuality");
        host.tap("hdLayout");
        host.settle(1000);

        // Choosing the HD option stores quality 1, and the window's alpha is back at 1.0 once the
        // picker closes.
        assertEquals(1, SRConfig.getQuality());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void recordingSettingsShowTheStoredQualityAndStayLockedWhileRecording() {
        // Settings are loaded before the activity is built, so its texts show the stored values.
        SRConfig.load(app);
        SRVipActivity activity = Robolectric.buildActivity(SRVipActivity.class).setup().get();

        assertEquals("8Mbps", activity.bitRateText.getText().toString());
        assertEquals("Off", activity.nsValueText.getText().toString());

        // While recording, changing the bit rate is refused with a toast instead of opening the
        // choice.
        RecSdkManager.recording = true;
        try {
            activity.onRecordingBitRate(activity.bitRateText);
            assertEquals(activity.getString(com.sr.uisdk.R.string.sr_recording_cannot_update_param),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            RecSdkManager.recording = false;
        }
    }

    @Test
    public void recordingSettingsReachTheServiceThroughTheParcel() {
        RecSdkConfig config = new RecSdkConfig();
        config.setCropRegion(new RectF(0.1f, 0.2f, 0.5f, 0.6f));
        config.setMusicFilterType(MusicFilterType.MUSIC_FILTER_ECHO);
        config.setAudioFilterType(MusicFilterType.MUSIC_FILTER_KTV);
        config.setOutputPath("/sdcard/sr/a.mp4");
        // 8000 * 1024 is 8,192,000, kept through the parcel unchanged.
        config.setVideoBitrate(8000 * 1024);
        config.setFrameRate(25);
        config.setSize(720, 1280);

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the start; otherwise it would read past the
        // written data.
        parcel.setDataPosition(0);
        CaptureInfo info = RecSdkConfig.CREATOR.createFromParcel(parcel).getCaptureInfo();
        parcel.recycle();

        assertEquals(new RectF(0.1f, 0.2f, 0.5f, 0.6f), info.getCropRect());
        assertEquals(MusicFilterType.MUSIC_FILTER_ECHO, info.getMusicFilter());
        // The audio filter type comes out as the capture's voice filter, the music filter as its
        // music filter.
        assertEquals(MusicFilterType.MUSIC_FILTER_KTV, info.getVoiceFilter());
        assertEquals("/sdcard/sr/a.mp4", info.getOutputPath());
        assertEquals(8000 * 1024, info.getBitRate());
        assertEquals(25, info.getFrameRate());
        assertEquals(720, info.getWidth());
        assertEquals(1280, info.getHeight());
    }

    @Test
    public void emptyCropRegionRecordsTheWholeScreen() {
        RecSdkConfig config = new RecSdkConfig();
        // Left equals right (0.3 and 0.3), so the region has zero width and is replaced by the
        // full screen 0, 0, 1, 1.
        config.setCropRegion(new RectF(0.3f, 0.3f, 0.3f, 0.8f));
        assertEquals(new RectF(0, 0, 1, 1), config.getCaptureInfo().getCropRect());
    }

    /**
     * Collects only errors and starts; stop, progress, segments and data are ignored and no file
     * path is given.
     */
    private static final class RecordingListener implements StateListener {
        private final List<String> errors;

        RecordingListener(List<String> errors) {
            this.errors = errors;
        }

        @Override
        public void onError(int code, String reason) {
            errors.add(code + " " + reason);
        }

        @Override
        public void onStart() {
            errors.add("started");
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onProgress(int duration) {
        }

        @Override
        public void onSegments(List<String> outputPaths) {
        }

        @Override
        public void onData(byte[] bytes, int length) {
        }

        @Override
        public String getFilePath() {
            return null;
        }
    }
}
