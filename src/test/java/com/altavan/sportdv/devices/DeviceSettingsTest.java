/*
 * Exercises the settings screen of a Novatek camera simulator; each test has its own simulator,
 * closed by try-with-resources. The first test checks the full settings read and the firmware
 * string shown. The second changes one value on the parameter screen, returns, then formats the
 * card and resets defaults, checking the simulator after each step. The third removes the card
 * before formatting and checks the toast and the untouched files. A settle follows each tap that
 * makes the app talk to the camera.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.NovatekCamera;
import start.Host;

/**
 * The camera's settings from the preview: the camera's menu and values read and listed, with its
 * firmware version; a value changed and read back, the card formatted, the settings reset; a card
 * missing when formatting.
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
            // This log entry shows the app asked the camera for all its settings in one command.
            assertTrue(novatek.log.toString(), novatek.log.contains("cmd 3031 str all"));
            // The version string comes from the simulator, so the screen must show what the camera
            // reported.
            assertNotNull(host.screen(), host.find(novatek.version));
        }
    }

    @Test
    public void aValueIsChangedThenTheCardFormattedAndTheSettingsReset() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_setting");
            host.settle(2500);
            // The automatic screen-off: off, changed to on.
            assertNotNull(host.screen(), host.find("Close"));
            host.tap("Auto screen");
            host.settle(1000);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSetParamActivity", host.top().getClass().getName());
            ((androidx.recyclerview.widget.RecyclerView) host.find("rv_params")).getChildAt(1).performClick();
            host.settle(2000);
            assertEquals(host.screen() + novatek.log, 1, novatek.settingValue(3061));
            // Back on the settings, read again from the camera.
            host.tap("iv_left_button");
            host.settle(1500);
            assertEquals("com.altavan.sportdv.ui.device.DeviceSettingsActivity", host.top().getClass().getName());
            // "Close" gone proves the list was reread from the camera, not kept from before.
            assertNull(host.screen(), host.find("Close"));

            host.tap("Reset sd");
            // Each reset asks for confirmation, so OK is tapped before settling.
            host.tap("OK");
            host.settle(2000);
            assertTrue(novatek.card.list().toString(), novatek.card.list().isEmpty());

            host.tap("Reset default");
            host.tap("OK");
            host.settle(2500);
            // The default reset brings the changed setting back to 0.
            assertEquals(0, novatek.settingValue(3061));
        }
    }

    @Test
    public void formattingWithoutACardSaysTheCardIsMissing() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            // Set before connecting, so the app sees no card throughout.
            novatek.card.cardPresent = false;
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_setting");
            host.settle(2500);
            host.tap("Reset sd");
            host.tap("OK");
            host.settle(2000);
            assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
            // The failed format leaves all four files on the card.
            assertEquals(4, novatek.card.list().size());
        }
    }
}
