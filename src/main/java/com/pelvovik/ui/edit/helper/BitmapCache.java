package com.pelvovik.ui.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The small bitmaps the timeline draws again and again (icons, the placeholder), decoded once and
 * kept until recycle().
 */
public class BitmapCache {
    private static volatile BitmapCache instance;

    private final HashMap<String, Bitmap> cache = new HashMap<>();

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private BitmapCache() {
    }

    /**
     * The bitmap of a drawable resource, or null if it cannot be decoded.
     */
    public synchronized Bitmap initBmp(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The bitmap of an asset file, or null if it is missing or cannot be decoded.
     */
    public synchronized Bitmap initAssetBmp(Context context, String assetName) {
        String key = "asset:" + assetName;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void recycle() {
        for (Bitmap bitmap : cache.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cache.clear();
    }
}
