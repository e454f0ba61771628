/*
 * Opens WebActivity with a title and URL in its intent extras and checks what the screen does with
 * them. open() builds the activity through its full start-up, so its views exist before any
 * assertion. The first test reads the title bar and finds the web view by type to check the URL it
 * loaded. The second taps the bar's back button on a page with no history and expects the activity
 * to be finishing.
 */
package com.altavan.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.altavan.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The in-app web page: the title and URL handed to WebActivity show in its bar and its web view;
 * back with no page history closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebActivityTest {
    private static final String URL = "http://127.0.0.1/help/upgrade.html";

    private ActivityController<WebActivity> open() {
        // The extras go under the keys "title_key" and "url_key", and the first test passes only
        // if WebActivity reads them under those same keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title_key", "Upgrade strategy")
                .putExtra("url_key", URL);
        // setup() drives the activity through create, start and resume, so findViewById can see
        // the inflated layout.
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    /**
     * Searches depth-first and returns the first WebView it finds, or null if there is none. It is
     * needed because the test reaches the web view by its type under web_layout, not by an id.
     */
    private static WebView webViewIn(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            if (child instanceof android.view.ViewGroup) {
                WebView found = webViewIn((android.view.ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTitleAndLoadsUrl() {
        WebActivity activity = open().get();
        assertEquals("Upgrade strategy", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        WebView web = webViewIn(activity.findViewById(R.id.web_layout));
        // The shadow records the URL handed to loadUrl, so the check needs no network.
        assertEquals(URL, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backWithoutHistoryClosesTheScreen() {
        WebActivity activity = open().get();
        assertFalse(activity.isFinishing());
        // Back is tapped on a freshly loaded page, so there is no history to step back through and
        // the activity has to finish.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
