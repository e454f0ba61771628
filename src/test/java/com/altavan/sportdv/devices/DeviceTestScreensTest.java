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
import devices.IcatchCamera;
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

    @Test
    public void superSteadyTestLoadsTheB8ConfigAndAsksForAVideo() {
        Host host = Phone.withCameraWifi("Brave8_1234");
        host.startActivity("com.altavan.sportdv.ui.devicetest.TestListActivity");
        host.settle(500);
        host.tap("SuperSteady Test");
        assertEquals("com.altavan.sportdv.ui.devicetest.SuperSteadyTest", host.top().getClass().getName());
        host.type("et_clip_rote", "5");
        // No video chosen yet: the B8 stabiliser configuration is read from the app's resources,
        // then the screen stops and says so.
        host.tap("btn_start");
        assertEquals("No MOV file(s) in folder ", ((TextView) host.find("text")).getText().toString());
    }

    @Test
    public void superSteadyTestWithABlankAngleDoesNotCrash() {
        Host host = Phone.withCameraWifi("Brave8_1234");
        host.startActivity("com.altavan.sportdv.ui.devicetest.TestListActivity");
        host.settle(500);
        host.tap("SuperSteady Test");
        host.type("et_clip_rote", "");
        // A cleared angle field is no number: the start does nothing, and the screen stays.
        host.tap("btn_start");
        assertEquals("com.altavan.sportdv.ui.devicetest.SuperSteadyTest", host.top().getClass().getName());
        assertFalse(((TextView) host.find("text")).getText().toString().startsWith("No MOV"));
    }

    @Test
    public void icatchTestOpensTheCameraSessions() throws Exception {
        try (IcatchCamera icatch = new IcatchCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("iCam-AKASO_1234");
            host.startActivity("com.altavan.sportdv.ui.devicetest.TestListActivity");
            host.settle(500);
            host.tap("icatch Test");
            host.settle(2000);
            assertEquals("com.altavan.sportdv.ui.device.IcatchTestDeviceActivity", host.top().getClass().getName());
            // The screen connects to the EK7000 as it opens: the camera is greeted and a session opened.
            assertTrue(icatch.log.toString(), icatch.log.stream().anyMatch(l -> l.startsWith("hello")));
            assertTrue(icatch.log.toString(), icatch.log.stream().anyMatch(l -> l.startsWith("session")));
        }
    }
}
