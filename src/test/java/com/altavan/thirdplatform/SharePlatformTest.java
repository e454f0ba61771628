/*
 * Each test builds a fresh activity and shares through SharePlatFormManager's Builder, with one
 * listener that appends to results: the platform name on success, "cancel" on cancel, or the
 * Throwable on failure. Tests install or leave out the target app in Robolectric's package
 * manager, then read the next started activity to check the share intent. The link test expects a
 * SEND intent to the Twitter composer carrying the URL as text. The mail test expects a read URI
 * grant and no write grant for a file. The WhatsApp test expects no started activity and a
 * NotExistThrowable.
 */
package com.altavan.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.throwable.NotExistThrowable;
import com.altavan.thirdplatform.widget.ShareListener;
import com.altavan.thirdplatform.widget.SharePlatFormManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sharing a link to a platform hands its app a share intent and reports success; a platform whose
 * app is missing is reported as not existing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePlatformTest {
    private Activity activity;
    /**
     * results is filled by the listener and read by the assertions. JUnit creates a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<>();

    private final ShareListener listener = new ShareListener() {
        @Override
        public void onSuccess(String shareChat) {
            results.add(shareChat);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onFailed(Throwable throwable) {
            results.add(throwable);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shares the fixed URL to the given platform; the link test later finds this same URL as
     * EXTRA_TEXT.
     */
    private void share(PlatFormItem item) {
        new SharePlatFormManager.Builder(activity)
                .setShareType(4)
                .setShareUrl("https://example.org/post/7")
                .setListener(listener)
                .setPlatFormItem(item)
                .share();
    }

    @Test
    public void sharingALinkHandsTheAppAnIntent() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // With the package installed the share proceeds to an intent, whereas the WhatsApp test,
        // with nothing installed, gets NotExistThrowable instead.
        shadowOf(activity.getPackageManager()).installPackage(twitter);

        share(PlatFormItem.TWITTER);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.twitter.composer.ComposerActivity", intent.getComponent().getClassName());
        assertEquals("https://example.org/post/7", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The success callback reports the platform's display name, which is the first and only
        // result.
        assertEquals("Twitter", results.get(0));
    }

    @Test
    public void aMediaFileGoesToTheMailAppReadOnly() throws Exception {
        // FileProvider keeps the folders of the first test in this JVM that used it; this test's differ
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // The mail component is given two filters, SENDTO with the mailto scheme and plain SEND,
        // each with the DEFAULT category that implicit intent resolution requires.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, send);
        File file = new File(activity.getExternalFilesDir(null), "clip.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        SharePlatFormManager.Builder builder = new SharePlatFormManager.Builder(activity)
                .setShareType(2).setListener(listener).setPlatFormItem(PlatFormItem.MAIL);
        // mediaPath is written directly on the builder's manager before share() is called.
        builder.manager.mediaPath = file.getPath();
        builder.share();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The message prints results, so a failure callback explains a missing intent, and the
        // null check keeps this assertion from throwing before it can report.
        assertEquals(results.toString(), Intent.ACTION_SEND, intent == null ? null : intent.getAction());
        // The receiving app must be granted read access to the file URI, and the next line checks
        // it gets no write access.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0, intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Test
    public void aMissingAppIsReportedAsNotExisting() {
        // WhatsApp is never installed here, so the share must fail before any activity starts.
        share(PlatFormItem.WHATSAPP);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(results.get(0) instanceof NotExistThrowable);
    }
}
