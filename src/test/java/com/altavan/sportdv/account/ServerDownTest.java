/*
 * Checks e-mail login against an address where nothing listens. The server is started and at once
 * stopped inside the test, so the app gets a real address that refuses connections. After the
 * login tap the test expects to stay on LoginHostActivity with the app's conect_fail message.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.CloudServer;
import start.Host;

/**
 * E-mail login while the cloud server is down (nothing listens at its address): the login page stays with the
 * code's connection-failure message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.serverdowntestsandbox")
public class ServerDownTest {

    /**
     * No class-level server here: it must be down for the whole test, so it is started and stopped
     * locally.
     */
    @Test
    public void loginWithTheServerDownShowsTheConnectionFailure() throws Exception {
        // Starting then stopping the server gives a configured address that nothing answers.
        CloudServer server = AccountJobs.startCloud();
        server.stop();
        Host host = AccountJobs.firstOpen();
        host.tap("Log in");
        host.type("et_email", "ned@example.com");
        host.type("et_password", "secret1");
        host.tap("btn_login");
        host.settle(2000);
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
        // The expected text is the conect_fail string resource looked up by name, so the test
        // follows that resource rather than a literal.
        assertEquals(host.application().getString(
                host.application().getResources().getIdentifier("conect_fail", "string", host.application().getPackageName())),
                AccountJobs.shown(host, "subtitle"));
    }
}
