package com.altavan.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.AppUtil;
import com.altavan.commlib.utils.RxBus;
import com.altavan.picture.event.PhotoEditEvent;
import com.altavan.picture.entity.LocalMedia;
import com.altavan.picture.helper.PictureSelectionConfig;
import com.altavan.picture.helper.PictureSelectorModel;
import com.altavan.picture.util.LocalMediaPageLoader;

import filterlist.FilterListServer;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import start.Host;

/**
 * The picker as Android starts it from the manifest (nothing in the build opens it yet): it reads
 * the phone's media store, shows the media grid and the folder popup, and hands the picked media back under
 * "extra_result_media" and their paths under "data".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.picture.selectorsandbox")
public class PictureSelectorScreenTest {

    /** The phone's media store: two photos in Camera, one in Shots, and a video in the app's own AKASO folder. */
    public static class PhoneMedia extends ContentProvider {
        /** Where the phone's files are ("/sdcard" in the rows). */
        static String root = "/sdcard";
        /** Whether the phone has the AKASO video; without it there is no AKASO folder. */
        static boolean withAkaso = true;

        private static final Object[][] IMAGES = {
                {1L, "/sdcard/DCIM/Camera/a.jpg", "a.jpg", 10L, "Camera", "image/jpeg", 4000, 3000, 0L, 500L, 300L, 0},
                {2L, "/sdcard/DCIM/Camera/b.jpg", "b.jpg", 10L, "Camera", "image/jpeg", 4000, 3000, 0L, 600L, 100L, 0},
                {3L, "/sdcard/Pictures/Shots/c.png", "c.png", 20L, "Shots", "image/png", 1080, 1920, 0L, 700L, 200L, 90},
        };
        private static final Object[][] VIDEOS = {
                {4L, "/sdcard/DCIM/AKASO/d.mp4", "d.mp4", 30L, "AKASO", "video/mp4", 1920, 1080, 15000L, 9000L, 400L, 0},
        };

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : uri.getPath().contains("video") ? (withAkaso ? VIDEOS : new Object[0][]) : IMAGES) {
                if (args == null || String.valueOf(row[3]).equals(args[0])) {
                    Object[] copy = row.clone();
                    copy[1] = ((String) row[1]).replace("/sdcard", root);
                    cursor.addRow(copy);
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // The files behind the rows: small pictures and a video file.
        File root = new File(host.application().getExternalFilesDir(null), "sdcard");
        PhoneMedia.root = root.getPath();
        for (Object[] row : PhoneMedia.IMAGES) {
            writePicture(new File(root, ((String) row[1]).substring("/sdcard/".length())));
        }
        File video = new File(root, "DCIM/AKASO/d.mp4");
        video.getParentFile().mkdirs();
        try {
            Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(host.application()).grantPermissions(AppUtil.getMediaPermissions());
        PictureSelectionConfig config = new PictureSelectionConfig();
        config.setEdit(false);
        PictureSelectorModel.Companion.setConfig(config);
    }

    private String phonePath(String path) {
        return path.replace("/sdcard", PhoneMedia.root);
    }

    @After
    public void tearDown() {
        PictureSelectorModel.Companion.setConfig(null);
        LocalMediaPageLoader.release();
        PhoneMedia.withAkaso = true;
    }

    private static void writePicture(File file) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tapCell(RecyclerView grid, int position, int id) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? cell : cell.findViewById(id)).performClick();
    }

    @Test
    public void picksPhotoAndVideoThroughFolderPopup() {
        Activity activity = host.startActivity("com.altavan.picture.PictureSelectorActivity");
        host.settle(1500);
        PictureSelectorActivity picker = (PictureSelectorActivity) activity;
        RecyclerView grid = (RecyclerView) host.find("picture_recycler");
        // All media, newest first: the video d.mp4, then the images.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("All media", ((TextView) host.find("picture_title")).getText().toString());

        tapCell(grid, 0, R.id.btnCheck);
        assertEquals("1 videos, 0 photos selected", ((TextView) picker.findViewById(R.id.select_view_pic)).getText().toString());

        // The folder popup lists all media and the two folders; choosing "Shots" shows its one image.
        host.tap("picture_title");
        assertTrue(picker.getFolderWindow().isShowing());
        RecyclerView folders = picker.getFolderWindow().getContentView().findViewById(R.id.folder_list);
        assertEquals(4, folders.getAdapter().getItemCount());
        int shots = -1;
        for (int i = 0; i < picker.getFolderWindow().getFolders().size(); i++) {
            if (picker.getFolderWindow().getFolder(i).getName().equals("Shots")) shots = i;
        }
        tapCell(folders, shots, 0);
        host.settle(1000);
        assertEquals("Shots", ((TextView) host.find("picture_title")).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
        tapCell(grid, 0, R.id.btnCheck);

        host.tap("next_btn");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        List<String> paths = result.getStringArrayListExtra("data");
        assertEquals(2, paths.size());
        assertEquals(phonePath("/sdcard/DCIM/AKASO/d.mp4"), paths.get(0));
        assertEquals(phonePath("/sdcard/Pictures/Shots/c.png"), paths.get(1));
        ArrayList<LocalMedia> media = result.getParcelableArrayListExtra("extra_result_media");
        assertEquals("video/mp4", media.get(0).getMimeType());
    }
    /** A phone without an AKASO folder: the picker shows its photos instead of failing on the missing pinned folder. */
    @Test
    public void showsMediaWhenThereIsNoAkasoFolder() {
        PhoneMedia.withAkaso = false;
        host.startActivity("com.altavan.picture.PictureSelectorActivity");
        host.settle(1500);
        RecyclerView grid = (RecyclerView) host.find("picture_recycler");
        assertEquals(3, grid.getAdapter().getItemCount());
    }
    /** A video cell opens the player on it; a photo cell opens the full-screen preview, whose check and done hand the photo back through the picker. */
    @Test
    public void playsVideoAndPicksPhotoFromPreview() {
        PictureSelectorActivity picker =
                (PictureSelectorActivity) host.startActivity("com.altavan.picture.PictureSelectorActivity");
        host.settle(1500);
        RecyclerView grid = (RecyclerView) host.find("picture_recycler");

        tapCell(grid, 0, 0);
        host.settle(1000);
        PictureVideoPlayActivity player = (PictureVideoPlayActivity) host.top();
        assertEquals("content://media/external/video/media/4", player.getVideoPath());
        host.back();
        assertEquals(picker, host.top());

        host.settle(900);
        tapCell(grid, 1, 0);
        host.settle(1000);
        PicturePreviewActivity preview = (PicturePreviewActivity) host.top();
        assertEquals("2/4", ((TextView) host.find("picture_title")).getText().toString());
        host.tap("btnCheck");
        assertEquals("1", ((TextView) host.find("tvCheck")).getText().toString());
        host.tap("tv_ok");

        assertTrue(preview.isFinishing());
        assertTrue(picker.isFinishing());
        List<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("data");
        assertEquals(1, paths.size());
        assertEquals(preview.getSelectList().get(0).getRealPath(), paths.get(0));
    }
    /**
     * With the config's default (edit on), picked photos go to the editor, which asks the filter-list
     * server (setting picture.filter.url) for its filters; after toning and a crop, its next
     * button renders and writes each edited photo and hands the list to the post screen over RxBus.
     * The GL renderer is the host's stand-in (ShadowGPUImageView).
     */
    @Test
    public void pickedPhotoIsTonedInTheEditor() {
        PictureSelectorModel.Companion.setConfig(null);
        // The phone's GPU: OpenGL ES 2.0, which the editor's picture view asks for.
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) host.application().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gpu);
        FilterListServer filters;
        try {
            filters = FilterListServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("picture.filter.url", filters.listUrl());
        List<PhotoEditEvent> edited = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toFlowable(PhotoEditEvent.class)
                .subscribe(event -> edited.add((PhotoEditEvent) event));
        try {
            PictureSelectorActivity picker =
                    (PictureSelectorActivity) host.startActivity("com.altavan.picture.PictureSelectorActivity");
            host.settle(1500);
            RecyclerView grid = (RecyclerView) host.find("picture_recycler");
            tapCell(grid, 1, R.id.btnCheck);
            host.tap("next_btn");
            host.settle(1000);
            assertEquals("com.altavan.picture.edit.image.PictureEditActivity", host.top().getClass().getName());
            assertEquals("1/1", ((TextView) host.find("title_text")).getText().toString());

            // Filters: the list is asked of the filter-list server named by the setting.
            host.settle(1500);
            assertTrue(filters.requests.contains("POST /list"));

            // Toning: brightness up, as a drag of the slider ends.
            host.tap("palette_tab");
            host.settle(500);
            SeekBar slider = (SeekBar) host.find("filter_seekbar");
            slider.setProgress(80);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

            // Crop at the picture's own ratio: the crop screen writes the cut and hands it back.
            host.tap("btn_cut");
            host.settle(1000);
            assertEquals("com.altavan.picture.edit.image.PictureCropActivity", host.top().getClass().getName());
            host.tap("btn_ok");
            host.settle(1500);
            assertEquals("com.altavan.picture.edit.image.PictureEditActivity", host.top().getClass().getName());

            host.tap("edit_next_btn");
            host.settle(1500);
            assertEquals(1, edited.size());
            LocalMedia media = (LocalMedia) edited.get(0).getItems().get(0);
            File written = new File(media.getEditedPath());
            assertTrue(written.isFile());
            assertTrue(!written.getPath().equals(media.getRealPath()));
            assertEquals(80, media.getPicEditInfo().getBrightness());
            assertTrue(new File(media.getPicEditInfo().getCutImage().getCutPath()).isFile());
        } finally {
            subscription.dispose();
            System.clearProperty("picture.filter.url");
            filters.stop();
        }
    }
}
