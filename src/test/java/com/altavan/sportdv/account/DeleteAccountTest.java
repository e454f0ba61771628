/*
 * Seeds one user on a class-wide local cloud server, logs in, and opens DeleteAccountActivity
 * through Settings and Account. The form is submitted three times in a fixed order: empty, with a
 * wrong password, then with the right one. After each submission the test checks the latest toast
 * or the server's user and token tables.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Delete account from Settings, Account: an empty password is refused on the phone, a wrong one by the server, the
 * right one deletes the user on the server and logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.deleteaccounttestsandbox")
public class DeleteAccountTest {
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
    public void deleteAccountNeedsTheRightPassword() {
        AccountArea.addUser(server, "gil@example.com", "secret1", "Gil", "Moss");
        Host host = AccountJobs.logIn("gil@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_account");
        host.tap("tv_delete_account");
        assertEquals("com.altavan.sportdv.ui.profile.DeleteAccountActivity", host.top().getClass().getName());

        // Nothing has been typed yet, so this tap is refused on the phone, and the toast is read
        // with no settle in between.
        host.tap("btn_ok");
        assertEquals("Enter your e-mail and password.", ShadowToast.getTextOfLatestToast());
        host.type("et_password", "wrong1");
        host.tap("btn_ok");
        // The settle lets the server's refusal arrive before the toast is read.
        host.settle(1000);
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the user on the server.
        assertNotNull(AccountArea.users(server).get("gil@example.com"));

        host.type("et_password", "secret1");
        host.tap("btn_ok");
        host.settle(1500);
        assertNull(AccountArea.users(server).get("gil@example.com"));
        // No token at all may remain on the server, which is how the logout is checked.
        assertTrue(AccountArea.tokens(server).isEmpty());
    }
}
