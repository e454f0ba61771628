/*
 * Runs the account page flow against a local cloud server that is started once for the class and
 * stopped after it. The server is seeded with a user and a Google binding, and the emulated phone
 * gets a Google account with the same address. The test signs in from the login cover, then opens
 * Settings and Account and reads both platform switches from the list. It then toggles the
 * Facebook switch by hand and reads that switch again once the sign-in has been refused.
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
 * Account page: a user whose Google account is bound signs in with Google straight away; the page lists Facebook and
 * Google with Google bound; binding Facebook fails with the sign-in stand-in (no Facebook sign-in) and its switch
 * goes back off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.accountpagetestsandbox")
public class AccountPageTest {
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
    public void boundGoogleSignsInAndTheAccountPageShowsTheBindings() {
        AccountArea.addUser(server, "jo@example.com", "secret1", "Jo", "Park");
        // The bound id is UUID.nameUUIDFromBytes over the Google address's UTF-8 bytes, a
        // name-based UUID, so every run binds the same id, filed under the Google oauth type from
        // PlatFormItem.
        AccountArea.bindPlatform(server, "jo@example.com",
                java.util.UUID.nameUUIDFromBytes("jo@gmail.com".getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString(),
                com.altavan.thirdplatform.bean.PlatFormItem.GOOGLE.getUserOauthType());
        // The shadow AccountManager is given a com.google account with the same address as the
        // binding, so the phone has a Google account to sign in with.
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("jo@gmail.com", "com.google"));
        Host host = AccountJobs.loginCover();
        // The agreement box is ticked first; FacebookSignInTest shows that a platform row tapped
        // before this only raises the agreement toast.
        host.tap("check_agreement");
        // On the cover, row 0 is the Google sign-in, proved by reaching MainActivity;
        // FacebookSignInTest uses row 1 for Facebook, while the account page below lists Facebook
        // at 0 and Google at 1.
        Phone.tapRow(host, "third_image_list", 0);
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        AccountJobs.openSettings(host);
        host.tap("tv_account");
        host.settle(800);
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) host.find("rv_third_platfrom");
        // Exactly two platforms must be listed, since the lookups below take position 0 as
        // Facebook and position 1 as Google.
        assertEquals(2, rows.getAdapter().getItemCount());
        // item_switch is resolved by name through getIdentifier instead of an R constant, and
        // searched inside each row's item view.
        android.widget.CompoundButton facebook = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(
                host.application().getResources().getIdentifier("item_switch", "id", host.application().getPackageName()));
        android.widget.CompoundButton google = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(
                host.application().getResources().getIdentifier("item_switch", "id", host.application().getPackageName()));
        assertFalse(facebook.isChecked());
        assertTrue(google.isChecked());

        // setChecked is wrapped in setPressed(true) and setPressed(false), so the view is pressed
        // at the moment its checked state changes, as during a real tap.
        facebook.setPressed(true);
        facebook.setChecked(true);
        facebook.setPressed(false);
        host.settle(1000);
        assertEquals("Sign-in with this platform failed.", ShadowToast.getTextOfLatestToast());
        // The view holder at position 0 is fetched afresh instead of reusing the earlier
        // reference, so the final check reads the switch the list shows now.
        facebook = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(
                host.application().getResources().getIdentifier("item_switch", "id", host.application().getPackageName()));
        assertFalse(facebook.isChecked());
    }
}
