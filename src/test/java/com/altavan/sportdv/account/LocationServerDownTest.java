/*
 * Creates its own cloud server inside the test, not once per class, and stops it midway. The user
 * logs in and opens the country list and Germany's regions while the server is up; only the final
 * pick, Berlin, is made after the stop. The test then expects the country list on top, the
 * conect_fail string as the latest toast, and an empty location on the profile once it goes back.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * A location picked while the cloud cannot be reached: the country list stays and shows the code's connection-failure
 * message as a toast; the profile keeps no location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.locationserverdownsandbox")
public class LocationServerDownTest {

    @Test
    public void theCountryListStaysWithTheConnectionFailure() throws Exception {
        CloudServer server = AccountJobs.startCloud();
        AccountArea.addUser(server, "ole@example.com", "secret1", "Ole", "Berg");
        Host host = AccountJobs.logIn("ole@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_profile_page");
        host.tap("tv_location");
        host.settle(1000);
        host.tap("Germany");
        host.settle(800);
        // Stopped only after Germany's regions are listed, so the request made for Berlin is the
        // one that meets the stopped server.
        server.stop();
        host.tap("Berlin");
        host.settle(2000);

        // After the failure the country list is on top, not the region list.
        assertEquals("com.altavan.sportdv.ui.profile.LocationCountryActivity", host.top().getClass().getName());
        assertEquals(host.application().getString(
                host.application().getResources().getIdentifier("conect_fail", "string", host.application().getPackageName())),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        host.back();
        assertEquals("com.altavan.sportdv.ui.profile.ProfileActivity", host.top().getClass().getName());
        // An empty location text shows that nothing was saved.
        assertEquals("", AccountJobs.shown(host, "tv_location_content"));
    }
}
