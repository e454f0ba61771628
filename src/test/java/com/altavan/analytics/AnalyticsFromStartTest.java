package com.altavan.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.altavan.commlib.FromStart;

import cloud.AccountArea;
import cloud.AnalyticsArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * Analytics from the program's start: the application's init registers the activity lifecycle
 * callbacks, which time each titled screen's stay (logged as its page event on every pause); a
 * signed-in user's stay of more than 3 s on a post's details is stored as a read event, and the
 * upload worker that storing enqueues posts it to the cloud stand-in and deletes what was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.analytics.fromstartsandbox")
public class AnalyticsFromStartTest {
    private static CloudServer cloud;

    /** The cloud stand-in runs before the app starts, as the start command starts it. */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void setUp() {
        FromStart.online();
    }

    /** Whether the app's log has a line with these words (LogUtil writes an event's line as its tag). */
    private boolean logged(String words) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ((item.msg != null && item.msg.contains(words)) || (item.tag != null && item.tag.contains(words))) {
                return true;
            }
        }
        return false;
    }

    /** The upload work the app enqueued under its unique name. */
    static List<androidx.work.WorkInfo> uploadWork(Host host) {
        try {
            return androidx.work.WorkManager.getInstance(host.application())
                    .getWorkInfosForUniqueWork("upload_analytics_event").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pageStaysAreTrackedAndAReadIsUploaded() {
        com.google.gson.JsonObject ann = AccountArea.addUser(cloud, "ann@example.com", "secret1", "Ann", "Lee");
        com.google.gson.JsonObject bo = AccountArea.addUser(cloud, "bo@example.com", "secret2", "Bo", "Kim");
        com.google.gson.JsonObject post = CommunityArea.addWork(cloud, bo, "Sunrise ride on the coast", 1, null, null);
        Host host = FromStart.logIn("ann@example.com", "secret1");
        String title = host.top().getTitle().toString();
        // the login keeps the user in the app's database, where the analytics read the profile from
        assertEquals("ann@example.com", AnalyticsHelper.INSTANCE.getUserInfoDAO().get().getEmail());

        // Android binds the upload service the Find tab asks for
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.settle(2500);
        host.tap("Sunrise ride on the coast");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.dynamics.DynamicDetailsActivity", host.top().getClass().getName());
        // the main screen's stay ended as the details covered it: its page event is reported
        assertTrue(logged(title + "_界面停留"));

        host.settle(4200); // reads of more than 3 s are kept
        host.back();
        // the read is stored in the app's own store of events (AnalyticsHelper's DAO), the upload worker
        // that storing enqueues posts it to the cloud stand-in and deletes what was sent
        List<Map<String, String>> sent = AnalyticsArea.records(cloud, "analytics.addUserWorkReadLog");
        FromStart.await(host, () -> sent.size() == 1, () -> "uploads " + sent + ", work " + uploadWork(host));
        assertEquals(post.get("id").getAsString(), sent.get(0).get("worksId"));
        assertTrue("stay " + sent.get(0).get("stay"), Long.parseLong(sent.get(0).get("stay")) >= 4);
        FromStart.await(host, () -> AnalyticsHelper.INSTANCE.getWorkTimeDAO().getAll().isEmpty());
    }
}
