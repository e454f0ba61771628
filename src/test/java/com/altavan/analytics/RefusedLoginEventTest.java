package com.altavan.analytics;

import static org.junit.Assert.assertEquals;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import java.util.List;
import java.util.Map;

import cloud.AnalyticsArea;
import com.altavan.commlib.FromStart;

import cloud.CloudServer;
import start.Host;

/**
 * A new user who closes the login cover three times (the post button of the Find tab asks for a
 * login): the first close asks to carry on, the second closes, the third asks why; the reason
 * chosen is stored as a login event (type 2: login not forced, success 2: refused, the reason as
 * remarks) and the upload worker posts it to the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.analytics.refusedloginsandbox")
public class RefusedLoginEventTest {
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

    @Test
    public void refusedLoginIsUploadedWithItsReason() {
        Host host = FromStart.firstOpen();
        host.tap("btn_back");
        host.settle(1000);
        // Android binds the upload service the Find tab asks for
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.settle(2000);
        for (int close = 1; close <= 3; close++) {
            host.tap("iv_create_dynamic_post");
            assertEquals("com.altavan.sportdv.ui.account.LoginHostActivity", host.top().getClass().getName());
            host.tap("iv_close");
            if (close == 1) {
                host.tap("carry_on_experience");
            }
            if (close == 3) {
                host.tap("cause_1");
            }
            host.settle(500);
            assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        }
        // stored in the app's own store of events, posted by the upload worker to the cloud stand-in
        // and deleted once sent
        List<Map<String, String>> sent = AnalyticsArea.records(cloud, "analytics.addLoginLog");
        FromStart.await(host, () -> sent.size() == 1, () -> "uploads " + sent + ", work " + AnalyticsFromStartTest.uploadWork(host));
        String reason = host.application().getString(com.altavan.community.R.string.s_210);
        assertEquals("2", sent.get(0).get("type"));
        assertEquals("2", sent.get(0).get("success"));
        assertEquals(reason, sent.get(0).get("remarks"));
        FromStart.await(host, () -> AnalyticsHelper.INSTANCE.getLoginEventDAO().getAll().isEmpty());
    }
}
