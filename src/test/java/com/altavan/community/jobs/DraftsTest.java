package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.utils.DynamicDraftUtil;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;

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
 * Drafts, for a signed-in user (the token and user id the login stores): leaving the composer with
 * text saves a draft, the Mine tab's Drafts row lists it, it reopens in the composer, and it is
 * deleted in the list's select mode. The composer's first back, while the newcomer task (the mall's
 * novice task, status 0 from the cloud stand-in) is open, asks once whether to leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.draftsandbox")
public class DraftsTest {
    private CloudServer cloud;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        JsonObject fay = AccountArea.addUser(cloud, "fay@example.com", "secret6", "Fay", "Wu");
        host = new Host();
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, fay));
        AppConfigKeeper.instance.putString("user_id", fay.get("userId").getAsString());
        // as on a fresh install (the keeper outlives a test in this sandbox): the composer's quit
        // dialog has not been shown yet
        AppConfigKeeper.instance.putBoolean("USER_FIRST_QUIT_CREATE_DYNAMIC", true);
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The phone's back key: Android calls the screen's onBackPressed, which the composer overrides. */
    private void pressBack() {
        host.top().onBackPressed();
        host.settle(500);
    }

    @Test
    public void composerTextIsKeptAsADraftThatReopensAndIsDeleted() {
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        host.type("input_content", "Draft ride");
        pressBack();
        // the first back offers the newcomer task's reward (once); keep editing, then back again
        host.tap("Keep editing");
        pressBack();
        host.tap("Save");
        host.settle(800);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertEquals(1, DynamicDraftUtil.INSTANCE.getDrafts().size());

        host.tap("fl_prefile");
        host.settle(1000);
        host.tap("Drafts");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.draft.DynamicDraftActivity", host.top().getClass().getName());
        host.tap("Draft ride");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        assertEquals("Draft ride", ((TextView) host.find("input_content")).getText().toString());
        pressBack();
        host.tap("Discard");
        host.settle(800);
        assertEquals("com.altavan.community.ui.draft.DynamicDraftActivity", host.top().getClass().getName());

        host.tap("send_btn");
        host.tap("tvCheck");
        host.tap("btn_delete");
        host.settle(1000);
        assertTrue(DynamicDraftUtil.INSTANCE.getDrafts().isEmpty());
        assertNull(host.find("Draft ride"));
        assertNotNull(host.find("Nothing here yet"));
    }

    @Test
    public void backInSelectModeLeavesSelectModeOnly() {
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        host.type("input_content", "Draft ride");
        pressBack();
        host.tap("Keep editing");
        pressBack();
        host.tap("Save");
        host.settle(800);
        host.tap("fl_prefile");
        host.settle(1000);
        host.tap("Drafts");
        host.settle(1500);

        host.tap("send_btn");
        assertNotNull(host.find("btn_delete"));
        // the first back only leaves select mode: the delete bar goes and the button reads Manage again
        host.tap("btn_back");
        host.settle(500);
        assertEquals("com.altavan.community.ui.draft.DynamicDraftActivity", host.top().getClass().getName());
        assertNull(host.find("btn_delete"));
        assertNotNull(host.find("Manage"));
        host.tap("btn_back");
        host.settle(500);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    @Test
    public void quitDialogShowsOnceWhileTheNewcomerTaskIsOpen() {
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        pressBack();
        TextView title = (TextView) host.find("title");
        assertEquals("Publish your first post to finish the newcomer task and earn 100 coins", title.getText().toString());
        host.tap("Leave");
        host.settle(800);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        // shown once: the next empty post is left at once
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        pressBack();
        assertNull(host.find("Leave"));
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }
}
