/*
 * Tries to register with an e-mail the server already holds. The app must offer to log in with it,
 * and accepting the offer must open the login page with that e-mail already in its field.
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
 * Registration with an e-mail that has an account: the app offers to log in with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.takenemailsandbox")
public class TakenEmailTest {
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
    public void aTakenEmailOffersToLogInWithIt() {
        AccountArea.addUser(server, "bob@example.com", "secret1", "Bob", "Stone");
        Host host = AccountJobs.firstOpen();
        host.type("et_email", "bob@example.com");
        // This password differs from the stored one, yet the offer appears, so it turns on the
        // e-mail alone.
        host.type("et_password", "other12");
        host.tap("btn_join");
        host.settle(1000);
        assertTrue(host.screen().contains("This e-mail already has an account. Log in with it?"));
        host.tap("btn_text");
        host.settle(800);
        // The login page, with the e-mail filled in.
        assertNotNull(host.find("tv_forgot_pwd"));
        // host.screen() lists fields as "field key: text", so this line shows that the e-mail was
        // carried over to et_email.
        assertTrue(host.screen().contains("field et_email: bob@example.com"));
    }
}
