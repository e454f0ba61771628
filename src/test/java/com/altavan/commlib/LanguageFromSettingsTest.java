package com.altavan.commlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.utils.ChangeLanguageHelper;
import com.altavan.commlib.utils.LanguageUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * The app has no language item of its own in its settings (nothing writes the stored choice,
 * veLanguageConfig/custom_language_pref_key, so it follows the phone): a change of the phone's
 * language in the phone's settings takes effect in the screens opened after it. The Mine tab's menu
 * drops its Warranty row under Chinese of China, Taiwan, Hong Kong or Macao (the Mine tab is a logged-in user's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.commlib.languagesandbox")
public class LanguageFromSettingsTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("cloud.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    private static int mineRows(Host host) {
        host.tap("fl_prefile");
        host.settle(800);
        return ((RecyclerView) host.find("mine_list")).getAdapter().getItemCount();
    }

    @Test
    public void phoneLanguageChangeTakesEffect() {
        AccountArea.addUser(server, "lea@example.com", "secret1", "Lea", "Moor");
        Host host = FromStart.logIn("lea@example.com", "secret1");
        assertEquals(0, ChangeLanguageHelper.getLanguageSetting(host.application()));
        assertEquals("en", LanguageUtils.getLanguage(host.top()));
        assertEquals(4, mineRows(host));
        assertNotNull(host.find("Free 2-year extra protection"));

        // The phone's language is set to Chinese (China) in the phone's settings: Android recreates
        // the shown screen in the new configuration.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        host.top().recreate();
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertEquals("zh", LanguageUtils.getLanguage(host.top()));
        assertEquals("zh|CN", ChangeLanguageHelper.getCurrentLocaleTag(host.top()));
        assertEquals(3, mineRows(host));
        assertNull(host.find("Free 2-year extra protection"));
    }
}
