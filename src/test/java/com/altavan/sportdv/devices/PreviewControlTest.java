package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.GkCamera;
import devices.NovatekCamera;
import start.Host;

/**
 * The preview screen's controls: the camera's battery shown, recording started and stopped with
 * the shutter button (the timer runs meanwhile); a full card refuses to record; leaving the camera's
 * Wi-Fi closes the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class PreviewControlTest {

    @Test
    public void recordingStartsAndStopsOnNovatekAndGk() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            assertEquals("70%", ((TextView) host.find("tv_battery_level")).getText().toString());
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(novatek.recording);
            assertTrue(((TextView) host.find("tv_timer")).getText().toString().startsWith("00:00:0"));
            host.tap("btn_start");
            host.settle(1000);
            assertFalse(novatek.recording);
        }
        try (GkCamera gk = new GkCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("Brave6Plus_5678");
            Phone.addCamera(host, "Brave6 Plus");
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(gk.recording);
            host.tap("btn_start");
            host.settle(2000);
            assertFalse(gk.recording);
        }
    }

    @Test
    public void aFullCardRefusesToRecord() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            novatek.card.capacityBytes = novatek.card.usedBytes();
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_start");
            host.settle(1500);
            assertEquals("The SD card is full", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertFalse(novatek.recording);
        }
    }

    @Test
    public void leavingTheCameraWifiClosesThePreview() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            // The phone drops the camera's network and joins another one.
            host.joinWifi("HomeNetwork");
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                    host.application().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.Network network = cm.getActiveNetwork();
            for (android.net.ConnectivityManager.NetworkCallback callback
                    : org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks()) {
                callback.onLost(network);
            }
            host.settle(1000);
            assertEquals("The camera is disconnected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue(host.screen(), !host.top().getClass().getName().endsWith("DevicePreviewActivity"));
        }
    }
}
