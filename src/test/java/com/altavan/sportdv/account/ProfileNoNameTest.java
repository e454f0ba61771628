/*
 * Covers an account the server holds with no first name. The user is added with a null firstName,
 * then the profile's first-name editor is opened and a name is typed and confirmed. The test
 * checks the name twice: in the server's stored user and in the profile row.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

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
 * Edit profile for an account the server holds without a first name: the first name's input opens empty and the
 * typed name goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.profilenonametestsandbox")
public class ProfileNoNameTest {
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
    public void aFirstNameIsGivenWhereThereWasNone() {
        // The null first name is the case under test; the last name is set as usual.
        AccountArea.addUser(server, "nia@example.com", "secret1", null, "Ray");
        Host host = AccountJobs.logIn("nia@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_profile_page");

        host.tap("tv_first_name");
        host.type("et_input", "Nia");
        host.tap("tv_comfirm");
        host.settle(800);

        // Checked on both sides: the server must have saved firstName, and the row must show it
        // without reopening the page.
        assertEquals("Nia", AccountArea.users(server).get("nia@example.com").get("firstName").getAsString());
        assertEquals("Nia", AccountJobs.shown(host, "tv_first_name_content"));
    }
}
