package com.altavan.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.altavan.picture.entity.LocalMedia;
import com.altavan.picture.entity.LocalMediaFolder;
import com.altavan.picture.helper.PictureSelectionConfig;
import com.altavan.picture.util.LocalMediaPageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMediaPickTest {

    /** The phone's media store for the test: three images in two folders and one video. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Rows are positional and must line up with the projection the loader asks for; index 3 is
         * the bucket id that query filters on, and index 8 is the duration read back below (15000
         * for the video).
         */
        private static final Object[][] IMAGES = {
                {1L, "/sdcard/DCIM/Camera/a.jpg", "a.jpg", 10L, "Camera", "image/jpeg", 4000, 3000, 0L, 500L, 300L, 0},
                {2L, "/sdcard/DCIM/Camera/b.jpg", "b.jpg", 10L, "Camera", "image/jpeg", 4000, 3000, 0L, 600L, 100L, 0},
                {3L, "/sdcard/Pictures/Shots/c.png", "c.png", 20L, "Shots", "image/png", 1080, 1920, 0L, 700L, 200L, 90},
        };
        private static final Object[][] VIDEOS = {
                {4L, "/sdcard/DCIM/Camera/d.mp4", "d.mp4", 10L, "Camera", "video/mp4", 1920, 1080, 15000L, 9000L, 400L, 0},
        };

        @Override public boolean onCreate() { return true; }

        /**
         * Chooses VIDEOS when the URI path contains "video", otherwise IMAGES. Selection and sort
         * are ignored and only args[0] is matched against each row's bucket id, so null args
         * return every row. Rows come out in array order, so the newest-first order asserted below
         * comes from the loader.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor rejects a row whose length differs from the projection's column count,
            // so a projection without twelve columns fails on addRow.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : uri.getPath().contains("video") ? VIDEOS : IMAGES) {
                if (args == null || String.valueOf(row[3]).equals(args[0])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    @After
    public void tearDown() {
        LocalMediaPageLoader.release();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so callbacks posted there can run; on timeout it returns null and the caller's next
     * dereference fails.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /** The picker's folder list and first page come from the phone's media, newest first. */
    @Test
    public void picksFoldersAndPagesFromPhoneMedia() throws Exception {
        PictureSelectionConfig config = new PictureSelectionConfig();
        config.setPageSize(2);
        LocalMediaPageLoader loader =
                LocalMediaPageLoader.getInstance(RuntimeEnvironment.getApplication(), config);

        AtomicReference<List<LocalMediaFolder>> folders = new AtomicReference<>();
        // Expected: an all-media entry with bucket id -1 and four items, whose cover is the
        // content URI for the video's id 4, then Camera with three and Shots with one.
        loader.loadAllMedia((data, page, more) -> folders.set(data));
        List<LocalMediaFolder> list = await(folders);
        assertEquals(3, list.size());
        assertEquals(-1L, list.get(0).getBucketId());
        assertEquals(4, list.get(0).getImageNum());
        assertEquals("content://media/external/video/media/4", list.get(0).getFirstImagePath());
        assertEquals("Camera", list.get(1).getName());
        assertEquals(3, list.get(1).getImageNum());

        AtomicReference<Object[]> page = new AtomicReference<>();
        // Bucket 10 holds d, a and b: page 1 of size 2 gives d and a with more set, page 2 gives
        // only b with more cleared.
        loader.loadPageMediaData(10L, 1, 2, (data, p, more) -> page.set(new Object[]{data, more}));
        Object[] first = await(page);
        List<LocalMedia> media = (List<LocalMedia>) first[0];
        assertEquals(2, media.size());
        assertEquals("/sdcard/DCIM/Camera/d.mp4", media.get(0).getRealPath());
        assertEquals(15000L, media.get(0).getDuration());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", media.get(1).getRealPath());
        assertTrue((Boolean) first[1]);

        // Cleared first, since await returns as soon as the reference is non-null and would hand
        // back page 1 again.
        page.set(null);
        loader.loadPageMediaData(10L, 2, 2, (data, p, more) -> page.set(new Object[]{data, more}));
        Object[] second = await(page);
        assertEquals(1, ((List<LocalMedia>) second[0]).size());
        assertFalse((Boolean) second[1]);
    }

    /** Videos shorter than the config's minimum are left out of the picker. */
    @Test
    public void dropsVideosBelowMinimumLength() throws Exception {
        PictureSelectionConfig config = new PictureSelectionConfig();
        // The only video's duration, 15000, is below the 20-second minimum as the loader compares
        // them, so bucket -1 yields just the three images.
        config.setVideoMinSecond(20);
        AtomicReference<List<LocalMedia>> page = new AtomicReference<>();
        LocalMediaPageLoader.getInstance(RuntimeEnvironment.getApplication(), config)
                .loadPageMedia(-1L, 1, (data, p, more) -> page.set(data));
        List<LocalMedia> media = await(page);
        assertEquals(3, media.size());
        for (LocalMedia m : media) assertTrue(m.getMimeType().startsWith("image"));
    }
}
