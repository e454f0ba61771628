/*
 * Sets a location twice from the profile against a class-wide cloud server and checks the server
 * and the screen after each save. Each time the app returns to ProfileActivity once the save
 * completes. The server joins the names with dots and the codes the same way, country first, with
 * each lower code extending the one above. For example DE, DE-BY and DE-BY-MUC become
 * "DE.DE-BY.DE-BY-MUC".
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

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
 * Location from the profile (Mine, Settings, Profile, Location): a country, then a region without cities is saved at
 * once; again, a country, a region and its city; the server stores the names and codes, and the profile that opens
 * after shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.locationtestsandbox")
public class LocationTest {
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
    public void aCountryAndCityAreSavedAndShown() {
        AccountArea.addUser(server, "ivy@example.com", "secret1", "Ivy", "Lane");
        Host host = AccountJobs.logIn("ivy@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_profile_page");
        host.tap("tv_location");
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.profile.LocationCountryActivity", host.top().getClass().getName());
        host.tap("Germany");
        host.settle(800);
        // Picking Germany opens LocationCityActivity with its regions.
        assertEquals("com.altavan.sportdv.ui.profile.LocationCityActivity", host.top().getClass().getName());
        host.tap("Berlin");
        host.settle(1000);
        // Berlin has no cities, so tapping it saves at once with a code made of the country and
        // region codes: "DE" and "DE-BE" give "DE.DE-BE".
        assertEquals("DE.DE-BE", AccountArea.users(server).get("ivy@example.com").get("locationCode").getAsString());
        assertEquals("com.altavan.sportdv.ui.profile.ProfileActivity", host.top().getClass().getName());
        // The profile shows the saved names joined the same way, "Germany" and "Berlin" as
        // "Germany.Berlin".
        assertEquals("Germany.Berlin", AccountJobs.shown(host, "tv_location_content"));

        host.tap("tv_location");
        host.settle(1000);
        host.tap("Germany");
        host.settle(800);
        // Bavaria has cities, so it does not save on its own, and the pick is completed by Munich
        // on the list that follows.
        host.tap("Bavaria");
        host.tap("Munich");
        host.settle(1000);

        // The second save replaces the first one, so both the names and the codes now run three
        // levels deep.
        JsonObject user = AccountArea.users(server).get("ivy@example.com");
        assertEquals("Germany.Bavaria.Munich", user.get("location").getAsString());
        assertEquals("DE.DE-BY.DE-BY-MUC", user.get("locationCode").getAsString());
        assertEquals("com.altavan.sportdv.ui.profile.ProfileActivity", host.top().getClass().getName());
        assertEquals("Germany.Bavaria.Munich", AccountJobs.shown(host, "tv_location_content"));
    }
}
