/*
 * Signs Gus in through SignIn.logIn on a fresh host, opens Bo's post from the Find feed, and
 * checks each comment action against the cloud server's records. The login goes through the app's
 * own screens, so the user id the details screen compares comments with comes from that login.
 * Each step waits with settle before the server's comment and like lists are read.
 */
package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * After a login from the first open (the details screen tells own comments by the logged-in user it
 * stored): a comment on Bo's post is liked, then deleted through its own menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.commentsandbox")
public class OwnCommentTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void ownCommentIsLikedThenDeleted() {
        // Gus logs in and Bo only owns the post, so the comment written below is Gus's own.
        AccountArea.addUser(cloud, "gus@example.com", "secret7", "Gus", "Hale");
        JsonObject bo = AccountArea.addUser(cloud, "bo@example.com", "secret2", "Bo", "Kim");
        CommunityArea.addWork(cloud, bo, "Ride to the lake", 1, null, null);
        Host host = new Host();
        host.serveBinding("com.altavan.community.upload.UploadService");
        SignIn.logIn(host, "gus@example.com", "secret7");
        host.tap("fl_find");
        host.settle(2500);
        host.tap("Ride to the lake");
        host.settle(2000);
        host.tap("tv_comment_input");
        host.type("et_comment_input", "Nice lake");
        host.tap("iv_send_comment");
        host.settle(1500);
        // One comment on the server confirms that the send reached the cloud.
        assertEquals(1, CommunityArea.comments(cloud).size());

        host.tap("iv_like");
        host.settle(1000);
        assertEquals(1, CommunityArea.commentLikes(cloud).size());

        // Tapping the comment's own text opens its menu; tv_1 is then tapped in it, and Delete
        // confirms.
        host.tap("Nice lake");
        host.tap("tv_1");
        host.settle(500);
        host.tap("Delete");
        host.settle(1500);
        assertTrue(CommunityArea.comments(cloud).isEmpty());
    }
}
