package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.upload.UploadService;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * The community's jobs from the main screen's Find tab, against the cloud stand-in, as a signed-in
 * user (the token and user id the login stores). Bo's post is the feed's older one, so it is the
 * last row: the host finds views from the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.sandbox")
public class CommunityJobsTest {
    private CloudServer cloud;
    private JsonObject ann;
    private JsonObject bo;
    private JsonObject boPost;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        ann = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        bo = AccountArea.addUser(cloud, "bo@example.com", "pw2", "Bo", "Kim");
        boPost = CommunityArea.addWork(cloud, bo, "Sunrise ride on the coast", 1, null, null);
        CommunityArea.addWork(cloud, ann, "My first clip", 1, null, null);
        host = new Host();
        // what the login stores (LoginUtils.saveLoginUser) and what the installed app's start keeps
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", id(ann));
        AppConfigKeeper.instance.putString("APP_FLAVOR", "amazon");
        // Android binds the upload service the Find tab asks for: its own binder
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class),
                Robolectric.buildService(UploadService.class).create().get().onBind(new Intent()));
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void feedLikeFollowAndReport() {
        assertNotNull(host.find("Sunrise ride on the coast"));
        assertNotNull(host.find("My first clip"));

        host.tap("like_layout");
        host.settle(1000);
        assertTrue(CommunityArea.workLikes(cloud).contains(id(ann) + "/" + boPost.get("id").getAsString()));
        assertEquals("1", text("tv_like_count"));

        host.tap("tv_follow");
        host.settle(1000);
        assertTrue(CommunityArea.follows(cloud).contains(id(ann) + "/" + id(bo)));
        assertEquals("Following", text("tv_follow"));

        host.tap("iv_menu");
        host.tap("Report");
        assertEquals("com.altavan.community.ui.personal.ReportActivity", host.top().getClass().getName());
        host.tap("btn_commit");
        assertEquals("Choose a reason first", ShadowToast.getTextOfLatestToast().toString());
        host.tap("Spam or advertising");
        host.tap("btn_commit");
        host.settle(1000);
        assertEquals(1, CommunityArea.reports(cloud).size());
        assertEquals(boPost.get("id").getAsString(), CommunityArea.reports(cloud).get(0).get("toId").getAsString());
    }

    @Test
    public void detailsTakesAComment() {
        host.tap("Sunrise ride on the coast");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
        System.out.println("DETAILS " + host.screen());
        host.tap("tv_comment_input");
        host.type("et_comment_input", "Nice view");
        host.tap("iv_send_comment");
        host.settle(1500);
        System.out.println("DETAILS2 " + host.screen());
        assertEquals(1, CommunityArea.comments(cloud).size());
        assertNotNull(host.find("Nice view"));
    }

    @Test
    public void noticesFriendsAndComposerOpen() {
        host.tap("iv_notify");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.notice.NoticeHomeActivity", host.top().getClass().getName());
        System.out.println("NOTICE " + host.screen());
        host.back();
        host.tap("iv_add_friend");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.friend.FriendHomeActivity", host.top().getClass().getName());
        System.out.println("FRIEND " + host.screen());
        host.back();
        // the post composer opens once the account configuration (its upload key) is stored
        AppConfigKeeper.instance.putString("AWS_KEY", "stand-in");
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        System.out.println("CREATE " + host.screen());
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
    }
}
