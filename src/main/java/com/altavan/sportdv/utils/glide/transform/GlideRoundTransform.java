/*
 * Rounds the corners of a Glide bitmap without resizing it. transform hands the input straight to
 * roundCorners, which draws it through a BitmapShader into a same-sized ARGB_8888 bitmap taken
 * from the pool or created. The radius is a static field, so every instance shares one value and
 * reads it at draw time.
 */
package com.altavan.sportdv.utils.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * @@desc Glide 4.x 圆角处理
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Shared by every instance, so setting it changes all later transform calls; the default 0
     * gives square corners.
     */
    public static float radius = 0.0f;

    /**
     * Returns null for a null source; otherwise the result has the source's own width and height.
     */
    private static android.graphics.Bitmap roundCorners(BitmapPool pool, android.graphics.Bitmap source) {
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        android.graphics.Bitmap destination
                = pool.get(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        if (destination == null) {
            destination = android.graphics.Bitmap.createBitmap(source.getWidth(), source.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        }

        android.graphics.Canvas canvas = new android.graphics.Canvas(destination);
        android.graphics.Paint paint = new android.graphics.Paint();
        // With no shader matrix the source maps one to one onto the destination, and CLAMP only
        // affects pixels past the edges.
        paint.setShader(new android.graphics.BitmapShader(source, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        android.graphics.RectF rectF = new android.graphics.RectF(0, 0, source.getWidth(), source.getHeight());
        // Corners outside the rounded rectangle are left unpainted, so a new bitmap shows them
        // transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return destination;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    public android.graphics.Bitmap transform(BitmapPool pool, android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used: a 400x300 input stays 400x300 whatever size the
        // target asked for.
        return roundCorners(pool, toTransform);
    }
}
