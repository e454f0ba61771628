package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.GkCamera;
import start.Host;

/**
 * The settings of a GK/HiSilicon camera (hi3510 CGI), from its preview: read from the camera with
 * its firmware version, a value changed and read back, the card formatted, the settings reset
 * (the camera restarts, so the app goes back to its main screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class GkSettingsTest {

    @Test
    public void aValueIsChangedThenTheCardFormattedAndTheSettingsReset() throws Exception {
        try (GkCamera gk = new GkCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("Brave6Plus_5678");
            Phone.addCamera(host, "Brave6 Plus");
            host.tap("btn_setting");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertNotNull(host.screen(), host.find(gk.softVersion));
            assertNotNull(host.screen(), host.find("H.264"));
            // The screen saver: 1min, changed to off.
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            ((androidx.recyclerview.widget.RecyclerView) host.find("rv_params")).getChildAt(0).performClick();
            host.settle(2000);
            assertEquals(host.screen() + gk.log, "Off", gk.parameter("System", "Screen Saver"));
            host.tap("iv_left_button");
            host.settle(1500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            assertTrue(gk.log.toString(), gk.log.get(gk.log.size() - 1).startsWith("get"));

            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            assertTrue(gk.card.list().toString(), gk.card.list().isEmpty());

            host.tap("Reset default");
            host.tap("OK");
            host.settle(2500);
            assertEquals("1min", gk.parameter("System", "Screen Saver"));
            assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        }
    }
}
