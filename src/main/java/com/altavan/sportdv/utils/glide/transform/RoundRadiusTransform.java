/*
 * Rounds a chosen subset of a bitmap's four corners via Glide's
 * TransformationUtils.roundedCorners, passing the radius for each corner whose flag is set and 0
 * for the rest. The radius comes from the constructor and the flags from setCorners; every flag
 * starts false, so until setCorners is called all four corners get 0. updateDiskCacheKey, equals
 * and hashCode each combine the radius with all four flags, so differently configured instances do
 * not share cache entries.
 */
package com.altavan.sportdv.utils.glide.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * @@desc glide圆角处理
 */
public class RoundRadiusTransform extends BitmapTransformation {
    /**
     * Fixed identifier bytes, encoded with Key.CHARSET, written first into the disk cache key.
     */
    public static final byte[] idBytes = "com.xxx.xxx.xxxx.xxx.RoundRadiusTransform".getBytes(Key.CHARSET);
    public int radius;
    /**
     * Each flag selects whether its corner receives the radius; they are read at transform time.
     */
    public boolean topLeft, topRight, bottomLeft, bottomRight;

    public RoundRadiusTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // The radius goes in as four big-endian bytes, e.g. 16 becomes 00 00 00 10.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        // The flags are packed as bits topLeft 1, topRight 2, bottomLeft 4, bottomRight 8;
        // rounding only the two top corners writes 3.
        messageDigest.update((byte) ((topLeft ? 1 : 0) | (topRight ? 2 : 0) | (bottomLeft ? 4 : 0) | (bottomRight ? 8 : 0)));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // roundedCorners takes the radii in the order topLeft, topRight, bottomRight, bottomLeft,
        // so the last two are swapped relative to setCorners.
        return TransformationUtils.roundedCorners(pool, toTransform, topLeft ? radius : 0, topRight ? radius : 0, bottomRight ? radius : 0, bottomLeft ? radius : 0);
    }

    /**
     * Parameter order is topLeft, topRight, bottomLeft, bottomRight.
     */
    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundRadiusTransform) {
            RoundRadiusTransform other = (RoundRadiusTransform) o;
            // Equality uses radius and corner flags, matching hashCode below.
            return radius == other.radius && topLeft == other.topLeft && topRight == other.topRight
                    && bottomLeft == other.bottomLeft && bottomRight == other.bottomRight;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds bottomRight outward through bottomLeft, topRight, topLeft and radius, then mixes
        // in a fixed constant, so the same five fields that decide equals decide the hash.
        return Util.hashCode(20636407, Util.hashCode(radius, Util.hashCode(topLeft, Util.hashCode(topRight,
                Util.hashCode(bottomLeft, Util.hashCode(bottomRight))))));
    }
}
