package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * About from Settings: the user agreement page, and the update check against the server's version list (only
 * an equal version: the app is the newest; a newer one opens the update dialog with its version).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.abouttestsandbox")
public class AboutTest {
    /**
     * Started once before and stopped once after all tests, so users and versions added by one
     * test remain for the others.
     */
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
    public void aboutChecksForUpdatesAndOpensTheAgreement() {
        AccountArea.addUser(server, "ida@example.com", "secret1", "Ida", "Oak");
        Host host = AccountJobs.logIn("ida@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_about");
        assertEquals("com.altavan.sportdv.ui.profile.AboutActivity", host.top().getClass().getName());
        assertEquals("1.0", AccountJobs.shown(host, "tv_version_name"));
        host.tap("tv_user_agreement");
        assertEquals("com.altavan.sportdv.ui.privacy.PrivacyDescActivity", host.top().getClass().getName());
        // Back returns to About; the settle lets it resume before the version check is tapped.
        host.back();
        host.settle(500);
        // Each check reads the server's list at tap time, so this entry decides the first result
        // and the next one decides the second.
        cloud.FirmwareArea.addAppVersion(server, "0", "0.0.0", "1", "First release");
        host.tap("tv_check_version");
        host.settle(1000);
        assertEquals("You have the newest version.", ShadowToast.getTextOfLatestToast());

        cloud.FirmwareArea.addAppVersion(server, "999999", "99.0.0", "1", "Faster uploads");
        host.tap("tv_check_version");
        host.settle(1000);
        // The dialog title is "New version V" followed by the added entry's version name, 99.0.0.
        assertEquals("New version V99.0.0", AccountJobs.shown(host, "tv_new_version_title"));
    }
}
