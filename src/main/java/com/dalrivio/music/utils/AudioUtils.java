/*
 * Reads the device's external audio entries from the MediaStore into MusicData objects and removes
 * index rows whose file is gone. scanLocalAudio runs on the caller's thread and walks a cursor in
 * default sort order. It collects the ids of entries with a missing file and, after the cursor is
 * closed, hands them to deleteAudio, which deletes them one by one on a pool thread. Zero
 * durations are filled in by probing the media itself, through a content URI on Android Q and
 * later and through the file path before that.
 */
package com.dalrivio.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.MusicData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioUtils {
    /**
     * 删除媒体库中文件已不存在的记录
     */
    public static void deleteAudio(Context context, List data) {
        // The deletions run asynchronously, so scanLocalAudio returns before stale rows are
        // removed and a scan started right after may still see them.
        ThreadPoolUtils.executeEx(() -> {
            final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            for (int i = 0, len = data.size(); i < len; i++) {
                // One delete per id, matching the _id column against the id's string form, e.g. 42
                // becomes "42".
                contentResolver.delete(uri, "_id = ? ", new String[]{data.get(i) + ""});
            }
        });
    }

    /**
     * 扫描媒体库本地音乐
     * 此方法涉及读取全部音乐文件，耗时可能较长
     */
    public static ArrayList<MusicData> scanLocalAudio(Context context) {
        ArrayList<MusicData> list = new ArrayList<>();
        boolean isVersionQMore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;//此处限制为外部存储
        ContentResolver resolver = context.getContentResolver();
        // A null projection returns all columns; if the query gives a null cursor the method
        // returns an empty list and deletes nothing.
        Cursor cursor = resolver.query(uri, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        List<Integer> dataDelete = new ArrayList<>();
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                final File file = new File(path);
                // Rows whose file no longer exists are left out of the result and queued for
                // removal from the index.
                if (!file.exists()) {
                    dataDelete.add(id);
                    continue;
                }
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                // Android Q 及以上通过 content uri 读取媒体信息
                String mediaPath = path;
                if (isVersionQMore) {
                    Uri data = ContentUris.withAppendedId(uri, id);
                    mediaPath = data.toString();
                }

                // Only a stored duration of zero triggers probing; the probe result is scaled by
                // 1000 and truncated, e.g. 3.5 gives 3500.
                if (duration == 0) {
                    duration = (long) (VirtualAudio.getMediaInfo(mediaPath, null) * 1000);
                }

                MusicData musicData = new MusicData(path);
                musicData.setLocalPath(path);
                musicData.setName(name);
                musicData.setDuration(duration);
                list.add(musicData);
            }
            } finally {
                // Closing in finally releases the cursor even when a column lookup throws.
                cursor.close();
            }
        }
        // Deletion starts only after the cursor is closed and only when at least one stale row was
        // found.
        if (dataDelete.size() > 0) {
            deleteAudio(context, dataDelete);
        }
        return list;
    }
}
