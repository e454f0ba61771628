/*
 * Signs in through the first row of the login cover's third-party list. A Google account is first
 * put in the device's AccountManager through its Robolectric shadow. The flow then asks for an
 * e-mail and password to bind, which the server does not know yet. Success means the main screen
 * opens, a user is stored under the bound e-mail and the server holds one token.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Google sign-in from the login cover (the device's Google account through the sign-in stand-in): an account the
 * server does not know yet binds an e-mail (a new account) and is logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.thirdplatformtestsandbox")
public class ThirdPlatformTest {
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
    public void googleSignInBindsAnEmailThenLogsIn() {
        // Added before the cover opens, so the sign-in flow finds a com.google device account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("gus@gmail.com", "com.google"));
        Host host = AccountJobs.loginCover();
        RecyclerView rows = (RecyclerView) host.find("third_image_list");
        // The cover lists three third-party rows; this test uses row 0.
        assertEquals(3, rows.getAdapter().getItemCount());

        // The agreement is checked first, before the row tap.
        host.tap("check_agreement");
        Phone.tapRow(host, "third_image_list", 0);
        host.settle(1500);
        // third_platform_text marks the page that asks for an e-mail to bind.
        assertNotNull(host.find("third_platform_text"));
        host.type("et_email", "gus@example.com");
        host.type("et_password", "secret1");
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        // The new user is stored under the bound e-mail, not under the device account's address.
        JsonObject user = AccountArea.users(server).get("gus@example.com");
        assertNotNull(user);
        // One token: a single session was opened for the new account.
        assertEquals(1, AccountArea.tokens(server).size());
    }
}
