/*
 * Runs e-mail login from a fresh start against a local cloud server seeded with one user. A wrong
 * password brings up an error dialog, which is dismissed before the same form is used again.
 * Forgot-password is tried first with an unknown address, which only offers to register it. It is
 * then tried with the known address, which the server records in its resetMails list. The final
 * login with the right password must land on MainActivity.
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
 * E-mail login from the program's start: a wrong password is refused with the app's message, forgot password, then login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.emailloginsandbox")
public class EmailLoginTest {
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
    public void wrongPasswordIsRefusedThenForgotPasswordSendsTheMailAndLoginWorks() {
        AccountArea.addUser(server, "cid@example.com", "secret1", "Cid", "Moss");
        Host host = AccountJobs.firstOpen();
        // "Log in" is found by its visible text on the first screen.
        host.tap("Log in");
        host.type("et_email", "cid@example.com");
        host.type("et_password", "wrong11");
        host.tap("btn_login");
        host.settle(1000);
        // The server's 511 is shown with the app's own message (RequestErrorData).
        assertEquals("Wrong e-mail or password.", AccountJobs.shown(host, "subtitle"));
        // btn_text dismisses the error dialog so the form can be used again.
        host.tap("btn_text");

        host.type("et_email", "nobody@example.com");
        host.tap("tv_forgot_pwd");
        host.settle(800);
        // For an address with no account, the dialog offers registration instead of sending a
        // mail; close dismisses it.
        assertEquals("This e-mail has no account yet. Register it now?", AccountJobs.shown(host, "subtitle"));
        host.tap("close");

        host.type("et_email", "cid@example.com");
        host.tap("tv_forgot_pwd");
        host.settle(800);
        // The confirmation message must name the address the mail went to.
        assertTrue(AccountJobs.shown(host, "tv_message").contains("cid@example.com"));
        // server.store holds resetMails as an untyped value, so it is cast to a list unchecked and
        // the warning is suppressed.
        @SuppressWarnings("unchecked")
        List<Object> mails = (List<Object>) server.store.get("resetMails");
        assertTrue(mails.contains("cid@example.com"));
        host.tap("btn_confirm");

        host.type("et_password", "secret1");
        host.tap("btn_login");
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }
}
