package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.MstarCamera;
import start.Host;

/**
 * An EK7000 on the Mstar Config.cgi interface, added from the device tab: the preview connects
 * (the camera's clock set), records on and off from the shutter (the album then lists the new
 * video), the album lists the card's videos and photos, a file opens, a video
 * plays and the shown file is deleted from the card; its settings read (the firmware version;
 * its only other setting, the resolution, sits in the preview's video group, not on this
 * screen) and the card formatted; the resolution is changed in the preview's video group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class MstarCameraTest {

    @Test
    public void connectsAndTheAlbumOpensPlaysAndDeletes() throws Exception {
        try (MstarCamera camera = new MstarCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_C_1234");
            Phone.addCamera(host, "EK7000");
            assertEquals(camera.log.toString(), "com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            // Connecting sets the camera's clock.
            assertTrue(camera.log.toString(), camera.log.get(0).contains("property=TimeSettings"));
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
        }
    }

    @Test
    public void recordsOnAndOffAndTheAlbumListsTheNewVideo() throws Exception {
        try (MstarCamera camera = new MstarCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_C_1234");
            Phone.addCamera(host, "EK7000");
            int files = camera.card.list().size();
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(camera.log.toString(), camera.recording);
            host.tap("btn_start");
            host.settle(1500);
            assertFalse(camera.log.toString(), camera.recording);
            host.tap("btn_album");
            host.settle(2500);
            RecyclerView media = (RecyclerView) host.find("rv_media");
            assertEquals(host.screen() + camera.log, files + 1, media.getAdapter().getItemCount());
        }
    }

    @Test
    public void settingsAreReadThenTheCardFormatted() throws Exception {
        try (MstarCamera camera = new MstarCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_C_1234");
            Phone.addCamera(host, "EK7000");
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen() + camera.log, host.find(camera.firmwareVersion));
            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            assertTrue(camera.card.list().toString(), camera.card.list().isEmpty());
        }
    }

    @Test
    public void theVideoResolutionIsChangedInThePreview() throws Exception {
        try (MstarCamera camera = new MstarCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_C_1234");
            Phone.addCamera(host, "EK7000");
            // The preview's video group lists the resolution; its choices come from the camera's menu.
            host.tap("iv_workmode_setting");
            host.settle(1500);
            androidx.recyclerview.widget.RecyclerView settings = (androidx.recyclerview.widget.RecyclerView) host.find("rv_setting");
            settings.getChildAt(0).performClick();
            host.settle(1500);
            host.tap("1080P60");
            host.settle(3000);
            assertEquals(camera.log.toString(), "1080P60", camera.setting("Videores"));
        }
    }
}
