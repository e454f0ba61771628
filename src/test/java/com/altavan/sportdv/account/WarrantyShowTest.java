/*
 * Checks, under Robolectric and against a local cloud server shared by the class, that the
 * warranty popup reports a click to the server and closes. The test gets the app past its start
 * screen, starts the popup by explicit intent with page and URL extras, and taps its button. It
 * then searches the server's collected events for a popup click whose rule type marks a
 * device-connection popup. The server is created before the first test and stopped after the last.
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
 * Warranty popup (started from the manifest with the extras of a device-connection popup): its button reports the
 * click to the server's event collection and closes the popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.warrantyshowtestsandbox")
public class WarrantyShowTest {
    /**
     * Shared by every test of the class: set before the first test runs and stopped after the
     * last.
     */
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
    public void theWarrantyButtonReportsTheClick() {
        Host host = new Host();
        host.launch();
        // The agreement is accepted, and 1.5 s allowed to pass, before the popup is started over
        // the app.
        host.tap("btn_agree");
        host.settle(1500);
        // The activity is named by string, not by class; the extras mirror a device-connection
        // popup, the rule type the final assertion expects.
        Intent intent = new Intent().setClassName(host.application(), "com.altavan.sportdv.ui.WarrantyShowActivity")
                .putExtra("winPage", "home").putExtra("warranty", "https://brand.example/survey-2?x=1");
        host.startActivity(intent);
        assertEquals("com.altavan.sportdv.ui.WarrantyShowActivity", host.top().getClass().getName());
        host.tap("iv_warranty_btn");
        host.settle(1500);
        // Only checks that the popup left the top, not which screen replaced it.
        assertFalse("com.altavan.sportdv.ui.WarrantyShowActivity".equals(host.top().getClass().getName()));
        JsonObject event = null;
        // The loop never breaks, so the last matching event is the one checked; when none matches,
        // event stays null and the next assertion fails.
        for (Object collected : AccountArea.list(server, "collected")) {
            JsonObject e = (JsonObject) collected;
            if (e.get("kind").getAsString().equals("warranty-event") && e.get("eventType").getAsString().equals("popup_click")) {
                event = e;
            }
        }
        assertNotNull(event);
        assertEquals("device_connect_popup", event.get("winRuleType").getAsString());
    }
}
