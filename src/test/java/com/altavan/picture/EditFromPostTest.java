package com.altavan.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.FromStart;
import com.altavan.community.bean.DynamicDraft;
import com.altavan.community.bean.LocalMediaEx;
import com.altavan.community.ui.adapter.DynamicCreateImageAdapter;
import com.altavan.community.utils.DynamicDraftUtil;
import com.altavan.picture.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import filterlist.FilterListServer;
import start.Host;

/**
 * The image editor from the program's start, where the app opens it: a signed-in user's draft post
 * (Mine tab, Drafts) opens in the post screen, whose photo opens the editor
 * (PictureEditActivity.startEditForResult). The filter list comes from the filter-list server named
 * by the setting picture.filter.url; a chosen filter's lookup table is downloaded and applied, and
 * the next button writes the edited photo and hands it back to the post screen. The GL renderer is
 * the host's stand-in (ShadowGPUImageView).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.picture.postsandbox")
public class EditFromPostTest {
    private CloudServer cloud;
    private FilterListServer filters;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        filters = FilterListServer.start(0);
        System.setProperty("picture.filter.url", filters.listUrl());
        FromStart.online();
    }

    @After
    public void tearDown() {
        System.clearProperty("picture.filter.url");
        filters.stop();
        cloud.stop();
    }

    /** A photo of the phone's camera folder, and a draft post holding it, as the post screen saves one. */
    private static File draftWithPhoto(Host host) throws Exception {
        File photo = new File(host.application().getExternalFilesDir(null), "DCIM/Camera/ride.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia(1L, photo.getPath(), photo.getPath(), "ride.jpg", "Camera", 0L,
                "image/jpeg", 40, 30, photo.length(), 10L, photo.lastModified() / 1000, 0, false, 0, false, null, 0,
                null, false);
        ArrayList<LocalMediaEx> list = new ArrayList<>();
        list.add(new LocalMediaEx(media, null, null));
        DynamicDraftUtil.INSTANCE.saveDraft(new DynamicDraft("Evening ride", System.currentTimeMillis(), list,
                null, -1, null, null));
        return photo;
    }

    @Test
    public void draftPhotoIsFilteredAndSavedBackToThePost() throws Exception {
        // The phone's GPU: OpenGL ES 2.0, which the editor's picture view asks for.
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000;
        AccountArea.addUser(cloud, "ann@example.com", "secret1", "Ann", "Lee");
        Host host = FromStart.logIn("ann@example.com", "secret1");
        shadowOf((ActivityManager) host.application().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gpu);
        File photo = draftWithPhoto(host);

        host.tap("fl_prefile");
        host.settle(800);
        FromStart.tapRow(host, "mine_list", 0);
        assertEquals("com.altavan.community.ui.draft.DynamicDraftActivity", host.top().getClass().getName());
        host.settle(800);
        FromStart.tapRow(host, "recyclerView", 0);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        RecyclerView images = (RecyclerView) host.find("image_list");
        DynamicCreateImageAdapter post = (DynamicCreateImageAdapter) images.getAdapter();
        assertEquals(photo.getPath(), post.getData().get(0).getLocalMedia().getEditedPath());

        FromStart.tapRow(host, "image_list", 0);
        host.settle(1500);
        assertEquals("com.altavan.picture.edit.image.PictureEditActivity", host.top().getClass().getName());
        assertTrue(filters.requests.contains("POST /list"));
        RecyclerView filterList = (RecyclerView) host.find("filter_list");
        // "none", then the server's two filters
        assertEquals(3, filterList.getAdapter().getItemCount());

        FromStart.tapRow(host, "filter_list", 1);
        FromStart.await(host, () -> filters.requests.contains("GET /files/Warm.png"));
        host.settle(1000);

        host.tap("edit_next_btn");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", host.top().getClass().getName());
        LocalMedia edited = post.getData().get(0).getLocalMedia();
        assertEquals("Warm", edited.getPicEditInfo().getFilterName());
        File written = new File(edited.getEditedPath());
        assertTrue(written.isFile());
        assertTrue(!written.equals(photo));
    }
}
