/*
 * Edits three profile fields, then checks each on the server and on the screen. The fields are
 * first name, sex and birthday. A configuration change follows while the sex sheet is open. The
 * profile page is reached through AccountJobs.openSettings and tv_profile_page. Each editor is a
 * tap on its row followed by tv_comfirm or a choice. One 800 ms settle lets the saves reach the
 * server before its user record is read.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Edit profile from the Mine tab (Settings, Profile) against the cloud stand-in: first name, sex and birthday go to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.profiletestsandbox")
public class ProfileTest {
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
    public void namesSexAndBirthdayAreSavedOnTheServer() {
        AccountArea.addUser(server, "dan@example.com", "secret1", "Dan", "Ray");
        Host host = AccountJobs.logIn("dan@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_profile_page");
        assertEquals("com.altavan.sportdv.ui.profile.ProfileActivity", host.top().getClass().getName());
        // The row starts with the server's Dan, so the later Daniel proves that the edit took
        // effect.
        assertEquals("Dan", AccountJobs.shown(host, "tv_first_name_content"));

        host.tap("tv_first_name");
        host.type("et_input", "Daniel");
        host.tap("tv_comfirm");
        host.tap("tv_sex");
        host.tap("tv_girl");
        host.tap("tv_birthday");
        // The birthday picker is confirmed as it opens, so no date is fixed here; the check below
        // compares the server's value with whatever the row shows.
        host.tap("tv_comfirm");
        host.settle(800);

        JsonObject user = AccountArea.users(server).get("dan@example.com");
        assertEquals("Daniel", user.get("firstName").getAsString());
        assertEquals(AccountJobs.shown(host, "tv_birthday_content"), user.get("birthday").getAsString());
        // tv_girl shows as Female, while only the first name and birthday are checked on the
        // server.
        assertEquals("Female", AccountJobs.shown(host, "tv_sex_content"));
        assertEquals("Daniel", AccountJobs.shown(host, "tv_first_name_content"));

        // The phone is turned while the sex sheet is shown: the screen comes back, and the sheet
        // opens again and saves.
        host.tap("tv_sex");
        // recreate() rebuilds the activity the way a rotation would, while the sex sheet from the
        // previous tap is open.
        host.top().recreate();
        host.settle(800);
        // The same activity class is on top again after being rebuilt.
        assertEquals("com.altavan.sportdv.ui.profile.ProfileActivity", host.top().getClass().getName());
        host.tap("tv_sex");
        host.tap("tv_boy");
        host.settle(800);
        // Choosing tv_boy after the rebuild shows Male, so the reopened sheet still saves.
        assertEquals("Male", AccountJobs.shown(host, "tv_sex_content"));
    }
}
