/*
 * Drives the app's preview screen under Robolectric against emulated cameras. Each test starts a
 * camera, points the app at it, builds a phone on the camera's Wi-Fi with Phone.withCameraWifi and
 * adds the camera from the device tab with Phone.addCamera. It then taps controls and checks both
 * what the screen shows and the camera's own state, such as its recording flag. Try-with-resources
 * closes each camera when its block ends, so the Novatek and GK runs in one test never overlap.
 * The Wi-Fi test tells the app's registered network callbacks of the loss by hand after the phone
 * joins another network.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.GkCamera;
import devices.NovatekCamera;
import start.Host;

/**
 * The preview screen's controls: on the screen, the camera's battery shown, recording started and
 * stopped with the shutter button (the timer runs meanwhile, the shutter shows its stop picture); a
 * full card refuses to record; leaving the camera's Wi-Fi closes the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class PreviewControlTest {

    @Test
    public void recordingStartsAndStopsOnNovatekAndGk() throws Exception {
        // Each block builds its own Host and phone, so the GK run below starts from a new app, not
        // from the Novatek's screens.
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            // The Novatek's battery shows as 70% and the GK's as 80%, so each check also tells
            // which camera the preview is talking to.
            assertEquals("70%", ((TextView) host.find("tv_battery_level")).getText().toString());
            for (String control : new String[]{"btn_back", "btn_setting", "btn_album", "btn_start",
                    "iv_workmode_setting", "picker_workmode", "picker_video_or_photo", "liveView", "tv_battery_level"}) {
                assertTrue(control + " is not on the screen", onScreen(host.find(control)));
            }
            // Keeps the shutter's idle picture; comparing constant states after the tap tells a
            // different image apart from the same image in a new Drawable.
            android.graphics.drawable.Drawable shutter = ((ImageView) host.find("btn_start")).getDrawable();
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(novatek.recording);
            // "00:00:0" matches any of the first ten seconds, so the 1.5 s settle passes whether
            // the timer reads 00:00:01 or 00:00:02.
            assertTrue(((TextView) host.find("tv_timer")).getText().toString().startsWith("00:00:0"));
            assertTrue(onScreen(host.find("tv_timer")));
            assertNotSame(shutter.getConstantState(), ((ImageView) host.find("btn_start")).getDrawable().getConstantState());
            host.tap("btn_start");
            host.settle(1000);
            assertFalse(novatek.recording);
        }
        try (GkCamera gk = new GkCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("Brave6Plus_5678");
            Phone.addCamera(host, "Brave6 Plus");
            // The screen dump is the failure message, so a wrong battery text shows what was on
            // screen.
            assertEquals(host.screen(), "80%", ((TextView) host.find("tv_battery_level")).getText().toString());
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(gk.recording);
            host.tap("btn_start");
            host.settle(2000);
            assertFalse(gk.recording);
        }
    }

    /** Shown, with a size (and a picture, for an image), inside the window: what a user can see and tap. */
    private static boolean onScreen(View view) {
        // The window spans the root view from the origin; a view that is clipped or pushed past an
        // edge has global bounds outside it and fails contains.
        android.graphics.Rect window = new android.graphics.Rect(0, 0,
                view.getRootView().getWidth(), view.getRootView().getHeight());
        android.graphics.Rect bounds = new android.graphics.Rect();
        // getGlobalVisibleRect is false when no part of the view is visible, the size checks
        // reject a zero-sized view that still counts as shown, and an ImageView with no drawable
        // shows nothing.
        return view.isShown() && view.getGlobalVisibleRect(bounds) && window.contains(bounds)
                && bounds.width() > 0 && bounds.height() > 0
                && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() != null);
    }

    @Test
    public void aFullCardRefusesToRecord() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            // Capacity equal to the bytes already used leaves zero free, so the app has to refuse
            // before the camera records.
            novatek.card.capacityBytes = novatek.card.usedBytes();
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            host.tap("btn_start");
            host.settle(1500);
            // getTextOfLatestToast gives only the most recent toast, so a later toast would hide
            // this one.
            assertEquals("The SD card is full", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertFalse(novatek.recording);
        }
    }

    @Test
    public void leavingTheCameraWifiClosesThePreview() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            // Confirms the preview is on top first, so the check at the end sees a real change of
            // screen.
            assertEquals("com.altavan.sportdv.ui.device.DevicePreviewActivity", host.top().getClass().getName());
            // The phone drops the camera's network and joins another one.
            host.joinWifi("HomeNetwork");
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                    host.application().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.Network network = cm.getActiveNetwork();
            for (android.net.ConnectivityManager.NetworkCallback callback
                    : org.robolectric.Shadows.shadowOf(cm).getNetworkCallbacks()) {
                // Each callback the app registered is told that the active network was lost, as a
                // Wi-Fi change reports it.
                callback.onLost(network);
            }
            host.settle(1000);
            assertEquals("The camera is disconnected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // endsWith lets any screen but the preview pass; the screen dump is the message when
            // the preview is still on top.
            assertTrue(host.screen(), !host.top().getClass().getName().endsWith("DevicePreviewActivity"));
        }
    }
}
