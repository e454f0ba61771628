/*
 * Logs in with e-mail while the server offers a warranty popup. The test expects
 * WarrantyShowActivity on top with the offered URL in its warranty extra. Tapping its survey
 * button must leave a warranty popup_click event in the server's collected list, with winRuleType
 * login_popup.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
 * After a login the main screen asks the server for the warranty popup and shows the one it offers; its survey
 * button reports the click as the login popup's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.warrantyafterlogintestsandbox")
public class WarrantyAfterLoginTest {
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
    public void loginShowsTheWarrantyPopupTheServerOffers() {
        AccountArea.addUser(server, "eva@example.com", "secret1", "Eva", "Lund");
        // The survey URL set here is the one the popup must carry in its intent extra.
        AccountArea.offerWarranty(server, "https://brand.example/survey-3?x=2");
        Host host = AccountJobs.firstOpen();
        host.tap("Log in");
        host.type("et_email", "eva@example.com");
        host.type("et_password", "secret1");
        host.tap("btn_login");
        // 3000 ms covers the login and the main screen's warranty request before the top activity
        // is read.
        host.settle(3000);
        assertEquals("com.altavan.sportdv.ui.WarrantyShowActivity", host.top().getClass().getName());
        assertEquals("https://brand.example/survey-3?x=2", host.top().getIntent().getStringExtra("warranty"));
        host.tap("tv_warranty_btn");
        host.settle(1500);
        JsonObject event = null;
        // Keeps the last warranty-event whose eventType is popup_click; if none matches, event
        // stays null and the check below fails.
        for (Object collected : AccountArea.list(server, "collected")) {
            JsonObject e = (JsonObject) collected;
            if (e.get("kind").getAsString().equals("warranty-event") && e.get("eventType").getAsString().equals("popup_click")) {
                event = e;
            }
        }
        assertNotNull(event);
        // login_popup ties the click to the popup shown after login, unlike the profile_page entry
        // click in the Mine tab.
        assertEquals("login_popup", event.get("winRuleType").getAsString());
    }
}
