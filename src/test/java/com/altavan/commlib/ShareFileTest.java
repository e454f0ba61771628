package com.altavan.commlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.altavan.sportdv.utils.ShareUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sharing a media file hands the chooser a send intent whose stream is a content URI of the app's
 * FileProvider (authority: the package name), readable (not writable) by the receiving app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareFileTest {

    @Test
    public void sharedFileGoesOutAsContentUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getExternalFilesDir(null), "clip.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});

        ShareUtils.shareFile(activity, file, "video/*");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // read only: the receiver may not change or truncate the user's file
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName(), uri.getAuthority());
        // the provider maps the URI back to the file
        assertEquals("video/mp4", activity.getContentResolver().getType(uri));
        // AppUtil, used by the share sheet of third-party platforms, gives the same URI
        assertEquals(uri, AppUtil.getUriFromPath(file.getPath()));
    }
}
