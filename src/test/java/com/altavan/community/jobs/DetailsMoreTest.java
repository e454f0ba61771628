package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * Bo's photo post on the topic "Ride", for a signed-in user (the token and user id the login stores):
 * its topic page, the full-screen photo from its details, and its shared link opening the details;
 * and Bo's earlier video post, whose cover in the feed opens the full-screen player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.detailsandbox")
public class DetailsMoreTest {
    private CloudServer cloud;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        JsonObject ann = AccountArea.addUser(cloud, "ann@example.com", "secret1", "Ann", "Lee");
        JsonObject bo = AccountArea.addUser(cloud, "bo@example.com", "secret2", "Bo", "Kim");
        // Bo's earlier video post (below the photo post in the feed)
        JsonObject clip = new JsonObject();
        clip.addProperty("type", 2);
        clip.addProperty("oldUrl", cloud.baseUrl() + "/media/waves.mp4");
        clip.addProperty("newUrl", cloud.baseUrl() + "/media/waves.jpg");
        clip.addProperty("duration", 60000);
        clip.addProperty("oldWidth", 640);
        clip.addProperty("oldHeight", 360);
        JsonArray clips = new JsonArray();
        clips.add(clip);
        CommunityArea.addWork(cloud, bo, "Waves at dawn", 3, clips, null);
        JsonObject photo = new JsonObject();
        photo.addProperty("type", 1);
        photo.addProperty("newUrl", cloud.baseUrl() + "/media/lake.jpg");
        photo.addProperty("oldUrl", cloud.baseUrl() + "/media/lake.jpg");
        photo.addProperty("oldWidth", 640);
        photo.addProperty("oldHeight", 480);
        JsonArray files = new JsonArray();
        files.add(photo);
        JsonObject ride = CommunityArea.addWork(cloud, bo, "Ride to the lake", 2, files, 1);
        // a comment of Bo's on it with three replies: the details show two, the thread all of them
        JsonObject question = CommunityArea.addComment(cloud, bo, ride, null, "Which trail?", "en");
        CommunityArea.addComment(cloud, ann, ride, question, "The north one", "en");
        CommunityArea.addComment(cloud, bo, ride, question, "Thanks", "en");
        CommunityArea.addComment(cloud, ann, ride, question, "Take water", "en");
        host = new Host();
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", ann.get("userId").getAsString());
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void topicPageListsItsPosts() {
        host.tap("talk_layout");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.TalkDynamicListActivity", host.top().getClass().getName());
        assertNotNull(host.find("Ride to the lake"));
    }

    @Test
    public void detailsPhotoOpensFullScreen() {
        host.tap("Ride to the lake");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
        host.tap("head_cl_media_contaier");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.dynamics.DynamicPhotoDetailsAcivity", host.top().getClass().getName());
    }

    @Test
    public void feedVideoOpensFullScreenAndPlays() {
        // Robolectric's media framework decodes nothing: it is told the clip's length, as Phone does
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(cloud.baseUrl() + "/media/waves.mp4"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // the video post's cover in the feed: its tap opens the full-screen player
        host.tap("thumb");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicVideoDetailsActivity", host.top().getClass().getName());
        assertNotNull(host.find("Waves at dawn"));
        com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer player =
                (com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer) host.find("videoplayer");
        assertEquals(com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING,
                player.getCurrentPlayer().getCurrentState());
        host.tap("back");
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    @Test
    public void feedLeftWhileGlidingStartsNoVideo() {
        // autoplay on any network; the feed glides to its end, and the user leaves it before it stops
        // (a shared link opens a post on top), so the feed's scroll settles while it is paused
        AppConfigKeeper.instance.putInt("auto_play_video_type", 1);
        android.view.View view = host.find("Ride to the lake");
        while (!(view instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        androidx.recyclerview.widget.RecyclerView feed = (androidx.recyclerview.widget.RecyclerView) view;
        feed.smoothScrollBy(0, 5000);
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://vendor.example/vendor/sysDict/newShare?type=1&author=Bo&language=en&storeArea=1&workid="
                        + CommunityArea.works(cloud).get(0).get("id").getAsString() + "#/sharework"));
        link.setClassName(host.application(), "com.altavan.community.ui.dynamics.DynamicSchemesActivity");
        host.startActivity(link);
        host.settle(3000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
        com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer player = feed.findViewById(com.altavan.community.R.id.videoplayer);
        int state = player.getCurrentPlayer().getCurrentState();
        // the setting's default again, as the other cases expect
        AppConfigKeeper.instance.putInt("auto_play_video_type", 2);
        assertEquals(com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_NORMAL, state);
    }

    @Test
    public void sharedWorkLinkOpensThePost() {
        String workId = CommunityArea.works(cloud).get(0).get("id").getAsString();
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://vendor.example/vendor/sysDict/newShare?type=1&author=Bo&language=en&storeArea=1&workid="
                        + workId + "#/sharework"));
        link.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
        // Android picks the screen whose intent filter takes the link
        android.content.pm.ResolveInfo target = host.application().getPackageManager().resolveActivity(link, 0);
        assertEquals("com.altavan.community.ui.dynamics.DynamicSchemesActivity", target.activityInfo.name);
        link.setClassName(host.application(), target.activityInfo.name);
        host.startActivity(link);
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
        assertNotNull(host.find("Ride to the lake"));
    }

    @Test
    public void commentThreadShowsRepliesAndTakesOne() {
        host.tap("Ride to the lake");
        host.settle(2000);
        // the comment's replies under it: their tap opens the comment's thread
        host.tap("sub_comment_mask");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.CommetDetailsActivity", host.top().getClass().getName());
        assertNotNull(host.find("Which trail?"));
        assertNotNull(host.find("The north one"));
        assertNotNull(host.find("Thanks"));
        assertNotNull(host.find("Take water"));
        host.tap("tv_comment_input");
        host.type("et_comment_input", "See you there");
        // the screen's own send button carries the same id as the input dialog's: the dialog's is tapped
        android.view.View input = host.find("et_comment_input");
        input.getRootView().findViewById(host.find("iv_send_comment").getId()).performClick();
        host.settle(1500);
        JsonObject reply = CommunityArea.comments(cloud).get(0);
        assertEquals("See you there", reply.get("content").getAsString());
        assertEquals(CommunityArea.comments(cloud).get(4).get("commentId").getAsString(),
                reply.get("parentCommentId").getAsString());
        assertNotNull(host.find("See you there"));
        host.tap("iv_back");
        host.settle(1000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
    }
}
