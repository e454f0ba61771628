/*
 * Connects an Ambarella camera simulator, toggles recording twice from the preview, and checks
 * that the album lists as many rows as the card has files. Each tap is followed by a settle so the
 * app's exchanges finish before the simulator's state and log are read.
 */
package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devices.AmbaCamera;
import start.Host;

/**
 * An Ambarella camera (JSON commands over its TCP command socket, files over HTTP) added from the
 * device tab, recorded with from the preview, and its card listed in the album.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class AmbaCameraTest {

    @Test
    public void ambaCameraConnectsRecordsAndListsItsCard() throws Exception {
        try (AmbaCamera amba = new AmbaCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_Brave7_B1_1234");
            Phone.addCamera(host, "Brave7");
            assertEquals(host.screen(), "com.altavan.sportdv.ui.device.DevicePreviewActivity",
                    host.top().getClass().getName());
            // A non-empty command log shows the app talked to the camera while connecting.
            assertFalse(amba.log.toString(), amba.log.isEmpty());
            host.tap("btn_start");
            host.settle(1500);
            // The first press must leave the simulator recording; the second only has to leave it
            // in any other state.
            assertEquals(amba.log.toString(), "record", amba.workState);
            host.tap("btn_start");
            host.settle(1500);
            assertTrue(amba.log.toString(), !"record".equals(amba.workState));
            host.tap("btn_album");
            host.settle(2500);
            assertEquals("com.altavan.sportdv.ui.media.DeviceAlbumActivity", host.top().getClass().getName());
            RecyclerView media = (RecyclerView) host.find("rv_media");
            // Compared with the card's own list, not a fixed count, so it holds for whatever files
            // the simulator starts with.
            assertEquals(host.screen(), amba.card.list().size(), media.getAdapter().getItemCount());
        }
    }
}
