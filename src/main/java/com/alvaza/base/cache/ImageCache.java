package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.alvaza.base.http.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Thumbnails kept in memory (a share of the app's heap) and as JPEG files in a cache folder. */
public class ImageCache {

    /** Where and how much to cache: a folder name under the app's cache dir, and the memory share (0.01..0.8). */
    public static class ImageCacheParams {
        final File diskCacheDir;
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            diskCacheDir = new File(base, uniqueName);
        }

        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> memory;
    private final File diskDir;

    public ImageCache(ImageCacheParams params) {
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memCacheSizePercent);
        memory = new LruCache<String, Bitmap>(Math.max(1024, kb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        diskDir = params.diskCacheDir;
    }

    public Bitmap getFromMemory(String key) {
        return memory.get(key);
    }

    /** The cache file a key's thumbnail is (or would be) stored in. */
    public File getDiskFile(String key) {
        return new File(diskDir, MD5.getMD5(key) + ".jpg");
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memory.put(key, bitmap);
        File file = getDiskFile(key);
        if (!file.exists()) {
            diskDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    public void clearMemory() {
        memory.evictAll();
    }
}
