/*
 * Fakes the phone's photo album so the picture selector inside the app finds one real JPEG, then
 * walks the avatar flow from Settings through Profile to the album and back. PhoneMedia answers
 * every media-store query with one row built from its static photo field. Stream suppliers on the
 * content resolver serve that same file's bytes for two content URIs, so the row's metadata and
 * the served contents agree. The photo is written before either is registered. The required
 * permissions are granted before login, and the end checks both the server's stored avatar and the
 * local user record.
 */
package com.altavan.sportdv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cloud.AccountArea;
import cloud.CloudServer;
import start.Host;

/**
 * Avatar from Settings, Profile: the photo picked from the phone's album is cropped square, compressed and uploaded;
 * the server keeps it as the user's avatar and the app stores the new address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.account.avatartestsandbox")
public class AvatarTest {
    private static CloudServer server;

    /** The phone's media store: one photo in Camera, answered in the columns that are asked for. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query reads the path, size and
         * name from it, so a query before that would throw on null.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }

        /**
         * The uri, selection, arguments and sort order are ignored: every call needs a non-null
         * projection and returns exactly one row whose columns follow the projection in order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] names = new String[projection.length];
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Column expressions are split at " as ", found case-insensitively, and the cursor
                // column takes the trimmed alias; e.g. "COUNT(_id) AS c" has " AS " at index 10,
                // so substring(14) names the column "c".
                int as = column.toLowerCase().indexOf(" as ");
                names[i] = as < 0 ? column : column.substring(as + 4).trim();
                row[i] = value(column.toLowerCase(), names[i]);
            }
            MatrixCursor cursor = new MatrixCursor(names);
            cursor.addRow(row);
            return cursor;
        }

        private static Object value(String column, String name) {
            // The test is made on the whole lower-cased expression, so "COUNT(_id) AS c" yields 1
            // whatever its alias, which agrees with the single row returned.
            if (column.startsWith("count")) return 1;
            switch (name) {
                case "_id": return 1L;
                // _data and _size are read from the real file, so the path and byte count match
                // what the stream suppliers deliver.
                case "_data": return photo.getPath();
                case "mime_type": return "image/jpeg";
                case "width": case "height": return 400;
                case "duration": case "orientation": return 0;
                case "_size": return photo.length();
                case "bucket_id": return 10L;
                case "bucket_display_name": return "Camera";
                case "_display_name": return photo.getName();
                case "date_added": case "date_modified": case "datetaken": return 1700000000L;
                // Any column not listed here reads as null.
                default: return null;
            }
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Nothing can be written: inserts return null, and deletes and updates report zero rows
         * changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        server = AccountJobs.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    @Test
    public void aPickedPhotoBecomesTheAvatarOnTheServer() throws IOException {
        // The photo sits under the external files folder in DCIM/Camera; mkdirs creates the
        // missing folders first, because FileOutputStream does not create directories.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera/me.jpg");
        photo.getParentFile().mkdirs();
        // A 400 by 300 bitmap in one colour, so the picture is not square and the square crop has
        // to trim it.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Written as JPEG at quality 90, matching the mime_type the provider reports.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhoneMedia.photo = photo;
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // Both the images URI and the files URI for id 1 match the _id the provider returns; each
        // supplier call opens a new FileInputStream, so every read starts at the first byte.
        for (String uri : new String[]{"content://media/external/images/media/1", "content://media/external/file/1"}) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.parse(uri), () -> {
                try {
                    return new java.io.FileInputStream(photo);
                } catch (FileNotFoundException e) {
                    // The checked FileNotFoundException is rethrown unchecked because the supplier
                    // lambda cannot declare it.
                    throw new IllegalStateException(e);
                }
            });
        }
        // The grant covers the older storage permissions and also the per-media read permissions
        // of newer Android levels, so whichever set the selector asks for is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                "android.permission.CAMERA");

        AccountArea.addUser(server, "kim@example.com", "secret1", "Kim", "Quay");
        Host host = AccountJobs.logIn("kim@example.com", "secret1");
        AccountJobs.openSettings(host);
        host.tap("tv_profile_page");
        host.tap("iv_avatar");
        assertEquals("com.altavan.sportdv.ui.profile.AvatarActivity", host.top().getClass().getName());
        host.tap("btn_modify_avatar");
        host.tap("tv_from_album");
        host.settle(2000);
        // The selector's own activity must be on top before its picture cell ivPicture is tapped.
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", host.top().getClass().getName());
        host.tap("ivPicture");
        host.settle(1000);
        // ps_complete_select confirms the pick, and the long settle that follows covers the crop,
        // compression and upload before anything is checked.
        host.tap("ps_complete_select");
        host.settle(3000);

        assertEquals("com.altavan.sportdv.ui.profile.AvatarActivity", host.top().getClass().getName());
        // The server's avatar must be a URL under the server's base URL plus /files/; the value
        // itself is the assertion message, so a failure shows what was stored.
        String avatar = AccountArea.users(server).get("kim@example.com").get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/files/"));
        // The local database's user record must hold exactly the same address as the server.
        assertEquals(avatar, com.altavan.sportdv.db.LocalDataBase.getInstance().getUserInfoDAO().get().getAvatar());
    }
}
