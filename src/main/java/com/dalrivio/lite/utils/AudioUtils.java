/*
 * Lists device audio from MediaStore's external audio table, sorted by title key, as WebMusicInfo
 * items with local path, display name and duration. Rows whose file no longer exists on disk are
 * left out. Their ids are deleted from MediaStore on a pool thread after the scan, so
 * scanLocalAudio returns without waiting for that cleanup.
 */
package com.dalrivio.lite.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.model.WebMusicInfo;

import java.util.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AudioUtils {

    public static Calendar calendar = Calendar.getInstance();

    /**
     * 扫描本地音乐数据
     */
    public static ArrayList<WebMusicInfo> scanLocalAudio(final Context context) {
        ArrayList<WebMusicInfo> infos = new ArrayList<>();
        // From Android 10 on, the duration probe gets a content URI built from the row id instead
        // of the file path.
        final boolean isQ = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = null;
        cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        List<Integer> list = new ArrayList<>();
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String localPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // 判断文件是否存在
                if (new File(localPath).exists()) {
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // 音乐地址，判断是否获取地址如果不能则提取地址
                    String path = isQ ? ContentUris.withAppendedId(uri, id).toString() : localPath;

                    // When MediaStore reports 0, the duration is probed from the media itself, and
                    // the probe's result is scaled by 1000 and truncated to an int.
                    if (duration == 0) {
                        duration = (int) (VirtualAudio.getMediaInfo(path, null) * 1000);
                    }
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    WebMusicInfo info = new WebMusicInfo();
                    info.setLocalPath(localPath);
                    info.setMusicName(title);
                    info.setDuration(duration);
                    infos.add(info);
                } else {
                    // 如果不存在就加入容器中
                    list.add(id);
                }
            }
            } finally {
                // Closes the cursor even when a column lookup throws partway through the scan.
                cursor.close();
            }
        }
        // Deletion is queued only when at least one stale row was found.
        if (list.size() > 0) {
            // 如果不存在就删除
            deleteAudios(context, list);
        }
        return infos;
    }

    public static void deleteAudios(final Context context, final List<Integer> list) {
        // Each stale id is deleted with its own "_id = ?" call, and one argument array is reused
        // for every call.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Objects.toString(externalContentUri);
                ContentResolver contentResolver = context.getContentResolver();
                int size = list.size();
                String where = MediaStore.Audio.Media._ID + " = ? ";
                String[] selectionArgs = new String[1];
                for (int index = 0; index < size; index++) {
                    selectionArgs[0] = list.get(index) + "";
                    contentResolver.delete(externalContentUri, where, selectionArgs);
                }
            }
        });
    }
}
