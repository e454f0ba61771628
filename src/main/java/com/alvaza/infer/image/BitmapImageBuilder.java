/*
 * Collects a bitmap and a timestamp and wraps them as an InferImage backed by
 * BitmapImageProperties. The bitmap can be given directly or loaded from a content Uri through
 * MediaStore, and the timestamp stays 0 until set.
 */
package com.alvaza.infer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public final class BitmapImageBuilder {

    private Bitmap bitmap;
    private long timestamp;

    private BitmapImageBuilder() {
    }

    public static BitmapImageBuilder create() {
        return new BitmapImageBuilder();
    }

    /**
     * Each call creates a new InferImage with a reference count of 1 around the same bitmap. When
     * any one of them is closed down to zero, that shared bitmap is recycled.
     */
    public InferImage build() {
        return new InferImage(new BitmapImageProperties(bitmap, timestamp));
    }

    public BitmapImageBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BitmapImageBuilder setBitmap(Context context, Uri uri, long timestamp) throws IOException {
        // Decodes the image at the Uri through the context's ContentResolver and throws
        // IOException if it can't be read. The timestamp is set in the same step.
        this.bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        this.timestamp = timestamp;
        return this;
    }

    public BitmapImageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
