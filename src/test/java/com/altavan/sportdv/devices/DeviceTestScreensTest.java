package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.AmbaCamera;
import start.Host;

/**
 * The device test screens, started as Android starts them (nothing in the app opens the list): the
 * list opens the Ambarella test screen, which connects to the camera over its command socket and
 * logs the camera's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class DeviceTestScreensTest {

    @Test
    public void testListOpensTheAmbaTestThatConnects() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("Brave8_1234");
            host.startActivity("com.altavan.sportdv.ui.devicetest.TestListActivity");
            host.settle(500);
            host.tap("amba Test");
            assertEquals("com.altavan.sportdv.ui.devicetest.AmbaTestActivity", host.top().getClass().getName());
            host.tap("btn_connect");
            String log = "";
            for (int i = 0; i < 20 && !log.contains("连接成功"); i++) {
                host.settle(500);
                log = ((TextView) host.find("tv_msg")).getText().toString();
            }
            assertTrue(log, log.contains("连接成功"));
            assertFalse(amba.log.toString(), amba.log.isEmpty());
        }
    }
}
