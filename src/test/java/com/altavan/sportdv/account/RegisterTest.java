/*
 * Registers a new account from the first-open page. The e-mail and password are typed and btn_join
 * is tapped. On the name page that follows, first and last names are typed and submitted. The test
 * then checks that the main screen opens, that the server stored the first name, and that the Mine
 * tab shows it.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Registration from the program's start against the cloud stand-in: register with e-mail and name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.registersandbox")
public class RegisterTest {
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
    public void registerWithEmailAndNameOpensTheMainScreenLoggedIn() {
        Host host = AccountJobs.firstOpen();
        // Before anything is typed, btn_join is disabled.
        assertFalse("join waits for both fields", host.find("btn_join").isEnabled());
        host.type("et_email", "ann@example.com");
        host.type("et_password", "secret1");
        host.tap("btn_join");
        host.settle(1000);
        // The e-mail is free (201), so the name page comes next.
        assertNotNull(host.find("et_first_name"));
        // The names end in 2 so they cannot be mistaken for any default or earlier value on the
        // screen.
        host.type("et_first_name", "Ann2");
        host.type("et_last_name", "Lee2");
        host.tap("btn_login");
        host.settle(1500);

        // Reaching MainActivity after the name page means the registration also logged the user
        // in.
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        JsonObject user = AccountArea.users(server).get("ann@example.com");
        // The server holds the user under the typed e-mail with the first name from the name page.
        assertEquals("Ann2", user.get("firstName").getAsString());
        host.tap("fl_prefile");
        host.settle(1000);
        assertEquals("Ann2", AccountJobs.shown(host, "user_name"));
    }
}
