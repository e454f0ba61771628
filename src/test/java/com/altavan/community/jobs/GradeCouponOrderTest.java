/*
 * Checks the grade, coupon, order and location-picker pages in Robolectric against a local cloud
 * server with one user, Eve, who owns one post. setUp only prepares the server and Eve's stored
 * login. Each test starts its own activity through Host, either MainActivity followed by taps, or
 * a page directly by class name. Tests assert which activity is on top after each tap and which
 * texts are shown; tearDown stops the server.
 */
package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.sportdv.utils.SPUtils;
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
 * The Mine tab's grade and coupon pages, and the order pages and the location picker (nothing in the
 * build opens them, so they start from the manifest), for a signed-in user (the token and user id the
 * login stores).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.minesandbox")
public class GradeCouponOrderTest {
    private CloudServer cloud;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        JsonObject eve = AccountArea.addUser(cloud, "eve@example.com", "secret5", "Eve", "Ross");
        // Eve's only post, whose points the grade test checks.
        CommunityArea.addWork(cloud, eve, "Trail run", 1, null, null);
        host = new Host();
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, eve));
        AppConfigKeeper.instance.putString("user_id", eve.get("userId").getAsString());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Takes a view rather than an id name, because grade_exp is looked up through the top activity
     * with the module's R id.
     */
    private String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void gradeShowsPointsAndTheNextLevelsNeed() {
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_prefile");
        host.settle(1000);
        host.tap("grade_layout");
        host.settle(2000);
        assertEquals("com.altavan.community.ui.grade.GradeActivity", host.top().getClass().getName());
        // one post gives 10 points; the first page shows level 2, not reached (100 points)
        assertEquals("10", text(host.top().findViewById(com.altavan.community.R.id.grade_exp)));
        assertNotNull(host.find("Needs 100 points"));
        // No settle follows this tap, so WebActivity is expected on top as soon as it returns.
        host.tap("btn_strategy");
        assertEquals("com.altavan.community.ui.WebActivity", host.top().getClass().getName());
    }

    @Test
    public void couponsShowTheirTabsAndAbout() {
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_prefile");
        host.settle(1000);
        host.tap("card_layout");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.coupon.CouponHomeActivity", host.top().getClass().getName());
        assertNotNull(host.find("Available"));
        assertNotNull(host.find("Used or expired"));
        // No coupons are added in setUp, so the list shows its empty text.
        assertNotNull(host.find("Nothing here yet"));
        host.tap("about_view");
        assertEquals("com.altavan.community.ui.coupon.CouponAboutActivity", host.top().getClass().getName());
        // Back must close the about page and leave the coupon home on top again.
        host.tap("btn_back");
        assertEquals("com.altavan.community.ui.coupon.CouponHomeActivity", host.top().getClass().getName());
    }

    @Test
    public void ordersShowThreeEmptyTabs() {
        host.startActivity("com.altavan.community.ui.order.OrderActivity");
        host.settle(1500);
        assertNotNull(host.find("All"));
        assertNotNull(host.find("Unpaid"));
        assertNotNull(host.find("Completed"));
        // Nothing for orders is added to the server, so the empty text is expected; it is checked
        // once, not per tab.
        assertNotNull(host.find("Nothing here yet"));
    }

    @Test
    public void locationPickerListsItsEntries() {
        android.app.Activity picker = host.startActivity("com.altavan.community.ui.create.SelectLocationActivity");
        androidx.recyclerview.widget.RecyclerView list =
                (androidx.recyclerview.widget.RecyclerView) host.find("location_list");
        // Exactly nine rows; the holder at position 0 shows the list was also laid out, not only
        // filled.
        assertEquals(9, list.getAdapter().getItemCount());
        assertNotNull(list.findViewHolderForAdapterPosition(0));
        host.tap("btn_back");
        // Either state passes, since after back the picker may still be finishing or may already
        // be destroyed.
        org.junit.Assert.assertTrue(picker.isFinishing() || picker.isDestroyed());
    }
}
