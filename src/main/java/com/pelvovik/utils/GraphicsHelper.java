/*
 * Draws rounded, bordered and progress-ringed bitmaps onto canvases and converts drawables to
 * bitmaps. getRoundedCornerBitmap masks a bitmap to a rounded rectangle by drawing the shape first
 * and then the bitmap with SRC_IN, so only pixels inside the shape remain.
 * drawRoundBitmapWithBorder and drawRoundedBitmap build on it and recycle the temporary bitmaps
 * they create. Progress arcs start at 270 degrees, the top of the circle, and sweep clockwise by
 * the progress percentage of 360.
 */
package com.pelvovik.utils;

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

public class GraphicsHelper {

    /**
     * 圆角裁剪,带边框
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int borderRxy, int borderWidth, int borderColor) {
        // A new ARGB_8888 bitmap of the same size; the input is left unchanged and the caller owns
        // the result.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = Color.BLACK;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = borderRxy;

        paint.setAntiAlias(true);
        paint.setColor(color);

        // Fully transparent start, so the corners outside the round rect stay transparent.
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the black round rect left alpha; the black itself
        // is replaced by the bitmap's colors.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // SRC_IN is still set, so the border is drawn only over existing pixels, and the stroke,
        // centered on the bitmap edge, loses its outer half to clipping. Callers in this file pass
        // color 0, which under SRC_IN turns that band transparent.
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;
    }

    public static void drawProgressArc(Canvas canvas, int bitmapW, int bitmapH, int roundRect, int color, boolean showProgress, int progess) {
        if (showProgress) {
            // Insets the rect by half the stroke width so the whole ring stays inside bitmapW by
            // bitmapH.
            int xy = roundRect / 2;
            Rect r = new Rect(xy, xy, bitmapW - xy, bitmapH - xy);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Circle color
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundRect);
            // Initial Angle
            int start_angle = 270;
            // Sweep Angle
            int sweep_angle = progess * 360 / 100;
            RectF rectF = new RectF(r);
            canvas.drawArc(rectF, start_angle, sweep_angle, false, paint);
        }
    }


    /**
     * 获取一个圆角图片
     *
     * @param bitmapW     圆角图片总宽度，包含圆角部分
     * @param bitmapH     圆角图片总高度，包含圆角部分
     * @param srcBitmap   原图片
     * @param borderRroup 圆角半径
     * @param boundWidth  边框宽度
     * @param boundColor  边框颜色
     * @param showProgess 是否显示进度
     * @param progress    进度 ，只有showProgess值为true才有效
     */
    public static void drawRoundBitmapWithBorder(Canvas canvas, int bitmapW, int bitmapH, Bitmap srcBitmap,
                                                 int borderRroup, int boundWidth, int boundColor, int backgroupColor,
                                                 boolean showProgess, int progress) {
        // Scaled to the exact target size first, so the corner radius applies at final size.
        Bitmap srcBitmapTemp = scaleBitmap(srcBitmap, bitmapW, bitmapH);
        // 获取圆角裁剪
        Bitmap outBitmap = getRoundedCornerBitmap(srcBitmapTemp, borderRroup,
                boundWidth, 0);
        // 释放临时Bitmap
        if (srcBitmapTemp != srcBitmap) {
            srcBitmapTemp.recycle();
        }

        final int interval = boundWidth;
        Rect rectSrc = new Rect(0, 0, bitmapW, bitmapH);
        // Insets the image by boundWidth on every side: a 100x100 target with boundWidth 4 draws
        // the image into (4,4)-(96,96).
        Rect rectDst = new Rect(boundWidth, boundWidth, bitmapW - interval,
                bitmapH - interval);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroupColor);
        RectF rectF = new RectF(rectDst);
        int roundPx = borderRroup;
        // Background fill under the image with the same inset and radius, showing through the
        // transparent corners.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setStrokeWidth(1);// 设置线宽
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(outBitmap, rectSrc, rectDst, paint);
        // 释放outBitmap 资源,srcBitmap不在此处释放
        outBitmap.recycle();

        if (showProgess) {
            paint.setColor(boundColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(boundWidth);
            int start_angle = 270;
            int sweep_angel = progress * 360 / 100;
            rectF = new RectF(rectDst);
            // The arc follows the edge of rectDst, so its stroke straddles the image border with
            // half of it over the image.
            canvas.drawArc(rectF, start_angle, sweep_angel, false, paint);
        }
    }

    /**
     * 改变Bitmap大小
     *
     * @param bitmap 待改变大小的bitmap
     * @param nW     宽度
     * @param nH     高度
     * @return 大小改变后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int nW, int nH) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // calculate the scale
        float scaleWidth = ((float) nW) / width;
        float scaleHeight = ((float) nH) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();

        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }


    public static void drawRoundedBitmap(Canvas canvas, int bitmapW, int bitmapH, Bitmap bitmap, int roundRect, int boundWidth) {
        // Radius is half of roundRect; reassigning the parameter means the recycle below frees
        // only the rounded copy, not the caller's bitmap.
        bitmap = getRoundedCornerBitmap(bitmap, roundRect / 2, boundWidth, 0);
        Rect dstRect = new Rect(boundWidth, boundWidth, bitmapW - boundWidth, bitmapH - boundWidth);
        // A null source rect scales the whole rounded bitmap into dstRect; a null paint draws with
        // defaults.
        canvas.drawBitmap(bitmap, null, dstRect, null);
        bitmap.recycle();
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Current bounds are preferred, then the intrinsic size; null comes back when neither is
        // positive, as for a drawable reporting -1 intrinsic size.
        Rect bounds = drawable.getBounds();
        if (bounds != null && !bounds.isEmpty()) {
            return drawDrawableToBitmap(drawable, bounds.width(), bounds.height());
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            return drawDrawableToBitmap(drawable, w, h);
        }
        return null;
    }

    public static Bitmap drawDrawableToBitmap(Drawable drawable, int dstW, int dstH) {
        Bitmap bitmap = Bitmap.createBitmap(dstW, dstH,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (drawable instanceof BitmapDrawable) {
            Bitmap srcBmp = ((BitmapDrawable) drawable).getBitmap();
            // A recycled backing bitmap cannot be drawn, so the empty result is freed and null
            // returned.
            if (srcBmp.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                return bitmap;
            }
        }
        // The drawable keeps these bounds after the call returns.
        drawable.setBounds(0, 0, dstW, dstH);
        drawable.draw(canvas);

        return bitmap;
    }
}
