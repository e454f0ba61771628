/*
 * Follows the unread notice count through the view models of two tabs. Two unread notices are put
 * on the server and the user logs in. The count of 2 must appear in the Find fragment (tag page2)
 * and in the Mine fragment (tag page4), and the Mine tab's QBadgeView must be visible. Reading one
 * notice in NoticeHomeActivity and going back must lower both counts to 1. The helpers cast the
 * top activity's fragments by tag, so they work only while MainActivity is on top.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import com.altavan.community.ui.findpage.FindPageFragment;
import com.altavan.sportdv.ui.profile.NewMineFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * The Mine tab's unread badge, logged in: it counts the notification centre's notices not read yet (the count the
 * server gives), as the Find tab's notice button does, and reading one in the notice screen takes both down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.unreadbadgetestsandbox")
public class UnreadBadgeTest {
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
    public void unreadBadgeCountsTheNoticesNotRead() {
        AccountArea.addUser(server, "ole@example.com", "secret1", "Ole", "Berg");
        // Two notices, so the count starts at 2; neither has a page URL.
        AccountArea.addNotice(server, "Summer update", "New shooting modes", 0, "");
        AccountArea.addNotice(server, "Winter update", "Longer battery", 0, "");
        Host host = AccountJobs.logIn("ole@example.com", "secret1");
        // the Find tab's notice button shows the same count
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.settle(2500);
        // The count is read from the fragment's LiveData value, not from any drawn text.
        assertEquals(Integer.valueOf(2), find(host).userAccountViewModel.getUnreadCount().getValue());
        host.tap("fl_prefile");
        host.settle(1500);
        assertEquals(Integer.valueOf(2), unread(host));
        // The badge's visibility is checked next to the count, since the count alone would not
        // show it is drawn.
        assertEquals(android.view.View.VISIBLE, badge(host).getVisibility());

        host.tap("notice_btn");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.notice.NoticeHomeActivity", host.top().getClass().getName());
        // The notice is tapped by its title; back then returns to MainActivity, whose fragments
        // show the new count.
        host.tap("Summer update");
        host.settle(1000);
        host.back();
        host.settle(1500);
        // 2 − 1 = 1, and the same value must reach both tabs.
        assertEquals(Integer.valueOf(1), unread(host));
        assertEquals(Integer.valueOf(1), find(host).userAccountViewModel.getUnreadCount().getValue());
    }

    private static FindPageFragment find(Host host) {
        // The cast fails unless MainActivity is on top and its page2 fragment is a
        // FindPageFragment.
        return (FindPageFragment) ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("page2");
    }

    private static NewMineFragment mine(Host host) {
        // The page4 tag holds the Mine tab's NewMineFragment.
        return (NewMineFragment) ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("page4");
    }

    private static Integer unread(Host host) {
        // Null if the view model has no value yet, which would fail the Integer equality checks.
        return mine(host).userAccountViewModel.getUnreadCount().getValue();
    }

    /** The badge the tab binds beside its notice button. */
    private static android.view.View badge(Host host) {
        // The badge sits beside notice_btn in the same parent; the first QBadgeView child is
        // returned, and the test fails if none is found.
        android.view.ViewGroup frame = (android.view.ViewGroup) host.find("notice_btn").getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof q.rorbin.badgeview.QBadgeView) return frame.getChildAt(i);
        }
        throw new AssertionError("no badge");
    }
}
