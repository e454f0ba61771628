package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.GkCamera;
import devices.NovatekCamera;
import start.Host;

/**
 * Adding a camera from the device tab: the model list, the Wi-Fi guide, the connection over the
 * camera's Wi-Fi, the preview, and the device tab listing the model afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class AddDeviceTest {

    @Test
    public void novatekAndGkCamerasConnectFromTheDeviceTab() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            assertTrue(novatek.log.toString(), novatek.log.contains("cmd 3016"));
            host.back(); // the preview asks for a second press within 2 s
            host.back();
            assertEquals("com.altavan.sportdv.ui.device.DeviceConnectionGifGuideActivity", host.top().getClass().getName());
        }
        try (GkCamera gk = new GkCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("Brave6Plus_5678");
            Phone.addCamera(host, "Brave6 Plus");
            assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            assertTrue(gk.log.toString(), !gk.log.isEmpty());
            // The device tab lists both connected models.
            host.startActivity("com.altavan.sportdv.ui.MainActivity");
            host.settle(500);
            assertNotNull(host.screen(), host.find("Brave6 Plus"));
            assertNotNull(host.screen(), host.find("Brave7 LE"));
        }
    }

    @Test
    public void wrongWifiDoesNotConnect() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("HomeNetwork");
            Phone.addCamera(host, "Brave7 LE");
            assertEquals("com.altavan.sportdv.ui.device.DeviceConnectionGifGuideActivity", host.top().getClass().getName());
            assertTrue(novatek.log.toString(), novatek.log.isEmpty());
            // The guide asks to join the camera's network first.
            assertNotNull(host.screen(), host.find("btn_text"));
        }
    }

    @Test
    public void aCameraThatDoesNotAnswerFailsTheConnection() throws Exception {
        NovatekCamera novatek = new NovatekCamera().start().pointAppHere();
        // The camera's Wi-Fi is there but the camera is switched off.
        novatek.close();
        Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
        Phone.addCamera(host, "Brave7 LE");
        assertEquals("com.altavan.sportdv.ui.device.DeviceConnectionGifGuideActivity", host.top().getClass().getName());
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertTrue(String.valueOf(toast), toast != null && toast.startsWith("Connection failed:"));
    }
}
