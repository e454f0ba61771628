package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Host;

/**
 * Live streaming, started as Android starts the platform screen: the custom RTMP platform, its
 * address typed; publishing waits for the Wi-Fi the camera should stream over, which is chosen on
 * the Wi-Fi screen.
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
}
