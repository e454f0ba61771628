/*
 * Each test starts a HisiCamera and points the app at it, puts the phone on the camera's Wi-Fi,
 * adds the camera as "Brave7", and then drives the app through Host taps with settle pauses. Every
 * check looks at both sides: the screen, and what the camera recorded, such as its log,
 * parameters, card entries and recording flag. The card holds four files at the start, and the
 * counts checked later (4 listed, 4 left after a refused format, 5 after one recording) depend on
 * that. The camera is started and pointed at before the phone joins its network.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.HisiCamera;
import start.Host;

/**
 * A Brave 7 on the HiSilicon hisnet CGI, added from the device tab: its preview shows the battery
 * and records (start, stop: a new video on the card); its settings read (with the
 * firmware version), the screen-off time changed and read back; its album listed from the card
 * and the selection downloaded; a file opened, a video played (its low-resolution copy) and
 * deleted from the card; formatting refused by a camera without a card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class HisiCameraTest {

    @Test
    public void aSettingIsChangedAndReadBack() throws Exception {
        // try-with-resources closes the camera even when an assertion fails, so the next test
        // starts with a fresh one.
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            // The camera's log is the assertion message, so a failure prints the exchange that led
            // to it.
            assertEquals(camera.log.toString(), "com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            host.tap("btn_setting");
            // The pause gives the settings screen time to read from the camera before the firmware
            // version is looked for.
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen() + camera.log, host.find(camera.softVersion));
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            // The camera's capability: Off, 1Min, 3Min, 5Min; 3Min chosen.
            ((RecyclerView) host.find("rv_params")).getChildAt(2).performClick();
            host.settle(2000);
            // The third row (index 2 of Off, 1Min, 3Min, 5Min) is sent to the camera, which stores
            // it in its own spelling, "3MIN".
            assertEquals(host.screen() + camera.log, "3MIN", camera.parameter("SCREEN_DORMANT"));
            host.tap("iv_left_button");
            host.settle(1500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            // Back on the settings list, the row shows "3Min", the value read back from the camera
            // rather than the one tapped.
            assertNotNull(host.screen(), host.find("3Min"));
        }
    }

    @Test
    public void albumListsTheCardAndDownloadsTheSelection() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            host.tap("btn_album");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            RecyclerView media = (RecyclerView) host.find("rv_media");
            // The album must show exactly the four files on the card, so an item lost or doubled
            // in the listing fails here.
            assertEquals(camera.log.toString(), 4, media.getAdapter().getItemCount());
            host.tap("iv_select_menu");
            host.tap("tv_select_all");
            assertEquals("4 selected", ((TextView) host.find("tv_selected_count")).getText().toString());
            host.tap("iv_download");
            host.settle(8000);
            com.altavan.sportdv.ui.media.DownloadManagerActivity dm =
                    (com.altavan.sportdv.ui.media.DownloadManagerActivity) host.top();
            // One download task is expected for each of the four selected files.
            assertEquals(4, dm.taskList.size());
            java.util.List<Long> saved = new java.util.ArrayList<>();
            java.util.List<Long> onCard = new java.util.ArrayList<>();
            for (com.altavan.sportdv.bean.device.DownloadTask t : dm.taskList) {
                // 9: downloaded and saved.
                assertEquals(t.getSavePath(), 9, t.getStatus());
                saved.add(new java.io.File(t.getSavePath()).length());
            }
            for (devices.CameraFiles.Entry e : camera.card.list()) {
                onCard.add((long) e.data.length);
            }
            // Both size lists are sorted so the comparison ignores the order of the downloads;
            // each saved file's length must still match one card entry's data length.
            java.util.Collections.sort(saved);
            java.util.Collections.sort(onCard);
            assertEquals(onCard, saved);
        }
    }

    @Test
    public void albumOpensAFilePlaysAVideoAndDeletesIt() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            // The shared album routine runs against this camera's card, with 2500 as the pause it
            // passes on for loading.
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
        }
    }

    @Test
    public void formattingWithoutACardFails() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            // The card is removed before the app first connects, so the settings screen already
            // meets a camera without a card.
            camera.card.cardPresent = false;
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            host.tap("btn_setting");
            host.settle(2500);
            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            // The protocol reports "sd is not ready" as 2010, which the settings screen shows as a failure.
            assertEquals(camera.log.toString(), "The preview could not be set", ShadowToast.getTextOfLatestToast());
            // All four files remain, which shows the refused format deleted nothing.
            assertEquals(4, camera.card.list().size());
        }
    }

    @Test
    public void previewShowsTheBatteryAndRecords() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            assertEquals(host.screen(), "76%", ((TextView) host.find("tv_battery_level")).getText().toString());
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(camera.log.toString(), camera.recording);
            host.tap("btn_start");
            host.settle(2000);
            assertEquals(camera.log.toString(), false, camera.recording);
            // Four files at the start plus the one new video gives five.
            assertEquals(5, camera.card.list().size());
        }
    }
}
