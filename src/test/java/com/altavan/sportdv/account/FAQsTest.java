/*
 * Opens FAQs with no server and no login. The path runs from a first open back to the tab with the
 * add-camera entry, then the Brave7 LE model's connection guide, then its FAQs entry. Every
 * expected text is read from the app's string resources by name, so the checks follow the app's
 * own wording.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Host;

/**
 * FAQs from the start (Devices tab, add a camera, a model's connection guide, its FAQs entry): a section header, then
 * its entries; tapping an entry shows its full answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.faqstestsandbox")
public class FAQsTest {

    @Test
    public void anEntryShowsItsAnswer() {
        Host host = AccountJobs.firstOpen();
        // Going back from the first-open screen reaches the screen whose "Tap to add your first
        // camera" entry is tapped next.
        host.back();
        host.settle(800);
        host.tap("Tap to add your first camera");
        host.tap("Brave7 LE");
        assertEquals("com.altavan.sportdv.ui.device.DeviceConnectionGifGuideActivity", host.top().getClass().getName());
        host.tap("ll_device_faqs");
        assertEquals("com.altavan.sportdv.ui.profile.FAQsActivity", host.top().getClass().getName());
        Resources res = host.application().getResources();
        String pkg = host.application().getPackageName();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find("rv_faqs");
        // Position 0 of rv_faqs is the section header, and its title must be the app_notes string.
        android.widget.TextView header = list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(res.getIdentifier("tv_faqs_title", "id", pkg));
        assertEquals(res.getString(res.getIdentifier("app_notes", "string", pkg)), header.getText().toString());
        // Row 1 is the first entry under that header; its answer, shown in subtitle, is
        // app_notes_follows followed directly by app_notes_use.
        Phone.tapRow(host, "rv_faqs", 1);
        assertEquals(res.getString(res.getIdentifier("app_notes_follows", "string", pkg))
                + res.getString(res.getIdentifier("app_notes_use", "string", pkg)), AccountJobs.shown(host, "subtitle"));
    }
}
