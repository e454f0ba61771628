package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import live.LiveServer;
import start.Host;

/**
 * Live streaming, started as Android starts the platform screen: the custom RTMP platform, its
 * address typed; publishing waits for the Wi-Fi the camera should stream over, which is chosen on
 * the Wi-Fi screen. Started as the model list's route 439 opens it, the chosen Wi-Fi and the address
 * end in the QR code that the camera scans, in the model's format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class LiveStreamingTest {

    @Test
    public void customRtmpNeedsAWifiBeforePublishing() {
        Host host = Phone.withCameraWifi("HomeNetwork");
        host.startActivity("com.altavan.sportdv.ui.live.SelectPublishPlatformActivity");
        host.tap("iv_platform_custom");
        assertEquals("com.altavan.sportdv.ui.live.CustomPublishInfoActivity", host.top().getClass().getName());
        host.type("et_stream_url", "rtmp://live.example/app/key");
        assertFalse(host.find("fl_start_publish").isEnabled());
        host.tap("cl_wifi");
        assertEquals("com.altavan.sportdv.ui.live.SelectLiveWifiActivity", host.top().getClass().getName());
    }

    @Test
    public void customRtmpShowsTheBrave7QrCode() throws Exception {
        Host host = Phone.withCameraWifi("HomeNetwork");
        host.startActivity("com.altavan.sportdv.ui.device.DeviceSelectActivity --ei SELECT_ACTION 439");
        host.tap("Brave7");
        host.tap("iv_platform_custom");
        host.type("et_stream_url", "rtmp://live.example/app/key");
        host.tap("cl_wifi");
        pickWifi(host);
        host.tap("fl_start_publish");
        assertEquals("URL=\"rtmp://live.example/app/key\"SSID=\"HomeNetwork\"PWD=\"home2024\"END", qrContent(host));
    }

    @Test
    public void youtubeShowsTheQrCodeOfItsStreamAddress() throws Exception {
        try (LiveServer live = new LiveServer()) {
            System.setProperty("live.base.url", live.baseUrl());
            Host host = Phone.withCameraWifi("HomeNetwork");
            shadowOf(AccountManager.get(host.application())).addAccount(new Account("rider@gmail.com", "com.google"));
            host.startActivity("com.altavan.sportdv.ui.device.DeviceSelectActivity --ei SELECT_ACTION 439");
            host.tap("Brave7");
            host.tap("iv_platform_youtube");
            host.tap("cl_platform");
            host.tap("cl_wifi");
            pickWifi(host);
            host.tap("fl_start_publish");
            host.settle(1500);
            String address = live.baseUrl().replace("http:", "rtmp:") + "/live2/";
            String content = qrContent(host);
            assertTrue(content, content.matches("URL=\"\\Q" + address + "\\E\\w+\"SSID=\"HomeNetwork\"PWD=\"home2024\"END"));
        } finally {
            System.clearProperty("live.base.url");
        }
    }

    /** On the Wi-Fi screen: the scanned network the phone is on, its password typed in the dialog. */
    private static void pickWifi(Host host) {
        host.tap("HomeNetwork");
        host.type("et_password", "home2024");
        host.tap("tv_confirm");
    }

    /** The QR page's picture, read as a camera reads it. */
    private static String qrContent(Host host) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.find("iv_qrcode")).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
