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
 * Kicked out: when the server refuses the token, the app logs out and shows the login cover with the refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.kickouttestsandbox")
public class KickOutTest {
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
    public void aRefusedTokenLeadsToTheLoginCoverWithItsMessage() {
        AccountArea.addUser(server, "fay@example.com", "secret1", "Fay", "Lund");
        Host host = AccountJobs.logIn("fay@example.com", "secret1");
        // The token is dropped on the server (as when the account logs in elsewhere).
        AccountArea.tokens(server).clear();
        host.tap("fl_prefile");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        assertNotNull(host.find("third_image_list"));
        // 503 (token refused) shows the login failure text; only 501 would say "signed out".
        assertEquals("Could not load your account.", AccountJobs.shown(host, "subtitle"));
    }
}
