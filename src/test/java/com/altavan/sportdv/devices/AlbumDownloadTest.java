/*
 * Drives a full album download against a Novatek camera simulator that the try block closes
 * afterwards. With the phone on the camera's Wi-Fi and the camera added, the test opens the album,
 * selects every file on the card, starts the download and checks the download manager's tasks.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.NovatekCamera;
import start.Host;

/**
 * The camera's album from the preview: the card's files listed, all selected, and downloaded in
 * the download manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class AlbumDownloadTest {

    @Test
    public void albumListsTheCardAndDownloadsTheSelection() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_album");
            // 2.5 s lets the album load the card's listing before its rows are counted.
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            RecyclerView media = (RecyclerView) host.find("rv_media");
            // 4 matches the files the simulated card holds at start; the selection label must show
            // the same count.
            assertEquals(4, media.getAdapter().getItemCount());
            host.tap("iv_select_menu");
            host.tap("tv_select_all");
            assertEquals("4 selected", ((TextView) host.find("tv_selected_count")).getText().toString());
            host.tap("iv_download");
            // 8 s covers all four transfers; the download manager must then be on top, or the cast
            // fails.
            host.settle(8000);
            com.altavan.sportdv.ui.media.DownloadManagerActivity dm =
                    (com.altavan.sportdv.ui.media.DownloadManagerActivity) host.top();
            assertEquals(4, dm.taskList.size());
            for (com.altavan.sportdv.bean.device.DownloadTask t : dm.taskList) {
                // 9: downloaded and saved.
                assertEquals(t.getSavePath(), 9, t.getStatus());
                // A length above zero shows bytes were written, not just a path recorded.
                assertTrue(t.getSavePath(), new java.io.File(t.getSavePath()).length() > 0);
            }
        }
    }
}
