package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.upload.UploadService;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * The community's jobs from the main screen's Find tab, against the cloud stand-in (and the translate
 * stand-in the upload's language detection asks), as a signed-in user (the token and user id the login
 * stores): the feed's like, follow and report; a comment on a post's details; an interaction notice;
 * the friends screen; the composer's refusal of an empty post and its hand-over of a text post to the
 * upload service. Bo's post is the feed's older one, so it is the last row: the host finds views from
 * the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.sandbox")
public class CommunityJobsTest {
    private CloudServer cloud;
    private translate.TranslateServer translator;
    private JsonObject ann;
    private JsonObject bo;
    private JsonObject boPost;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
        ann = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        bo = AccountArea.addUser(cloud, "bo@example.com", "pw2", "Bo", "Kim");
        boPost = CommunityArea.addWork(cloud, bo, "Sunrise ride on the coast", 1, null, null);
        CommunityArea.addWork(cloud, ann, "My first clip", 1, null, null);
        host = new Host();
        // what the login stores (LoginUtils.saveLoginUser) and what the installed app's start keeps
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", id(ann));
        AppConfigKeeper.instance.putString("APP_FLAVOR", "amazon");
        host.serveBinding(UploadService.class.getName());
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        cloud.stop();
        translator.close();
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
        host.tap("tv_comment_input");
        host.type("et_comment_input", "Nice view");
        host.tap("iv_send_comment");
        host.settle(1500);
        assertEquals(1, CommunityArea.comments(cloud).size());
        assertNotNull(host.find("Nice view"));
    }

    @Test
    public void noticesShowAnInteractionAndFriendsOpen() throws Exception {
        // Bo likes Ann's post: the like reaches Ann's interaction notices
        String annPost = CommunityArea.works(cloud).get(0).get("id").getAsString();
        okhttp3.Response liked = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(cloud.baseUrl() + "/akaso/api/likeWork")
                .header("token", AccountArea.issueToken(cloud, bo))
                .post(new okhttp3.FormBody.Builder().add("fromWorksId", annPost).add("fromUserId", id(bo))
                        .add("fromWorksUserId", id(ann)).build())
                .build()).execute();
        liked.close();
        assertEquals(1, CommunityArea.interactions(cloud).size());

        host.tap("iv_notify");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.notice.NoticeHomeActivity", host.top().getClass().getName());
        host.tap("Interactions");
        host.settle(1500);
        assertNotNull(host.find("My first clip"));
        assertNotNull(host.find("Bo Kim liked your post"));
        host.back();

        host.tap("iv_add_friend");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.friend.FriendHomeActivity", host.top().getClass().getName());
        assertNotNull(host.find("Invite friends"));
    }

    @Test
    public void personalPageFollowsItsOwner() {
        host.tap("Sunrise ride on the coast");
        host.settle(2000);
        host.tap("tv_nickname");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.personal.PersonalInfoActivity", host.top().getClass().getName());
        assertEquals("Bo Kim", text("tv_big_nickname"));
        assertEquals("1", text("tv_dynamic_count"));
        assertEquals("0", text("tv_fans_count"));

        host.tap("tv_modify_data");
        host.settle(1000);
        assertTrue(CommunityArea.follows(cloud).contains(id(ann) + "/" + id(bo)));
    }

    @Test
    public void composerRefusesAnEmptyPostThenPublishesText() {
        // the post composer opens once the account configuration (its upload keys) is fetched and stored
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        assertEquals("stand-in-access-key", AppConfigKeeper.instance.getString("AWS_KEY"));
        host.tap("send_btn_dynamic");
        // the first publish shows the guide; publishing from it with nothing written is refused
        host.tap("Publish now");
        assertEquals("Write something or add a photo or video first", ShadowToast.getTextOfLatestToast().toString());

        host.type("input_content", "Evening ride");
        host.tap("send_btn_dynamic");
        host.settle(4000);
        assertEquals("Evening ride", CommunityArea.works(cloud).get(0).get("content").getAsString());
        // the composer closed once its task was handed over; the published post shows in the feed
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertNotNull(host.find("Evening ride"));
    }

    @Test
    public void composerMediaPickIsRefusedByTheEditorLicence() {
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        // the add tile goes through the editor SDK's album, whose licence check refuses
        androidx.recyclerview.widget.RecyclerView images =
                (androidx.recyclerview.widget.RecyclerView) host.find("image_list");
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle(800);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
    }
}
