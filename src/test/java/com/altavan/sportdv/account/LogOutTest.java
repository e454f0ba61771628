/*
 * Drives one account's log-out and log-in round trip on a Robolectric device against the
 * CloudServer that AccountJobs.startCloud returns. A user is added on the server, logged in, taken
 * to the account page and logged out. The user then logs back in by hand, failing once with a
 * wrong password. The server's token list is the evidence throughout: one token before log out,
 * none after it, and one again after the second login. The class holds a single static server
 * between its start and stop hooks.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * Log out from the account page (Mine tab, Settings, Account): the server ends the token and the app shows the login
 * screen, with no failure notice; logging in there again (a wrong password refused first) names the user in the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.logouttestsandbox")
public class LogOutTest {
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
    public void logOutEndsTheTokenAndShowsLoginThenLogsInAgain() {
        AccountArea.addUser(server, "eve@example.com", "secret1", "Eve", "Hart");
        Host host = AccountJobs.logIn("eve@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_account");
        assertEquals("com.altavan.sportdv.ui.profile.AccountActivity", host.top().getClass().getName());
        assertEquals("eve@example.com", AccountJobs.shown(host, "tv_email_content"));
        // Exactly one token, from the login above, so the empty list after log out shows that this
        // session was the one ended.
        assertEquals(1, AccountArea.tokens(server).size());

        host.tap("btn_logout");
        // Gives the log-out request 1500 ms to reach the server before its token list is read.
        host.settle(1500);
        assertTrue(AccountArea.tokens(server).isEmpty());
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        // A null subtitle means the login screen shows no failure notice.
        assertNull(AccountJobs.shown(host, "subtitle"));

        host.tap("check_agreement");
        host.tap("Continue with e-mail");
        host.tap("Log in");
        host.type("et_email", "eve@example.com");
        host.type("et_password", "wrong11");
        host.tap("btn_login");
        host.settle(1000);
        // The wrong password is refused with this subtitle text; btn_text is tapped before the
        // right password is typed.
        assertEquals("Wrong e-mail or password.", AccountJobs.shown(host, "subtitle"));
        host.tap("btn_text");
        host.type("et_password", "secret1");
        host.tap("btn_login");
        host.settle(3000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        // One token again: the second login opened a new session on the server.
        assertEquals(1, AccountArea.tokens(server).size());
        host.tap("fl_prefile");
        host.settle(800);
        // The Mine tab's user_name carries the first name given to addUser.
        assertEquals("Eve", AccountJobs.shown(host, "user_name"));
    }
}
