package com.dalrivio.publik.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Image processing, use graphics library
 */

public class GraphicsHelper {
    /**
     * Gets a bitmap of the rounded border
     *
     * @param bitmap      bitmap
     * @param pixels      round value
     * @param strokeWidth width of border
     * @param strokeColor color of border
     * @return round bitmap
     */
    public static Bitmap roundedBitmapWithBorder(Bitmap bitmap, int pixels, int strokeWidth, int strokeColor) {
        // The output has the input's size. The opaque black rounded rect is a mask, and SRC_IN
        // keeps bitmap pixels only inside it.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The paint still uses SRC_IN, so the border lands only on pixels inside the mask. A
        // transparent strokeColor, as passed by drawRoundedImageWithProgress, clears that band
        // instead of colouring it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;
    }

    /**
     * Draw an arc
     *
     * @param canvas      Canvas
     * @param w           Canvas width
     * @param h           Canvas height
     * @param strokeWidth arc stroke width
     * @param strokeColor Brush color
     * @param isVisable   whether the arc is drawn
     * @param drawValue   progress, (length / total length) * 100
     */
    public static void drawProgressArc(Canvas canvas, int w, int h, int strokeWidth, int strokeColor, boolean isVisable,
                                       int drawValue) {
        if (isVisable) {
            // The rect is inset by half the stroke so the stroke stays inside the w×h canvas.
            final Rect rect = new Rect(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
            final RectF rectF = new RectF(rect);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The arc starts at 270 degrees (the top) and sweeps clockwise. Integer math
            // truncates, so 33 gives 118 degrees rather than 118.8; 100 gives a full circle.
            canvas.drawArc(rectF, 270, 360 * drawValue / 100, false, paint);
        }
    }

    /**
     * Draw a bitmap
     *
     * @param canvas           Canvas
     * @param w                Canvas width
     * @param h                Canvas height
     * @param inputBitmap      bitmap
     * @param pixels           corner radius
     * @param strokeWidth      stroke width
     * @param strokeColor      brush color
     * @param strokeBackground brush background
     * @param isVisable        whether the progress arc is drawn
     * @param drawValue        progress, (length / total length) * 100
     */
    public static void drawRoundedImageWithProgress(Canvas canvas, int w, int h, Bitmap inputBitmap, int pixels,
                                                    int strokeWidth, int strokeColor, int strokeBackground,
                                                    boolean isVisable, int drawValue) {
        Bitmap bitmap = scaleBitmap(inputBitmap, w, h);
        Bitmap output = roundedBitmapWithBorder(bitmap, pixels, strokeWidth, 0);
        if (bitmap != inputBitmap) {
            bitmap.recycle();
        }
        // Unlike drawProgressArc, the image and arc are inset by the full stroke width.
        final Rect dstRect = new Rect(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        final RectF rectF = new RectF(dstRect);
        final float roundPx = pixels;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeBackground);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        canvas.drawBitmap(output, null, dstRect, null);
        output.recycle();

        if (isVisable) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawArc(new RectF(dstRect), 270, 360 * drawValue / 100, false, paint);
        }
    }

    /**
     * Draw a bitmap
     *
     * @param canvas           Canvas
     * @param w                Canvas width
     * @param h                Canvas height
     * @param inputBitmap      bitmap
     * @param strokeWidth      stroke width
     * @param strokeColor      brush color
     * @param strokeBackground brush background
     * @param pixels           corner radius
     */
    public static void drawRoundedImageWithBorder(Canvas canvas, int w, int h, Bitmap inputBitmap, int strokeWidth,
                                                  int strokeColor, int strokeBackground, int pixels) {
        Bitmap bitmap = scaleBitmap(inputBitmap, w, h);
        Bitmap output = toRoundedBitmap(bitmap, pixels);
        if (bitmap != inputBitmap) {
            bitmap.recycle();
        }
        final RectF rectF = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        final float roundPx = pixels;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeBackground);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setColor(Color.BLACK);
        // The source rect assumes scaleBitmap produced exactly w×h.
        canvas.drawBitmap(output, new Rect(0, 0, w, h), rectF, paint);
        output.recycle();

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
    }

    /**
     * Rounded bitmap
     *
     * @param bitmap bitmap
     * @param pixels round value
     * @return rounded bitmap
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Converts drawable to bitmap
     *
     * @param drawable Drawable
     * @return bitmap，If the bitmap can't be obtained, null is returned
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Existing bounds win, with intrinsic size as the fallback. Null is returned when neither
        // is positive, as with drawables that report -1 intrinsic size.
        Rect bounds = drawable.getBounds();
        if (null == bounds || bounds.isEmpty()) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                return drawableToSizedBitmap(drawable, w, h);
            }
        } else {
            return drawableToSizedBitmap(drawable, bounds.width(), bounds.height());
        }
        return null;
    }

    /**
     * Drawable to specified width and height bitmap
     *
     * @param drawable Drawable
     * @param w        bitmap width
     * @param h        height bitmap
     * @return bitmap，If the bitmap can't be obtained, null is returned
     */
    public static Bitmap drawableToSizedBitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing a recycled bitmap throws, so the fresh bitmap is released and null returned
        // instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            bitmap.recycle();
            return null;
        }
        // This overwrites the drawable's own bounds as a side effect.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scale bitmap
     *
     * @param bm source bitmap
     * @param w  target width
     * @param h  target height
     * @return bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix m = new Matrix();
        // The scale is non-uniform and does not keep the aspect ratio. For example, 200×100 to
        // 100×100 scales x by 0.5 and y by 1.0.
        m.postScale(w / (float) width, h / (float) height);
        return Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
    }
}
