package com.altavan.sportdv.devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.AmbaCamera;
import start.Host;

/**
 * The album of an Ambarella camera (commands over its TCP socket, files over HTTP) from the
 * preview: a file opens in the details pager, a video plays there from the camera's URL, and the
 * menu's delete removes the shown file from the camera's card (command 1281).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox.ambaalbum")
public class AmbaAlbumDetailsTest {
    @Test
    public void ambaAlbumOpensAFilePlaysAVideoAndDeletesIt() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_B1_1234");
            Phone.addCamera(host, "Brave7");
            AlbumDetailsTest.opensAFilePlaysAVideoAndDeletesIt(host, amba.card, 4000);
        }
    }
}
