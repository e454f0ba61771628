/*
 * Checks the logged-in Mine tab, reached through fl_prefile, in three steps. The header shows the
 * first name stored on the server. The boost button opens a dialog, judged by whether quicken_img
 * can be found. Tapping row 1 of the menu list must leave a warranty entry-click event in the
 * server's collected list, tagged with the profile page.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * The Mine tab, logged in: the header shows the user's name, its boost button opens the boost dialog that closes; the warranty entry of the menu opens its survey page and
 * reports the click to the server's event collection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.minetabtestsandbox")
public class MineTabTest {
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
    public void headerAndWarrantyEntry() {
        AccountArea.addUser(server, "pia@example.com", "secret1", "Pia", "Udo");
        Host host = AccountJobs.logIn("pia@example.com", "secret1");
        host.tap("fl_prefile");
        host.settle(800);
        // The name comes from the server user added above, so it proves the header was filled
        // after login.
        assertEquals("Pia", AccountJobs.shown(host, "user_name"));

        host.tap("quicken_text");
        host.settle(300);
        assertNotNull(host.find("quicken_img"));
        host.tap("close");
        host.settle(300);
        // A null find after close shows that the dialog was dismissed and not just covered.
        assertNull(host.find("quicken_img"));

        Phone.tapRow(host, "mine_list", 1);
        host.settle(1000);
        JsonObject event = null;
        // Keeps the last collected event whose kind is warranty-event and eventType is
        // entry_click; if none matches, event stays null and the assertion below fails.
        for (Object collected : AccountArea.list(server, "collected")) {
            JsonObject e = (JsonObject) collected;
            if (e.get("kind").getAsString().equals("warranty-event") && e.get("eventType").getAsString().equals("entry_click")) {
                event = e;
            }
        }
        assertNotNull(event);
        // The page field ties the click to the Mine tab (profile_page) and not to another entry
        // point.
        assertEquals("profile_page", event.get("page").getAsString());
    }
}
