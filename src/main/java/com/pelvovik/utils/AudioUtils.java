/*
 * Reads the device's audio library through MediaStore, sorted by TITLE_KEY, and turns each row
 * whose file is on disk into a WebMusicInfo; a duration MediaStore leaves at 0 is measured with
 * VirtualAudio instead.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alvaza.VirtualAudio;
import com.pelvovik.model.WebMusicInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's own audio files, read from MediaStore.
 */
public class AudioUtils {

    /**
     * Every audio file in MediaStore whose file still exists, sorted by title. A duration
     * MediaStore does not know is read from the file (ms).
     */
    public static ArrayList<WebMusicInfo> queryLocalMusic(Context context) {
        ArrayList<WebMusicInfo> list = new ArrayList<>();
        // Without a context there is no ContentResolver, so the empty list is returned.
        if (context == null) {
            return list;
        }
        // Try-with-resources closes the cursor on every path out, including the early return and
        // an exception.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.TITLE_KEY)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration == 0) {
                    // getMediaInfo's result is taken as seconds: 3.5 becomes 3500 ms, and the cast
                    // drops any fraction of a millisecond.
                    duration = (int) (VirtualAudio.getMediaInfo(path, null) * 1000);
                }
                WebMusicInfo info = new WebMusicInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                info.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                info.setLocalPath(path);
                info.setDuration(duration);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
