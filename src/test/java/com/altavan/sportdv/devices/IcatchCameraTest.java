/*
 * Each test starts an IcatchCamera, puts the phone on a Wi-Fi named like that camera, adds it
 * under a model name, and then checks the preview against the camera's own state: its streaming
 * and recording flags, its battery and its card. The first test follows an EK7000 from the preview
 * through recording to the album and a video's file view. The second checks that a KeyChain2 shows
 * its card's remaining time and starts recording only when the shutter is tapped.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.IcatchCamera;
import start.Host;

/**
 * An iCatch camera (through the camera SDK's stand-in) added from the device tab, its preview
 * streaming with its battery level, recording on and off, its card listed in the album and a
 * video opened from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class IcatchCameraTest {

    @Test
    public void icatchCameraConnectsPreviewsListsItsCardAndOpensAVideo() throws Exception {
        try (IcatchCamera icatch = new IcatchCamera().start().pointAppHere()) {
            // The battery is set before the camera is added, so the preview's reading is 64 and
            // the label shows "64%".
            icatch.battery = 64;
            Host host = Phone.withCameraWifi("iCam-AKASO_1234");
            Phone.addCamera(host, "EK7000");
            assertEquals(host.screen() + icatch.log, "com.altavan.sportdv.ui.device.DevicePreviewActivity",
                    host.top().getClass().getName());
            // The camera's streaming flag shows that opening the preview started its stream.
            assertTrue(icatch.log.toString(), icatch.streaming);
            assertEquals(host.screen(), "64%", ((TextView) host.find("tv_battery_level")).getText().toString());
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(icatch.log.toString(), icatch.recording);
            host.tap("btn_start");
            host.settle(1500);
            assertFalse(icatch.log.toString(), icatch.recording);
            host.tap("btn_album");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            RecyclerView media = (RecyclerView) host.find("rv_media");
            // The album count is compared with the camera's own card list, not a fixed number.
            assertEquals(host.screen() + icatch.log, icatch.card.list().size(), media.getAdapter().getItemCount());
            // A video opens in the file view (the app reads the SDK's file back from its media list).
            host.tap("00:  00:  12");
            host.settle(2000);
            assertEquals(host.screen(), "com.altavan.sportdv.ui.media.MediaDetailsListActivity", host.top().getClass().getName());
            assertTrue(host.screen(), host.find("surface_container") != null);
        }
    }

    @Test
    public void keychain2ReadsItsCardAndRecordsOnTheShutter() throws Exception {
        try (IcatchCamera icatch = new IcatchCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("KeyChain2_1234");
            Phone.addCamera(host, "KeyChain2");
            // "01:51" is the card's remaining time as the preview shows it after connecting.
            assertEquals(host.screen(), "01:51", ((TextView) host.find("tv_sdcard_available")).getText().toString());
            // Not recording before the tap, so recording later can only come from the shutter.
            assertFalse(icatch.log.toString(), icatch.recording);
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(icatch.log.toString(), icatch.recording);
        }
    }
}
