package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.XdvCamera;
import start.Host;

/**
 * An EK7000 of the XDV V3 family (binary IOCTRL messages, its card's SQLite file database),
 * added from the device tab: connecting finds the camera, logs in, links the app and sets the
 * camera's clock; recording starts and stops on the camera; the album lists the card from the
 * file database, a file opens, a video plays and the shown file is deleted from the card. The same
 * for an EK7000 of the RP v3.16 variant (the V1 SDK's messages, its setting keys and items over
 * HTTP, the card's file database).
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
        }
    }

    @Test
    public void theAlbumOpensPlaysAndDeletes() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_B_1234");
            Phone.addCamera(host, "EK7000");
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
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
        }
    }

    @Test
    public void anRpV316AlbumOpensPlaysAndDeletes() throws Exception {
        try (XdvCamera camera = new XdvCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_A_1234");
            Phone.addCamera(host, "EK7000");
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, camera.card, 2500);
        }
    }
}
