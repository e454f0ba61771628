/*
 * Taps row 1 of the login cover's platform list twice, once before and once after ticking the
 * agreement box. The first tap must show the Privacy_and_Agreement_tip string, read by name from
 * the app's resources. The second must show the cancellation toast and leave LoginHostActivity on
 * top. A cloud server is started and stopped for the class, though no user is seeded.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import start.Host;

/**
 * Login cover, refusals: a platform row before the agreement is accepted asks for it; Facebook sign-in on a phone
 * without the Facebook app is cancelled and the cover stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.facebooksignintestsandbox")
public class FacebookSignInTest {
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
    public void facebookWithoutItsAppIsCancelled() {
        Host host = AccountJobs.loginCover();
        Phone.tapRow(host, "third_image_list", 1);
        assertEquals(host.application().getString(host.application().getResources().getIdentifier(
                "Privacy_and_Agreement_tip", "string", host.application().getPackageName())), ShadowToast.getTextOfLatestToast());

        host.tap("check_agreement");
        Phone.tapRow(host, "third_image_list", 1);
        host.settle(800);
        // The settle lets the sign-in attempt end before its toast is read.
        assertEquals("Authorisation was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
    }
}
