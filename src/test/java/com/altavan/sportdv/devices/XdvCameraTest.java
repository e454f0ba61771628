package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import devices.XdvCamera;
import start.Host;

/**
 * An EK7000 of the XDV V3 family (binary IOCTRL messages, its card's SQLite file database),
 * added from the device tab: connecting finds the camera, logs in, links the app and sets the
 * camera's clock; recording starts and stops on the camera; the album lists the card from the
 * file database, a file opens, a video plays and the shown file is deleted from the card. The same
 * for an EK7000 of the RP v3.16 variant (the V1 SDK's messages, its setting keys and items over
 * HTTP, the card's file database), whose album is also downloaded (the card keeps its files).
 * Settings (V3 and RP v3.16): a value changed and read back, the card formatted, the settings reset. Errors: a card taken out (V3) is told and recording refused; a full card
 * (RP v3.16) refuses to record. An EK7000 Pro of the RP v3.16 variant shows the camera's battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class XdvCameraTest {

    @Test
    public void connectsAndRecordsOnAndOff() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_B_1234");
            Phone.addCamera(host, "EK7000");
            assertEquals(camera.log.toString(), "com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            assertEquals(camera.log.toString(), 1, camera.appLink);
            assertNotNull(camera.log.toString(), camera.clock);
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(camera.log.toString(), camera.recording);
            host.tap("btn_start");
            host.settle(1500);
            assertFalse(camera.log.toString(), camera.recording);
            assertEquals(5, camera.card.list().size());
            leaveCamera(host);
        }
    }

    @Test
    public void theAlbumOpensPlaysAndDeletes() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_B_1234");
            Phone.addCamera(host, "EK7000");
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316CameraConnectsAndRecordsOnAndOff() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            assertEquals(camera.log.toString(), "com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            assertNotNull(camera.log.toString(), camera.clock);
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(camera.log.toString(), camera.recording);
            host.tap("btn_start");
            host.settle(1500);
            assertFalse(camera.log.toString(), camera.recording);
            assertEquals(5, camera.card.list().size());
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316AlbumOpensPlaysAndDeletes() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
            leaveCamera(host);
        }
    }

    @Test
    public void aCardTakenOutIsToldAndRecordingIsRefused() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_B_1234");
            Phone.addCamera(host, "EK7000");
            camera.cardPresent(false);
            host.settle(1000);
            assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            host.tap("btn_start");
            host.settle(1500);
            assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
            assertFalse(camera.recording);
            assertFalse(camera.log.toString(), camera.log.contains("41018:1"));
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316CameraWithAFullCardRefusesToRecord() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            // 500 MB left: the app asks for more than 900 MB before it starts a recording.
            camera.card.capacityBytes = camera.card.usedBytes() + 500L * 1024 * 1024;
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            host.tap("btn_start");
            host.settle(1500);
            assertEquals("The SD card is full", ShadowToast.getTextOfLatestToast());
            assertFalse(camera.recording);
            assertFalse(camera.log.toString(), camera.log.contains("1634:0"));
            leaveCamera(host);
        }
    }

    @Test
    public void settingsAreChangedAndReadBackThenTheCardFormattedAndTheSettingsReset() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_B_1234");
            Phone.addCamera(host, "EK7000");
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen() + camera.log, host.find(camera.firmwareVersion));
            // The automatic screen-off: off, changed to one minute.
            assertNotNull(host.screen(), host.find("Close"));
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            ((androidx.recyclerview.widget.RecyclerView) host.find("rv_params")).getChildAt(1).performClick();
            host.settle(2000);
            assertEquals(host.screen() + camera.log, 1, camera.setting("screen_switch"));
            host.tap("iv_left_button");
            host.settle(1500);
            assertNotNull(host.screen(), host.find("1Min"));

            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            assertTrue(camera.card.list().toString(), camera.card.list().isEmpty());

            host.tap("Reset default");
            host.tap("OK");
            host.settle(2500);
            assertEquals(camera.log.toString(), 0, camera.setting("screen_switch"));
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316CamerasSettingsAreChangedAndReadBackThenTheCardFormattedAndTheSettingsReset() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen() + camera.log, host.find(camera.softwareVersion));
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            ((androidx.recyclerview.widget.RecyclerView) host.find("rv_params")).getChildAt(1).performClick();
            host.settle(2000);
            assertEquals(host.screen() + camera.log, 1, camera.setting("ml_camera_autoscreensaver"));
            host.tap("iv_left_button");
            host.settle(1500);
            assertNotNull(host.screen(), host.find("1 min"));

            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            assertTrue(camera.card.list().toString(), camera.card.list().isEmpty());

            host.tap("Reset default");
            host.tap("OK");
            host.settle(2500);
            assertEquals(camera.log.toString(), 0, camera.setting("ml_camera_autoscreensaver"));
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316AlbumIsDownloadedAndTheCardKeepsItsFiles() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            host.tap("btn_album");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            host.tap("iv_select_menu");
            host.tap("tv_select_all");
            host.tap("iv_download");
            host.settle(8000);
            com.altavan.sportdv.ui.media.DownloadManagerActivity dm =
                    (com.altavan.sportdv.ui.media.DownloadManagerActivity) host.top();
            assertEquals(4, dm.taskList.size());
            for (com.altavan.sportdv.bean.device.DownloadTask t : dm.taskList) {
                // 9: downloaded and saved.
                assertEquals(t.getSavePath(), 9, t.getStatus());
                assertTrue(t.getSavePath(), new java.io.File(t.getSavePath()).length() > 0);
            }
            // Before a download the app asks the videos' lengths; nothing is deleted from the card.
            assertEquals(camera.log.toString(), 4, camera.card.list().size());
            assertFalse(camera.log.toString(), camera.log.stream().anyMatch(l -> l.startsWith("1828:")));
            leaveCamera(host);
        }
    }

    @Test
    public void anRpV316Ek7000ProPreviewShowsTheBattery() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO-EK7000Pro_1234");
            Phone.addCamera(host, "EK7000 Pro");
            assertEquals(host.screen() + camera.log, "80%",
                    ((android.widget.TextView) host.find("tv_battery_level")).getText().toString());
            leaveCamera(host);
        }
    }

    /**
     * The phone leaves the camera's Wi-Fi: the camera's screens close and the app lets the camera
     * go (its SDK link is a singleton that the next test's camera would otherwise share).
     */
    static void leaveCamera(Host host) {
        host.joinWifi("HomeNetwork");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                host.application().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.Network network = cm.getActiveNetwork();
        for (android.net.ConnectivityManager.NetworkCallback callback
                : org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        host.settle(1500);
    }
}
