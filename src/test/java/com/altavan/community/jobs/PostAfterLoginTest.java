/*
 * Drives one user through the app from first launch to a published text post, against a local
 * cloud server and translation server that are started fresh for each test. setUp starts both
 * servers and publishes their base URLs as system properties before any app screen is created. The
 * test then adds the user on the cloud, logs in through SignIn, opens the composer from the Find
 * tab and publishes. The result is checked three ways: the cloud's first stored work carries the
 * text, the main screen is back on top, and the text is found on screen.
 */
package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.altavan.community.upload.UploadService;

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
 * From the very first open: privacy agreement, e-mail login, the Find tab; its post button fetches the
 * account configuration (the upload keys) before the composer opens, and a text post goes out through
 * the upload service and shows in the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.loginsandbox")
public class PostAfterLoginTest {
    private CloudServer cloud;
    private translate.TranslateServer translator;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
        translator.close();
    }

    @Test
    public void loggedInUserPostsFromTheFindTab() {
        // The account has to exist on the cloud before SignIn submits these same credentials, or
        // the login would not reach the main screen.
        AccountArea.addUser(cloud, "dee@example.com", "secret3", "Dee", "Park");
        Host host = new Host();
        // Binding to UploadService has to succeed inside the host, because publishing hands its
        // task to that service.
        host.serveBinding(UploadService.class.getName());
        SignIn.logIn(host, "dee@example.com", "secret3");
        host.tap("fl_find");
        host.settle(2500);

        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        host.type("input_content", "Morning swim");
        host.tap("send_btn_dynamic");
        host.tap("Publish now");
        host.settle(4000);
        // The post counts as published only once the cloud stores it, so the first stored work
        // must carry the typed text.
        assertEquals("Morning swim", CommunityArea.works(cloud).get(0).get("content").getAsString());
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertNotNull(host.find("Morning swim"));
    }
}
