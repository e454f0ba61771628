package com.dalrivio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.fragment.FilterFragmentLookup;
import com.dalrivio.camera.ui.CameraMenu;
import com.dalrivio.camera.ui.DelayTrimWidget;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.dalrivio.helper.ServiceHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * The camera of the SDK (RecorderActivity). Its entry (SdkEntry.createRecorderIntent /
 * startRecorder) sits behind the licence check, which no key passes here: the entry gives no
 * screen. The screen itself is then started as Android starts it from the manifest, and its
 * panels are tried behind the check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.camera.sandbox")
public class CameraRecorderTest {

    /**
     * The app's crash handler chains to the handler it finds at each start; starts of earlier
     * tests in this sandbox left it set to itself, so it is cleared before the app starts again.
     */
    @Before
    public void clearCrashHandlerOfEarlierStarts() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    // One resource server for the class: the camera reads its address once (its settings are static).
    private static ResServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ResServer.start(0);
        System.setProperty("editor.res.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("editor.res.url");
    }

    private Host startApp() {
        Host host = new Host();
        host.launch();
        // The agreement is asked for on the first start only.
        if (host.find("btn_agree") != null) {
            host.tap("btn_agree");
            host.launch();
        }
        host.settle(1500);
        // The camera SDK is set up by its own entry, as an app that uses it does.
        assertTrue(SdkEntry.init(host.application(), host.application().getExternalFilesDir("ve").getPath(), null));
        return host;
    }

    @Test
    public void theCameraEntryIsRefusedByTheLicenceCheck() {
        Host host = startApp();
        Activity main = host.top();

        // Intents of the start itself are not the camera's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        assertFalse(AlvaZa.checkAppKey(main));
        assertTrue(SdkEntry.isNotAuthorized(main));
        assertNull(SdkEntry.createRecorderIntent(main));
        SdkEntry.startRecorder(main, 1);
        host.settle(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main, host.top());
    }

    private RecorderActivity openCamera(Host host) {
        // The user has allowed the camera and the microphone.
        shadowOf(host.application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity camera = host.startActivity(RecorderActivity.class.getName());
        host.settle(1500);
        return (RecorderActivity) camera;
    }

    /** A menu button of the camera is tapped on its icon. */
    private static void tapMenu(Host host, RecorderActivity camera, int id) {
        ((CameraMenu) camera.findViewById(id)).iconView.performClick();
        host.settle(800);
    }

    @Test
    public void theCameraScreenOpensWithItsMenuAndTheRecorderPreview() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);

        assertNotNull(host.find("btnRecorder"));
        assertEquals(View.VISIBLE, host.find("svMenu").getVisibility());
        // The recorder's camera view sits in the preview frame, kept at 9:16 (the full-width ratio).
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.cameraParentLayout)).getChildCount());
        assertEquals(9 / 16d, camera.previewLayout.getAspectRatio(), 0.01);
    }

    @Test
    public void theSettingsPanelChoosesThePictureRatio() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);

        tapMenu(host, camera, R.id.tvSetting);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.functionFragment).getVisibility());
        host.tap("1:1");
        // The square picture is the ratio code 1, which the recorder is prepared with when the
        // camera is open again.
        assertEquals(Integer.valueOf(1), camera.cameraViewModel.getClipIndex().getValue());
    }

    @Test
    public void theTimerPanelOffersTheCountdownOverTheRecordLength() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);

        tapMenu(host, camera, R.id.tvCountDown);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.functionFragment).getVisibility());
        // 3 s is chosen first; the stop point runs in whole seconds over the record length
        // (60 s) and starts at its end.
        assertTrue(((RadioButton) host.find("rb3")).isChecked());
        DelayTrimWidget stopPoint = camera.findViewById(R.id.sbar);
        assertEquals(60f, stopPoint.maxValue, 0f);
        assertEquals(stopPoint.getMax(), stopPoint.getProgress());
    }

    @Test
    public void theSpeedSelectorDrawsItsIndicatorInItsOwnPlaceWhenSetInFromItsParentsCorner() {
        Host host = startApp();
        FrameLayout parent = new FrameLayout(host.application());
        ExtRadioGroup speed = new ExtRadioGroup(host.application(), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 40);
        params.leftMargin = 50;
        params.topMargin = 20;
        parent.addView(speed, params);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 100);

        // The view draws on its own 300x40 canvas: the checked 1x (the third of five) is marked
        // white from the left of its slot, near the view's top.
        Bitmap drawn = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        speed.draw(new Canvas(drawn));
        int slot = (300 - 2 * speed.padding) / speed.speedItems.length;
        assertEquals(speed.checkedColor, drawn.getPixel(2 * slot + 2, 10));
    }

    @Test
    public void theFilterPanelListsTheFiltersOfTheResourceServer() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);

        tapMenu(host, camera, R.id.tvFilter);
        host.settle(2000);
        // The filter sorts come first, then the filters of each sort; all of them are listed in
        // one row, sort after sort, each under its name.
        assertTrue(server.requests.contains("POST /type filter/null"));
        assertTrue(server.requests.contains("POST /data filter/filter-1"));
        assertTrue(server.requests.contains("POST /data filter/filter-2"));
        FilterFragmentLookup filters = camera.filterFragment.filterLookupFragment;
        assertEquals(6, filters.filterAdapter.getItemCount());
        assertEquals("filter-2", filters.filterInfos.get(3).getSortId());
        assertTrue(filters.filterInfos.get(3).isFirstInSort());
        assertNotNull(host.find("filter 3"));
    }

    @Test
    public void theMusicButtonOpensThePickerWhenTheServerOffersTheLibraryAndShowsTheChosenTrack() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);
        // The server's answer is kept per function; the editor clears it when it opens, here the test does.
        ServiceHelper.clearCache();

        host.tap("tv_music");
        host.settle(1500);
        // The camera asks which functions the server enables; music2 is on, so the picker opens.
        assertTrue(server.requests.contains("POST /function null/null"));
        assertEquals("com.dalrivio.music.MusicActivity", host.top().getClass().getName());
        host.tap("name");
        host.settle(2000);
        host.tap("item_add");
        host.settle(1000);

        // The chosen track comes back through MusicContract and is shown on the button, with a clear button.
        assertEquals(camera, host.top());
        assertEquals("music2 2", ((TextView) camera.findViewById(R.id.tv_music)).getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tvClearSound).getVisibility());
    }

    @Test
    public void theMusicButtonOpensTheCamerasOwnMusicPanelWhenTheServerTurnsTheLibraryOff() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);
        openOwnMusicPanel(host);
        assertTrue(server.requests.contains("POST /function null/null"));
        // No picker: the camera's own music panel opens in its function panel.
        assertEquals(camera, host.top());
        assertNotNull(camera.musicFragment);
        assertTrue(camera.musicFragment.isAdded());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.functionFragment).getVisibility());
        host.settle(1500);
        // It lists the server's music sorts.
        assertTrue(server.requests.contains("POST /type cloud_music/null"));
        assertNotNull(host.find("cloud_music 1"));
        assertNotNull(host.find("cloud_music 2"));
    }

    @Test
    public void aTappedMusicSortListsThatSortsMusic() {
        Host host = startApp();
        RecorderActivity camera = openCamera(host);
        openOwnMusicPanel(host);
        host.settle(1500);

        // The second sort's picture, not the first's: its page is asked for by its id, under its name.
        ((View) host.find("cloud_music 2").getParent()).findViewById(R.id.icon).performClick();
        host.settle(2000);
        assertNotNull(camera.musicFragment.cloudSoundFragment);
        assertTrue(server.requests.toString(), server.requests.contains("POST /data cloud_music/cloud_music-2"));
        assertFalse(server.requests.contains("POST /data cloud_music/cloud_music-1"));
        assertEquals("cloud_music 2", ((TextView) camera.musicFragment.cloudSoundFragment.getView()
                .findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(host.find("cloud_music 1"));
    }

    /** The music button with the server's online library turned off: the camera's own panel. */
    private static void openOwnMusicPanel(Host host) {
        ServiceHelper.clearCache();
        server.functions.put("music2", 0);
        try {
            host.tap("tv_music");
            host.settle(1500);
        } finally {
            server.functions.put("music2", 1);
        }
    }
}
