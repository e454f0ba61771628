package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.NovatekCamera;
import start.Host;

/**
 * The camera's settings from the preview: the camera's menu and values read and listed, with its
 * firmware version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class DeviceSettingsTest {

    @Test
    public void settingsAreReadFromTheCamera() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertTrue(novatek.log.toString(), novatek.log.contains("cmd 3031 str all"));
            assertNotNull(host.screen(), host.find(novatek.version));
        }
    }
}
