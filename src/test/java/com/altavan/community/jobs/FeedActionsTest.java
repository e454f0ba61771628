/*
 * Drives the Find feed in Robolectric against a local cloud server and a translate server,
 * checking three actions on one post. setUp builds the state every test relies on: two users, Bo's
 * photo post marked as German, Ann's token and user id stored, the upload service bound, then
 * MainActivity opened on the Find tab and given time to load. Each test taps views by id or
 * visible text, then checks either the screen or what the cloud server recorded. tearDown stops
 * both servers.
 */
package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * The Recommend feed's other actions on Bo's German post, for a signed-in user (the token and user id
 * the login stores): translate through the translate stand-in and back, not interested, share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.feedsandbox")
public class FeedActionsTest {
    /**
     * A fresh server is started for every test and stopped in tearDown; tests read back what it
     * recorded, such as shielded posts.
     */
    private CloudServer cloud;
    private translate.TranslateServer translator;
    /**
     * Ann is the signed-in user; her userId is the first part of the shielded key checked in
     * notInterestedDropsThePost.
     */
    private JsonObject ann;
    private JsonObject boPost;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Both base URLs are set before the host starts MainActivity, so they are in place before
        // the app's first requests.
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
        ann = AccountArea.addUser(cloud, "ann@example.com", "secret1", "Ann", "Lee");
        JsonObject bo = AccountArea.addUser(cloud, "bo@example.com", "secret2", "Bo", "Kim");
        // a photo post: its share link names the post and its photo
        JsonObject photo = new JsonObject();
        photo.addProperty("type", 1);
        photo.addProperty("newUrl", cloud.baseUrl() + "/media/beach.jpg");
        photo.addProperty("oldUrl", cloud.baseUrl() + "/media/beach.jpg");
        photo.addProperty("newWidth", 640);
        photo.addProperty("newHeight", 480);
        photo.addProperty("oldWidth", 640);
        photo.addProperty("oldHeight", 480);
        com.google.gson.JsonArray files = new com.google.gson.JsonArray();
        files.add(photo);
        boPost = CommunityArea.addWork(cloud, bo, "Hallo Welt", 2, files, null);
        // The translate test expects this language to surface in the label as "Translated from
        // German".
        boPost.addProperty("contentLang", "de");
        host = new Host();
        // The token and user id are stored before the activity starts, so the main screen opens
        // already signed in as Ann.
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
        translator.close();
    }

    /**
     * Reads the text of the view found by id name; a missing view fails with a
     * NullPointerException and a non-TextView with a ClassCastException, not with an assertion.
     */
    private String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void translateShowsTheTranslationThenTheOriginal() {
        // The toggle starts on "Translate"; after one tap the body shows the translated text and
        // the label names the source language.
        assertEquals("Translate", text("tv_translation"));
        host.tap("tv_translation");
        host.settle(1500);
        assertNotNull(host.find("hello world"));
        assertEquals("Translated from German", text("tv_translation"));
        // the kept translation toggles back to the original without asking again
        host.tap("tv_translation");
        host.settle(500);
        assertNotNull(host.find("Hallo Welt"));
        assertEquals("Translate", text("tv_translation"));
    }

    @Test
    public void notInterestedDropsThePost() {
        // The first tap opens the post's dislike choices and the second picks one; the server then
        // holds a key built as userId + "/w/" + post id.
        host.tap("iv_no_like");
        host.tap("rl_1_not_like");
        host.settle(1500);
        assertTrue(CommunityArea.shielded(cloud).contains(
                ann.get("userId").getAsString() + "/w/" + boPost.get("id").getAsString()));
        // The post must also be gone from the feed, not only recorded, so find returns null for
        // its text.
        assertNull(host.find("Hallo Welt"));
    }

    @Test
    public void shareHandsThePostLinkToTheSystem() {
        // Robolectric records the intent that "More" starts instead of showing a chooser, so it
        // can be read back below.
        host.tap("iv_menu");
        host.settle(500);
        host.tap("More");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only checks that the shared text contains the post id, not the whole link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(boPost.get("id").getAsString()));
    }
}
