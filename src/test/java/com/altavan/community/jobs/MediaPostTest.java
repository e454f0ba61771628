package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.ui.adapter.DynamicCreateImageAdapter;
import com.altavan.community.upload.UploadService;
import com.altavan.picture.entity.LocalMedia;
import com.altavan.picture.entity.PictureEditEntity;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;
import com.pelvovik.activity.SelectMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import start.Host;

/**
 * Photo posts from the Find tab. The composer's media tile goes through the editor SDK's album
 * (SdkEntry.selectMediaNew), whose licence check (AlvaZa.checkAppKey) refuses: nothing opens. The
 * tests begin behind that check: the composer starts the album as selectMediaNew does once the key
 * passes (SelectMediaActivity.createEditIntent, media type 1, request code 111) and gets back the
 * album's result for a picked photo, the edited photos under "editData" (what
 * PictureSelector.parseEditData reads). The post then goes out through the upload service: the
 * thumbnail compressed, both files stored by the S3 replacement (the folder named by s3.local.dir),
 * the language detected by the translate stand-in, the post published to the cloud stand-in. Error
 * paths: the S3 replacement failing (the Find tab offers a retry), and the cloud's moderation
 * refusing the post (683; deleting the task deletes its uploaded files).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.mediasandbox")
public class MediaPostTest {
    /** SdkEntry.selectMediaNew's request code in the composer (requestSelectMedia). */
    private static final int SELECT_MEDIA = 111;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudServer cloud;
    private translate.TranslateServer translator;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
        JsonObject ann = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        host = new Host();
        // what the login stores (LoginUtils.saveLoginUser) and what the installed app's start keeps
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", ann.get("userId").getAsString());
        AppConfigKeeper.instance.putString("APP_FLAVOR", "amazon");
        host.serveBinding(UploadService.class.getName());
        // the program's start: launcher, privacy agreement, then (second open) the splash, which
        // sets the editor SDK and its engine up, and the main screen
        host.launch();
        if (host.find("btn_agree") != null) {
            host.tap("btn_agree");
            host.settle(1000);
        }
        host.launch();
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        System.clearProperty("s3.local.dir");
        cloud.stop();
        translator.close();
    }

    private File original;
    private File edited;

    private static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * A photo of the phone's camera folder as the picture editor hands it on: its edit info names
     * the edited copy the editor wrote into the app's cache.
     */
    private LocalMedia photo(String name) throws Exception {
        original = new File(host.application().getExternalFilesDir(null), "DCIM/Camera/" + name);
        writeJpeg(original, Color.rgb(30, 90, 160));
        edited = new File(host.application().getCacheDir(), "edit/" + name);
        writeJpeg(edited, Color.rgb(60, 110, 170));
        LocalMedia media = new LocalMedia(1L, original.getPath(), original.getPath(), name, "Camera", 0L, "image/jpeg",
                640, 480, original.length(), 10L, original.lastModified() / 1000, 0, false, 0, false, null, 0, null, false);
        PictureEditEntity edit = new PictureEditEntity();
        edit.setEditPath(edited.getPath());
        media.setPicEditInfo(edit);
        return media;
    }

    /** New post, refused media tile, then the album's photo result handed to the composer. */
    private Activity composerWithPhoto(LocalMedia photo) {
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        Activity composer = host.top();
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", composer.getClass().getName());
        // the composer opened the album at once (selectMediaNew): the licence check refused, nothing started
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult());
        assertEquals(composer, host.top());

        // behind the check: the album selectMediaNew starts, and its result for a picked photo
        Intent album = SelectMediaActivity.createEditIntent(composer, SelectMediaActivity.TYPE_VIDEO);
        composer.startActivityForResult(album, SELECT_MEDIA);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(photo);
        shadowOf(composer).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("editData", picked));
        host.settle(500);
        DynamicCreateImageAdapter tiles = (DynamicCreateImageAdapter) ((RecyclerView) host.find("image_list")).getAdapter();
        assertEquals(1, tiles.getData().size());
        assertEquals(edited.getPath(), tiles.getData().get(0).getLocalMedia().getEditedPath());
        // with media in the post, "save to album" is offered
        assertEquals(View.VISIBLE, host.find("save_album_layout").getVisibility());
        return composer;
    }

    /** Text, send, "Publish now" on the first-post guide; the host hands the started task to the service. */
    private void publish(String text) {
        host.type("input_content", text);
        host.tap("send_btn_dynamic");
        // the first post's guide (shown once)
        if (host.find("Publish now") != null) {
            host.tap("Publish now");
        }
        host.settle(300);
    }

    private static int filesUnder(File dir) {
        File[] list = dir.listFiles();
        int n = 0;
        if (list != null) {
            for (File f : list) {
                n += f.isDirectory() ? filesUnder(f) : 1;
            }
        }
        return n;
    }

    @Test
    public void pickedPhotoIsUploadedAndPublished() throws Exception {
        File bucket = folder.newFolder("s3");
        System.setProperty("s3.local.dir", bucket.getPath());
        composerWithPhoto(photo("harbour.jpg"));
        publish("Harbour at dusk");
        host.settle(5000);

        JsonObject post = CommunityArea.works(cloud).get(0);
        assertEquals("Harbour at dusk", post.get("content").getAsString());
        // text with a picture
        assertEquals(4, post.get("workType").getAsInt());
        assertEquals(1, post.getAsJsonArray("files").size());
        assertEquals("en", post.get("contentLang").getAsString());
        // the photo and its compressed thumbnail, in the picture and small-picture folders
        assertTrue(new File(bucket, "media-bucket/wonderfulPicture").isDirectory());
        assertTrue(new File(bucket, "media-bucket/wonderfulSmallPicture").isDirectory());
        assertEquals(2, filesUnder(bucket));
        // the uploaded edited copy is removed from the cache; the phone's photo stays
        assertTrue(!edited.exists());
        assertTrue(original.exists());
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertNotNull(host.find("Harbour at dusk"));
    }

    @Test
    public void failedUploadOffersRetryThatPublishes() throws Exception {
        // the S3 replacement cannot store anything: its folder lies under a plain file
        File blocker = folder.newFile("not-a-folder");
        System.setProperty("s3.local.dir", new File(blocker, "s3").getPath());
        composerWithPhoto(photo("pier.jpg"));
        publish("Pier at noon");
        host.settle(4000);

        assertTrue(CommunityArea.works(cloud).isEmpty());
        // the Find tab's upload bar reports the failure and offers a retry
        assertEquals(View.VISIBLE, host.find("cl_upload_bar").getVisibility());
        assertEquals("Upload failed", ((TextView) host.find("tv_state")).getText().toString());
        assertEquals(View.VISIBLE, host.find("iv_retry").getVisibility());

        File bucket = folder.newFolder("s3");
        System.setProperty("s3.local.dir", bucket.getPath());
        host.tap("iv_retry");
        host.settle(5000);
        assertEquals("Pier at noon", CommunityArea.works(cloud).get(0).get("content").getAsString());
        // the bar is gone and the post shows in the feed
        assertNull(host.find("cl_upload_bar"));
        assertNotNull(host.find("Pier at noon"));
    }

    @Test
    public void postRefusedByTheRulesIsDeletedWithItsUploadedFiles() throws Exception {
        File bucket = folder.newFolder("s3");
        System.setProperty("s3.local.dir", bucket.getPath());
        composerWithPhoto(photo("deal.jpg"));
        publish("Free coins for everyone");
        host.settle(5000);

        // the cloud's moderation refuses the post (683): the task is marked rejected, not retried
        assertTrue(CommunityArea.works(cloud).isEmpty());
        String refused = "This content could not be published because it breaks the community rules";
        assertEquals(refused, ((TextView) host.find("tv_state")).getText().toString());
        assertEquals(2, filesUnder(bucket));

        // deleting the task deletes the files it had uploaded
        host.tap("iv_delete");
        host.tap("Delete");
        host.settle(2000);
        assertNull(host.find("cl_upload_bar"));
        assertEquals(0, filesUnder(bucket));
    }
}
