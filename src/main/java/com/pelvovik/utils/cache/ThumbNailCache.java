package com.pelvovik.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The timeline's thumbnails: in memory (an eighth of the heap) and, once init names a folder,
 * on disk as JPEG files named by their key.
 */
public class ThumbNailCache {

    private static ThumbNailCache instance;

    private final LruCache<String, Bitmap> memory;
    private File dir;

    public static synchronized ThumbNailCache getInstance() {
        if (instance == null) {
            instance = new ThumbNailCache();
        }
        return instance;
    }

    private ThumbNailCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The folder the thumbnails are kept in on disk.
     */
    public synchronized void init(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public Bitmap getBitmap(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = null;
        File file = file(key);
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        memory.put(key, bitmap);
        File file = file(key);
        if (file != null && !file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    private synchronized File file(String key) {
        return dir == null ? null : new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".jpg");
    }

    public void clearMemory() {
        memory.evictAll();
    }

    /**
     * Forgets the thumbnails in memory and the disk folder.
     */
    public synchronized void release() {
        memory.evictAll();
        dir = null;
    }

    /**
     * Forgets the thumbnails in memory and deletes those on disk (the folder stays).
     */
    public synchronized void clear() {
        memory.evictAll();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Bytes of the thumbnails on disk.
     */
    public synchronized long getSize() {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private final java.util.Map<String, com.dalrivio.publik.model.ThumbInfo> infos = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The load state kept for key (null when none was put).
     */
    public com.dalrivio.publik.model.ThumbInfo getInfo(String key) {
        return TextUtils.isEmpty(key) ? null : infos.get(key);
    }

    public void putInfo(String key, com.dalrivio.publik.model.ThumbInfo info) {
        if (!TextUtils.isEmpty(key) && info != null) {
            infos.put(key, info);
        }
    }
}
