package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.HisiCamera;
import start.Host;

/**
 * A Brave 7 on the HiSilicon hisnet CGI, added from the device tab: its settings read (with the
 * firmware version), the screen-off time changed and read back; its album listed from the card
 * and the selection downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class HisiCameraTest {

    @Test
    public void aSettingIsChangedAndReadBack() throws Exception {
        try (HisiCamera camera = new HisiCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_1234");
            Phone.addCamera(host, "Brave7");
            assertEquals(camera.log.toString(), "com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen() + camera.log, host.find(camera.softVersion));
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            // The camera's capability: Off, 1Min, 3Min, 5Min; 3Min chosen.
            ((RecyclerView) host.find("rv_params")).getChildAt(2).performClick();
            host.settle(2000);
            assertEquals(host.screen() + camera.log, "3MIN", camera.parameter("SCREEN_DORMANT"));
            host.tap("iv_left_button");
            host.settle(1500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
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
            assertEquals(camera.log.toString(), 4, media.getAdapter().getItemCount());
            host.tap("iv_select_menu");
            host.tap("tv_select_all");
            assertEquals("4 selected", ((TextView) host.find("tv_selected_count")).getText().toString());
            host.tap("iv_download");
            host.settle(8000);
            com.altavan.sportdv.ui.media.DownloadManagerActivity dm =
                    (com.altavan.sportdv.ui.media.DownloadManagerActivity) host.top();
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
            java.util.Collections.sort(saved);
            java.util.Collections.sort(onCard);
            assertEquals(onCard, saved);
        }
    }
}
