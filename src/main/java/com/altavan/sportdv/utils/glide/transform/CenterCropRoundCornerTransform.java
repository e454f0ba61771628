/*
 * Produces a Glide bitmap that the parent CenterCrop first crops to the requested size, then
 * redraws with all four corners rounded by the same radius. transform passes the cropped bitmap to
 * roundCorners, which paints it through a BitmapShader onto a same-sized ARGB_8888 bitmap from the
 * pool or newly created. equals, hashCode and updateDiskCacheKey all include the radius, so
 * instances with different radii get separate cache entries.
 */
package com.altavan.sportdv.utils.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class CenterCropRoundCornerTransform extends CenterCrop {
    private static final String ID = "com.altavan.sportdv.utils.glide.transform.CenterCropRoundCornerTransform";
    /**
     * Used as both the x and y radius of every corner, in pixels; 0 draws a plain rectangle. It is
     * read each time equality, hash or cache key are computed.
     */
    public int radius=0;//圆角弧度

    public CenterCropRoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Cropping comes first so the corners are rounded on the final output size; rounding first
        // would let the crop cut the rounded edges away.
        Bitmap result = super.transform(pool, source, outWidth, outHeight);
        return roundCorners(pool, result);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropRoundCornerTransform
                && ((CenterCropRoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text is ID followed by the radius in decimal, e.g. radius 12 appends "12".
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }

    public final Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;
        int width = source.getWidth();
        int height = source.getHeight();
        // Falls back to a new bitmap when the pool yields null; either way the output matches the
        // cropped source size.
        Bitmap destination = pool.get(width, height,
                Bitmap.Config.ARGB_8888);
        if (destination == null) {
            destination = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(destination);
        Paint paint = new Paint();
        // The shader has no matrix, so source pixels map one to one onto the destination
        // rectangle.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Only pixels inside the rounded rectangle are painted; the corner areas keep whatever the
        // destination held, which is transparent for a freshly created bitmap.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return destination;
    }

}
