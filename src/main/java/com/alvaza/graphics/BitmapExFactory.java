package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files into BitmapEx, with the bounds-only and sampling options of BitmapFactory.
 */
public class BitmapExFactory {

    public static class Options {
        public boolean inJustDecodeBounds;
        public int inSampleSize = 1;
        public int outWidth;
        public int outHeight;
    }

    /**
     * With inJustDecodeBounds only outWidth and outHeight are filled and null is returned.
     * Otherwise null when the file can't be decoded.
     */
    public static BitmapEx decodeFile(String path, Options options) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = options.inJustDecodeBounds;
        opts.inSampleSize = options.inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        options.outWidth = opts.outWidth;
        options.outHeight = opts.outHeight;
        if (bitmap == null) {
            return null;
        }
        BitmapEx result = BitmapEx.createBitmap(bitmap);
        bitmap.recycle();
        return result;
    }
}
