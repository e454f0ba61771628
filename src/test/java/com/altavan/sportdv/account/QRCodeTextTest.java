/*
 * Opens QRCodeTextActivity by class name with a scanned string in its text_key extra. The test
 * checks that the exact string is shown, then taps the left button and expects another screen on
 * top. No account is involved, so a bare Host is launched instead of a login helper.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * QR code text (started from the manifest with the text a scan gave): the text is shown, back closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.qrcodetexttestsandbox")
public class QRCodeTextTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = AccountJobs.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    @Test
    public void theScannedTextIsShown() {
        Host host = new Host();
        host.launch();
        // The activity is named by class string, and the text travels in the text_key extra as a
        // scan result would.
        Intent intent = new Intent().setClassName(host.application(), "com.altavan.sportdv.ui.QRCodeTextActivity")
                .putExtra("text_key", "WIFI:S:AKASO-cam;T:WPA;P:1234;;");
        host.startActivity(intent);
        // The text view must show the extra exactly as passed, with no parsing of its fields.
        assertEquals("WIFI:S:AKASO-cam;T:WPA;P:1234;;", AccountJobs.shown(host, "text"));
        host.tap("iv_left_button");
        host.settle(300);
        // Only checks that QRCodeTextActivity is no longer on top, not which screen replaced it.
        assertFalse("com.altavan.sportdv.ui.QRCodeTextActivity".equals(host.top().getClass().getName()));
    }
}
