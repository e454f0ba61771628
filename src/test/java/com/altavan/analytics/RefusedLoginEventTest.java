package com.altavan.analytics;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.altavan.commlib.FromStart;

import cloud.AnalyticsArea;
import cloud.CloudServer;
import start.Host;

/**
 * A new user who closes the login cover three times (the post button of the Find tab asks for a
 * login): the first close asks to carry on, the second closes, the third asks why; the reason
 * chosen is stored as a login event (type 2: login not forced, success 2: refused, the reason as
 * remarks) and uploaded by the worker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.analytics.refusedloginsandbox")
public class RefusedLoginEventTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        FromStart.online();
    }

    @After
    public void tearDown() {
        cloud.stop();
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
        List<Map<String, String>> logins = AnalyticsArea.records(cloud, "analytics.addLoginLog");
        FromStart.await(host, () -> logins.size() == 1);
        assertEquals("2", logins.get(0).get("type"));
        assertEquals("2", logins.get(0).get("success"));
        assertEquals(host.application().getString(com.altavan.community.R.string.s_210), logins.get(0).get("remarks"));
        FromStart.await(host, () -> AnalyticsHelper.INSTANCE.getLoginEventDAO().getAll().isEmpty());
    }
}
