/*
 * Checks the verify bar on the Mine tab for a user logged in through AccountJobs. The bar must be
 * visible. Its send button must put the user's e-mail in the server's activationMails list and
 * show a toast saying the mail was sent.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * Verify e-mail from the Mine tab: an unverified user sees the verify bar; its button has the server send the
 * activation mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.verifyemailtestsandbox")
public class VerifyEmailTest {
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
    public void theVerifyBarSendsTheActivationMail() {
        AccountArea.addUser(server, "oli@example.com", "secret1", "Oli", "Tam");
        Host host = AccountJobs.logIn("oli@example.com", "secret1");
        host.tap("fl_prefile");
        host.settle(800);
        // The user from addUser is expected to be unverified, so the bar shows.
        assertEquals(View.VISIBLE, host.find("verify_layout").getVisibility());
        host.tap("send_btn");
        host.settle(1000);
        // Index 0 is the first mail sent, from this test's single tap.
        assertEquals("oli@example.com", AccountArea.list(server, "activationMails").get(0));
        // ShadowToast gives the latest toast's text, which confirms the app reported success.
        assertEquals("A verification e-mail was sent. Check your inbox.", ShadowToast.getTextOfLatestToast());
    }
}
