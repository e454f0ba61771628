package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.AmbaCamera;
import start.Host;

/**
 * The album of an Ambarella camera: its rows' thumbnails come through the app's Glide loader for
 * this camera. Own sandbox: Glide's loader threads of earlier tests may still wait (up to 30 s)
 * on cameras those tests closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.thumbnails")
public class AmbaAlbumThumbnailTest {

    @Test
    public void ambaAlbumAsksTheCameraForEachThumbnail() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_B1_1234");
            Phone.addCamera(host, "Brave7");
            host.tap("btn_album");
            host.settle(4000);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            // The rows' thumbnails are fetched through the app's Glide loader for this camera:
            // a thumbnail request (1025) over the command socket for each file on the card.
            for (devices.CameraFiles.Entry e : amba.card.list()) {
                for (int i = 0; i < 20 && amba.log.stream().noneMatch(l -> l.startsWith("1025 ") && l.endsWith(e.name)); i++) {
                    host.settle(500);
                }
                assertTrue(amba.log.toString(), amba.log.stream().anyMatch(l -> l.startsWith("1025 ") && l.endsWith(e.name)));
            }
        }
    }
}
