/*
 * Logs a seeded user in against a local cloud server shared by the class and plants a file in the
 * app's cache folder. It then uses the common settings screen twice: once to clear the cache
 * through its confirmation dialog, and once to change auto-play on its own sub-screen and come
 * back. Both checks read the settings page's text views before and after the change.
 */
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
 * Common settings from Settings: clearing the cache (after the confirmation) empties the app's cache folder, and the
 * auto-play choice made on its own screen is what the settings page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.commonsettingstestsandbox")
public class CommonSettingsTest {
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
    public void clearCacheAndAutoPlayChoice() throws Exception {
        AccountArea.addUser(server, "hal@example.com", "secret1", "Hal", "Nye");
        Host host = AccountJobs.logIn("hal@example.com", "secret1");
        // Writes 300 KiB of zeros as junk.bin under getCacheDir, so there is a non-empty file
        // whose removal can be checked.
        java.io.File junk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[300 * 1024]);
        AccountJobs.openSettings(host);
        host.tap("tv_common_setting");
        assertEquals("com.altavan.sportdv.ui.profile.CommonSettingActivity", host.top().getClass().getName());
        // The size text is kept before clearing; the later check only needs it to differ, not to
        // equal any figure.
        String before = AccountJobs.shown(host, "tv_clear_cache_size");
        host.tap("tv_clear_cache");
        // "OK" is tapped by its text on the confirmation dialog, and the clearing is checked only
        // after it.
        host.tap("OK");
        host.settle(500);
        assertFalse(junk.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(before.equals(AccountJobs.shown(host, "tv_clear_cache_size")));

        // "Wi-Fi only" is the label shown before any choice has been made.
        assertEquals("Wi-Fi only", AccountJobs.shown(host, "tv_auto_play_video_setting_conten"));
        host.tap("tv_auto_play_video_setting");
        assertEquals("com.altavan.sportdv.ui.profile.AutoPlayVideoSettingActivity", host.top().getClass().getName());
        // Row 0 of the choice list is picked, and the page then shows "Never", so row 0 is the
        // Never option.
        Phone.tapRow(host, "recyclerView", 0);
        host.back();
        host.settle(500);
        assertEquals("Never", AccountJobs.shown(host, "tv_auto_play_video_setting_conten"));
    }
}
