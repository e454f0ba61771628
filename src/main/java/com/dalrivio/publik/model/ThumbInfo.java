package com.dalrivio.publik.model;

import android.graphics.Bitmap;

/**
 * A timeline thumbnail's state in the cache: its picture (when there is one) and whether it is
 * being loaded.
 */
public class ThumbInfo {

    public Bitmap bitmap;
    public boolean loading;

    public ThumbInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
