/*
 * Static drawing helpers for a crop overlay on a Canvas: the frame, corner and edge handles, a
 * grid in thirds, a dimmed area around the crop, a mask with two centred cut-out rectangles, and a
 * matrix that rotates a rect and fits it into another. Each call creates its own Paint or uses the
 * one passed in, and nothing is kept between calls.
 */
package com.dalrivio.publik.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class CropDrawingUtils {

    /**
     * Opaque white outline, 3 units wide.
     */
    public static void drawFrame(Canvas canvas, RectF rectF) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3);
        canvas.drawRect(rectF, paint);
    }

    /**
     * Centres a handleSize square on (x, y). The int casts truncate: x 10.7 with size 20 gives
     * left 0 and right 20.
     */
    public static void drawHandle(Canvas canvas, Drawable handle, int handleSize, float x, float y) {
        int l = (int) x - handleSize / 2;
        int t = (int) y - handleSize / 2;
        handle.setBounds(l, t, l + handleSize, t + handleSize);
        handle.draw(canvas);
    }

    /**
     * highlightHandleIndex is a bit mask: 1 left, 2 top, 4 right, 8 bottom. A value of 0 draws
     * every handle. A corner is drawn only when the value equals its two side bits exactly: 3
     * top-left, 6 top-right, 9 bottom-left, 12 bottom-right. Edge handles test single bits, so 3
     * also draws the left and top edge handles unless onlyVertexHandle is set. handles needs at
     * least six drawables; index 4 serves both vertical edges and index 5 both horizontal edges.
     */
    public static void drawHandles(Canvas canvas, Drawable[] handles, int handleSize, RectF rect, boolean onlyVertexHandle, int highlightHandleIndex) {
        boolean isHighlightAll = highlightHandleIndex == 0;
        if (highlightHandleIndex == 3 || isHighlightAll) {
            drawHandle(canvas, handles[0], handleSize, rect.left, rect.top);
        }
        if (highlightHandleIndex == 6 || isHighlightAll) {
            drawHandle(canvas, handles[1], handleSize, rect.right, rect.top);
        }
        if (highlightHandleIndex == 9 || isHighlightAll) {
            drawHandle(canvas, handles[2], handleSize, rect.left, rect.bottom);
        }
        if (highlightHandleIndex == 12 || isHighlightAll) {
            drawHandle(canvas, handles[3], handleSize, rect.right, rect.bottom);
        }
        if (!onlyVertexHandle) {
            if ((highlightHandleIndex & 1) != 0 || isHighlightAll) {
                drawHandle(canvas, handles[4], handleSize, rect.left, rect.centerY());
            }
            if ((highlightHandleIndex & 4) != 0 || isHighlightAll) {
                drawHandle(canvas, handles[4], handleSize, rect.right, rect.centerY());
            }
            if ((highlightHandleIndex & 2) != 0 || isHighlightAll) {
                drawHandle(canvas, handles[5], handleSize, rect.centerX(), rect.top);
            }
            if ((highlightHandleIndex & 8) != 0 || isHighlightAll) {
                drawHandle(canvas, handles[5], handleSize, rect.centerX(), rect.bottom);
            }
        }
    }

    public static void drawGrid(Canvas canvas, RectF rect) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        paint.setStrokeWidth(2);
        // Two lines each way, at one third and two thirds: a rect 300 wide starting at 0 gets
        // vertical lines at x 100 and 200.
        float w = rect.width() / 3;
        float h = rect.height() / 3;
        float l = rect.left + w;
        float t = rect.top + h;
        for (int i = 0; i < 1 + 1; ++i) {
            canvas.drawLine(l, rect.top, l, rect.bottom, paint);
            l += w;
        }
        for (int i = 0; i < 1 + 1; ++i) {
            canvas.drawLine(rect.left, t, rect.right, t, paint);
            t += h;
        }
    }

    /**
     * Four strips wrap around inside like a pinwheel. The top strip runs from outSide's left to
     * inside's right. The right strip runs down to inside's bottom. The bottom strip starts at
     * inside's left. The left strip runs up to inside's top. When inside lies within outSide, they
     * meet without overlapping.
     */
    public static void drawOutside(Canvas canvas, Paint mOutsidePaint, RectF inside, RectF outSide) {
        canvas.drawRect(outSide.left, outSide.top, inside.right, inside.top, mOutsidePaint);

        canvas.drawRect(inside.right, outSide.top, outSide.right, inside.bottom, mOutsidePaint);

        canvas.drawRect(inside.left, inside.bottom, outSide.right, outSide.bottom, mOutsidePaint);

        canvas.drawRect(outSide.left, inside.top, inside.left, outSide.bottom, mOutsidePaint);
    }

    /**
     * left and right are fractions of the rect's width and height. horizontalRect is w by h and
     * verticalRect is h by w, both centred. For a 400 by 400 rect with 0.8 and 0.5, they are 320
     * by 200 and 200 by 320, forming a cross.
     */
    public static void drawCropMask(Canvas canvas, RectF rect, float left, float right, Paint paintContent, Paint paintOutside) {
        // 镂空时使用
        float w = rect.width() * left;
        float h = rect.height() * right;
        float cx = rect.centerX();
        float cy = rect.centerY();

        RectF horizontalRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        RectF verticalRect = new RectF(cx - h / 2, cy - w / 2, cx + h / 2, cy + w / 2);
        // diff 镂空效果
        canvas.save();
        // Clipping to rect minus both rects makes drawPaint fill only the area outside the cross;
        // save and restore remove the clip before the outlines are drawn.
        canvas.clipRect(rect);
        canvas.clipRect(horizontalRect, Region.Op.DIFFERENCE);
        canvas.clipRect(verticalRect, Region.Op.DIFFERENCE);
        canvas.drawPaint(paintOutside);
        canvas.restore();

        // Each rect's full outline is stroked, so the lines cross inside the overlap instead of
        // tracing only the cross's outer border.
        Path path = new Path();

        path.moveTo(horizontalRect.left, horizontalRect.top);
        path.lineTo(horizontalRect.right, horizontalRect.top);

        path.moveTo(horizontalRect.left, horizontalRect.top);
        path.lineTo(horizontalRect.left, horizontalRect.bottom);

        path.moveTo(horizontalRect.left, horizontalRect.bottom);
        path.lineTo(horizontalRect.right, horizontalRect.bottom);

        path.moveTo(horizontalRect.right, horizontalRect.top);
        path.lineTo(horizontalRect.right, horizontalRect.bottom);

        path.moveTo(verticalRect.left, verticalRect.top);
        path.lineTo(verticalRect.right, verticalRect.top);

        path.moveTo(verticalRect.right, verticalRect.top);
        path.lineTo(verticalRect.right, verticalRect.bottom);

        path.moveTo(verticalRect.left, verticalRect.bottom);
        path.lineTo(verticalRect.right, verticalRect.bottom);

        path.moveTo(verticalRect.left, verticalRect.top);
        path.lineTo(verticalRect.left, verticalRect.bottom);
        canvas.drawPath(path, paintContent);
    }


    /**
     * Sets matrix to rotate fromRect by angle degrees about its centre, then scale and move the
     * rotated bounds so they sit centred in toRect. mapRect returns false when the rotation does
     * not keep rects axis-aligned, that is, for angles that are not a multiple of 90. The method
     * then stops with matrix holding only the rotation.
     */
    public static boolean fitRectRotated(Matrix matrix, @NonNull RectF fromRect, @NonNull RectF toRect, int angle) {
        RectF rotatedRect = new RectF();
        matrix.setRotate(angle, fromRect.centerX(), fromRect.centerY());
        if (!matrix.mapRect(rotatedRect, fromRect)) {
            return false;
        }
        // setRectToRect replaces the rotation with the fit, so preRotate adds the rotation back to
        // be applied first: points are rotated, then scaled and moved. Example: fromRect 200 by
        // 100, angle 90, toRect 100 by 100 gives rotated bounds 100 by 200, scaled by 0.5 to 50 by
        // 100 and centred horizontally.
        boolean setRectToRect = matrix.setRectToRect(rotatedRect, toRect, Matrix.ScaleToFit.CENTER);
        boolean preRotate = matrix.preRotate(angle, fromRect.centerX(), fromRect.centerY());
        return setRectToRect && preRotate;
    }
}
