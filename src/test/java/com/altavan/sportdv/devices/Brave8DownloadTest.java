package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import com.altavan.sportdv.ui.media.DownloadManagerActivity;
import devices.AmbaCamera;
import devices.CameraFiles;
import start.Host;

/**
 * A Brave8 (Ambarella with a stabiliser profile) added from the device tab while the phone is on its
 * Wi-Fi and Bluetooth is on (the connect screen's readiness check): it connects straight to the
 * preview. From its album, a super-steady recording on an arm64 phone goes to the download manager
 * as a stabilised task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.brave8")
public class Brave8DownloadTest {

    @Test
    public void aBrave8AddedFromTheStartQueuesItsRecordingForStabilisedDownload() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            CameraFiles.Entry recording = amba.card.addVideo("SUPE", "MP4", 6, "avc1");
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
            Host host = Phone.withCameraWifi("Brave8_1234");
            // Bluetooth on: the connect screen's readiness check asks for it (Brave8 is found by BLE otherwise).
            org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            host.startActivity("com.altavan.sportdv.ui.MainActivity");
            host.settle(500);
            host.tap(host.find("Tap to add your first camera") != null ? "Tap to add your first camera" : "add_device_btn");
            RecyclerView models = (RecyclerView) host.find("devices_list");
            for (int i = 0; host.find("Brave8") == null && i < models.getAdapter().getItemCount(); i++) {
                models.scrollToPosition(i);
                host.settle(100);
            }
            host.tap("Brave8");
            host.settle(3000);
            assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            host.tap("btn_album");
            host.settle(4000);
            RecyclerView media = (RecyclerView) host.find("rv_media");
            host.tap("iv_select_menu");
            DeviceAlbumActivity album = (DeviceAlbumActivity) host.top();
            for (int i = 0; i < album.adapter.getData().size(); i++) {
                MediaBean bean = album.adapter.getData().get(i);
                if (bean.getFileName().equals(recording.name)) {
                    media.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
            host.tap("iv_download");
            host.settle(1000);

            host.tap("tv_super_steady");
            host.settle(8000);
            DownloadManagerActivity dm = (DownloadManagerActivity) host.top();
            assertEquals(1, dm.taskList.size());
            // The recording is queued for stabilisation (Brave8's "B8" profile) after its download.
            assertTrue(dm.taskList.get(0).isSuperSteady());
            assertEquals("Brave8", dm.deviceModel);
        }
    }
}
