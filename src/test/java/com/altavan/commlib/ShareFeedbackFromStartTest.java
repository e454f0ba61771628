package com.altavan.commlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import androidx.core.content.FileProvider;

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
 * Sharing files from the start (the local album, whose menu shares through ShareUtils, has no entry in the build):
 * the Mine tab's Feedback row hands the chosen e-mail app the device-information file as a content URI of the app's
 * FileProvider (authority: the package name), readable by the receiver; with no e-mail app it only says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.commlib.sharefeedbacksandbox")
public class ShareFeedbackFromStartTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("cloud.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    @Test
    public void feedbackHandsTheFilesAsContentUris() {
        AccountArea.addUser(server, "ada@example.com", "secret1", "Ada", "Vale");
        Host host = FromStart.logIn("ada@example.com", "secret1");
        host.tap("fl_prefile");
        host.settle(800);

        while (shadowOf(host.top()).getNextStartedActivity() != null) {
            // the screens the start opened
        }

        // no e-mail app on the phone: the row only says so
        FromStart.tapRow(host, "mine_list", 2);
        assertEquals(host.application().getString(com.altavan.sportdv.R.string.not_install_email_app),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host.top()).getNextStartedActivity());

        // an e-mail app is installed
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(host.application().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(host.application().getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        IntentFilter sendMultiple = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        sendMultiple.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.application().getPackageManager()).addIntentFilterForActivity(mail, sendMultiple);

        FromStart.tapRow(host, "mine_list", 2);
        Intent chooser = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("mailto", send.getSelector().getData().getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri info = streams.get(streams.size() - 1);
        assertEquals("content", info.getScheme());
        assertEquals(host.application().getPackageName(), info.getAuthority());
        // the URI is the provider's name of the device-information file the app wrote, readable as text
        File written = new File(host.application().getCacheDir(), "device_info.txt");
        assertEquals(FileProvider.getUriForFile(host.application(), host.application().getPackageName(), written), info);
        assertEquals("text/plain", host.application().getContentResolver().getType(info));
        String text = read(written);
        assertTrue(text, text.contains("userId: " + AccountArea.users(server).get("ada@example.com").get("userId").getAsString()));
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
