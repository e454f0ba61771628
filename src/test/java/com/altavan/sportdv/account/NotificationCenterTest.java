/*
 * Walks from a listed notice to its HTML page and on into the main screen. A notice is put on the
 * server with a page URL on that same server. The user logs in and opens the notification centre
 * from Settings. The test checks the first row's title and unread dot, then taps the row. It
 * confirms on the server that the notice was marked read for this user. Finally it calls the
 * page's JS bridge directly and checks that the main screen comes up with its page2 fragment
 * shown.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Notification centre from the start (Mine, Settings, the notice row), logged in: the server's notices are listed unread; tapping one marks it read on the server and opens its page in HtmlTextActivity, whose JS bridge
 * opens the main screen's third page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.notificationcentertestsandbox")
public class NotificationCenterTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = AccountJobs.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    @Test
    public void aNoticeIsListedReadAndOpened() {
        AccountArea.addUser(server, "lea@example.com", "secret1", "Lea", "Reed");
        // The page URL is built from server.baseUrl(), so HtmlTextActivity loads the page from
        // this same server.
        AccountArea.addNotice(server, "Summer update", "New shooting modes", 1, server.baseUrl() + "/notices/1.html");
        Host host = AccountJobs.logIn("lea@example.com", "secret1");
        // Registers a binding for UploadService with the host before the screens that bind it are
        // opened.
        host.serveBinding("com.altavan.community.upload.UploadService");
        AccountJobs.openSettings(host);
        host.tap("tv_notice_setting");
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.profile.NotificationCenterActivity", host.top().getClass().getName());
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find("recyclerView");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Ids are resolved by name through the application's resources, both here and for reddot
        // below.
        int titleId = host.application().getResources().getIdentifier("tv_title", "id", host.application().getPackageName());
        int dotId = host.application().getResources().getIdentifier("reddot", "id", host.application().getPackageName());
        assertEquals("Summer update", ((android.widget.TextView) row.findViewById(titleId)).getText().toString());
        // A visible reddot on row 0 marks the notice as unread before it is tapped.
        assertEquals(View.VISIBLE, row.findViewById(dotId).getVisibility());

        Phone.tapRow(host, "recyclerView", 0);
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.HtmlTextActivity", host.top().getClass().getName());
        String userId = AccountArea.users(server).get("lea@example.com").get("userId").getAsString();
        // The server's noticeRead map is keyed as userId + "/1"; its value reading 1 after the tap
        // shows that the app sent the read mark.
        assertEquals("1", String.valueOf(AccountArea.map(server, "noticeRead").get(userId + "/1")));

        // the page's button calls the JS bridge, which opens the main screen's third page
        android.webkit.WebView page = (android.webkit.WebView) host.find("webiew");
        // The object registered under the JS name android is cast to HtmlTextActivity, so the test
        // calls startBtnClick without clicking inside the page.
        Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("android");
        ((com.altavan.sportdv.ui.HtmlTextActivity) bridge).startBtnClick("1");
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        // The page2 tag is the fragment this test treats as the third page; it must exist and must
        // not be hidden.
        androidx.fragment.app.Fragment third = ((androidx.fragment.app.FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentByTag("page2");
        assertTrue(third != null && !third.isHidden());
    }
}
