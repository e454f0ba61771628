package com.altavan.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.altavan.commlib.FromStart;
import com.altavan.commlib.utils.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Signing in with Facebook from the program's start: a visitor's post button (Find tab) opens the
 * login cover; with the agreement ticked, "more ways" lists the platforms, and Facebook (its app is
 * installed) goes through the sign-in stand-in (the phone's Facebook account) to the app's own
 * platform login call. The cloud does not know the Facebook account yet, so the app asks for the
 * e-mail account to bind it to; after that the user is signed in and back on the main screen.
 * (Google from the cover: the account part's ThirdPlatformTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.thirdplatform.facebooksigninsandbox")
public class FacebookSignInFromStartTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        FromStart.online();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void facebookAccountIsBoundAndSignsIn() {
        AccountArea.addUser(cloud, "rider@example.com", "secret1", "Rita", "Ride");
        Host host = FromStart.firstOpen();
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(host.application().getPackageManager()).installPackage(facebookApp);
        shadowOf(AccountManager.get(host.application())).addAccount(new Account("rider@example.com", "com.facebook.auth.login"));
        host.tap("btn_back");
        host.settle(1000);
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.settle(2000);
        host.tap("iv_create_dynamic_post");
        assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());

        ((CheckBox) host.find("check_agreement")).setChecked(true);
        host.tap("more_third");
        assertNotNull(host.screen(), host.find("Continue with Facebook"));
        host.tap("Continue with Facebook");
        host.settle(2500);
        // not bound yet: the app asks for the account to bind the Google sign-in to
        assertNotNull(host.screen(), host.find("third_platform_text"));
        host.type("et_email", "rider@example.com");
        host.type("et_password", "secret1");
        host.tap("btn_login");
        host.settle(2000);

        assertEquals(host.screen(), "com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertEquals(1, AccountArea.tokens(cloud).size());
        assertEquals(AccountArea.users(cloud).get("rider@example.com").get("userId").getAsString(), AccountUtil.INSTANCE.getUserId());
    }
}
