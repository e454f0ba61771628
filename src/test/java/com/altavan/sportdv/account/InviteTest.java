/*
 * Logs a seeded user in and starts InviteActivity directly by class name. The commit button must
 * begin disabled and become enabled once the code field has text. Tapping it brings up a
 * confirmation sheet, whose button of the same id name is found in each showing DialogFragment's
 * dialog and clicked. The server must then hold the code in the user's invitCode field, and
 * group_success must be visible.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Invite code (started from the manifest: nothing in the build opens it), logged in: the commit button waits for a
 * code; the confirmed code is stored with the user on the server and the success view shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.invitetestsandbox")
public class InviteTest {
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
    public void anInviteCodeIsSentToTheServer() {
        AccountArea.addUser(server, "max@example.com", "secret1", "Max", "Sand");
        Host host = AccountJobs.logIn("max@example.com", "secret1");
        host.startActivity("com.altavan.sportdv.ui.profile.InviteActivity");
        // With the input still empty the commit button is disabled.
        assertFalse(host.find("btn_commit").isEnabled());
        host.type("et_input", "AK2024");
        assertTrue(host.find("btn_commit").isEnabled());
        host.tap("btn_commit");
        host.settle(500);
        // the confirmation sheet has its own commit button
        int commitId = host.application().getResources().getIdentifier("btn_commit", "id", host.application().getPackageName());
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // Only DialogFragments whose dialog exists are used; other fragments in the list are
            // skipped, and every such dialog found gets its commit clicked.
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(commitId).performClick();
            }
        }
        host.settle(1000);
        // The server keeps the code under the user's invitCode field, exactly as typed.
        assertEquals("AK2024", AccountArea.users(server).get("max@example.com").get("invitCode").getAsString());
        assertEquals(View.VISIBLE, host.find("group_success").getVisibility());
    }
}
