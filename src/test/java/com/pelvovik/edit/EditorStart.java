package com.pelvovik.edit;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import res.ResServer;
import start.Host;

/**
 * The phone the editor's tests run on: a signed-in user (the community asks for one before a post),
 * a few short videos in the phone's media store, and the way from the main screen to the editor:
 * find tab, new post, "+", pick a video.
 */
public final class EditorStart {

    /** The phone's media store: the videos written by {@link #addVideo}. */
    public static class PhoneMedia extends ContentProvider {
        static final List<Object[]> VIDEOS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (projection == null) {
                // No projection: all columns, as the phone's media store gives them.
                projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().contains("video")) {
                return cursor;
            }
            for (Object[] video : VIDEOS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns._ID: row[i] = video[0]; break;
                        case MediaStore.MediaColumns.DATA: row[i] = video[1]; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[i] = "video/mp4"; break;
                        case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = video[0]; break;
                        case MediaStore.MediaColumns.SIZE: row[i] = new File((String) video[1]).length(); break;
                        case MediaStore.MediaColumns.BUCKET_ID: row[i] = "1"; break;
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                        case MediaStore.Video.VideoColumns.DURATION: row[i] = video[2]; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** What the app saved into the media store (an export), by its Uri; each row's file is in FILES. */
        static final Map<Uri, ContentValues> SAVED = new LinkedHashMap<>();
        static final Map<Uri, File> FILES = new HashMap<>();

        @Override public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, 1000 + SAVED.size());
            SAVED.put(row, new ContentValues(values));
            FILES.put(row, new File(getContext().getCacheDir(), "media-" + row.getLastPathSegment()));
            return row;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            FILES.remove(uri);
            return SAVED.remove(uri) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            ContentValues row = SAVED.get(uri);
            if (row == null) {
                return 0;
            }
            row.putAll(v);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = FILES.get(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    private EditorStart() {
    }

    /** Drags the editor's timeline with a finger so the playhead (in its middle) stands at toMs. */
    public static void scrollTimeline(Host host, int toMs) {
        ThumbHorizontalScrollView timeline = (ThumbHorizontalScrollView) host.find("hsv_timeline");
        int dx = timeline.getScrollX(toMs) - timeline.getScrollX();
        // the first touch slop of the finger's way does not scroll
        dx += Integer.signum(dx) * ViewConfiguration.get(timeline.getContext()).getScaledTouchSlop();
        float x = timeline.getWidth() / 2f + dx / 2f;
        float y = timeline.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - dx * step / 10f, y, 0));
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x - dx, y, 0));
        host.settle(1000);
    }

    /**
     * The editor's resource server on this machine (the setting the app reads), a signed-in user
     * whose upload configuration is known (what the find tab's new post checks), and an empty
     * media store. Stop the returned server after the test.
     */
    public static ResServer signedIn() throws IOException {
        ResServer res = ResServer.start(0);
        System.setProperty("editor.res.url", res.baseUrl());
        AppConfigKeeper.instance.putString("user_id", "1001");
        AppConfigKeeper.instance.putString("AWS_KEY", "local");
        PhoneMedia.VIDEOS.clear();
        PhoneMedia.SAVED.clear();
        PhoneMedia.FILES.clear();
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        return res;
    }

    /** Album for the editor (as SdkEntry.selectMediaNew opens it), tap the first video: the editor. */
    public static AbstractEditActivity pickFirstVideo(Host host) {
        return (AbstractEditActivity) tapFirstVideo(host);
    }

    /** As {@link #pickFirstVideo}; the screen the album opened (the tablet editor on a tablet configuration). */
    public static Activity tapFirstVideo(Host host) {
        host.startActivity(SelectMediaActivity.createEditIntent(host.application(), SelectMediaActivity.TYPE_VIDEO));
        host.settle(1500);
        host.tap("ivPhotoListThumbnail");
        host.settle(2000);
        return host.top();
    }

    /** Writes a short MP4 (1280 x 720, the given length) into the camera folder and the media store. */
    public static String addVideo(Context context, String name, int durationMs) throws IOException {
        File dir = new File(context.getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp4(durationMs, 1280, 720));
        }
        PhoneMedia.VIDEOS.add(0, new Object[]{(long) PhoneMedia.VIDEOS.size() + 1, file.getPath(), (long) durationMs});
        return file.getPath();
    }

    /**
     * The program's start as a second open: launcher, privacy agreement, registration, then the
     * next start goes through the splash (which sets the editor SDK up) to the main screen.
     */
    public static void startApp(Host host) {
        host.launch();
        if (host.find("btn_agree") != null) {
            host.tap("btn_agree");
            host.settle(1000);
        }
        host.launch();
        host.settle(1000);
    }

    /** From the main screen: find tab, new post, "+" (the album for the editor). */
    public static void openAlbumFromNewPost(Host host) {
        host.serveBinding("com.altavan.community.upload.UploadService");
        host.tap("fl_find");
        host.tap("iv_create_dynamic_post");
        host.tap("+");
        host.settle(1500);
    }

    // ------------------------------------------------------------------ a minimal MP4

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.write(part);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(body.size() + 8);
        data.writeBytes(type);
        body.writeTo(data);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        for (int v : values) data.writeInt(v);
        return out.toByteArray();
    }

    static byte[] mp4(int durationMs, int width, int height) throws IOException {
        byte[] ftyp = box("ftyp", "isom".getBytes("ISO-8859-1"), ints(0x200), "isommp41".getBytes("ISO-8859-1"));
        // mvhd v0: flags, created, modified, timescale, duration, rate, volume+reserved, matrix, pre-defined, next track
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000, 0x01000000, 0, 0),
                ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000), ints(0, 0, 0, 0, 0, 0, 2));
        // tkhd v0: flags, created, modified, track id, reserved, duration, reserved x2, layer+group, volume+reserved, matrix, size
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, durationMs, 0, 0, 0, 0),
                ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000), ints(width << 16, height << 16));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes("ISO-8859-1"), ints(0, 0, 0), new byte[]{0});
        byte[] trak = box("trak", tkhd, box("mdia", hdlr));
        return concat(ftyp, box("moov", mvhd, trak), box("mdat", new byte[64]));
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }
}
