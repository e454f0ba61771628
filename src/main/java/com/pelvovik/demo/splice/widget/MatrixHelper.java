/*
 * Static helpers that turn a cell's display matrix into rectangles: the visible fraction of the
 * media, that region in source video pixels, and the media projected into an outer normalized
 * rect. Each maps mediaRect through matrix first and returns null if that result or gridRect is
 * empty.
 */
package com.pelvovik.demo.splice.widget;

import android.graphics.Matrix;
import android.graphics.RectF;

class MatrixHelper {

    /**
     * The cell's edges are expressed as fractions of the mapped media and clamped to 0..1.
     * Example: media mapped to -100..700 and grid 0..540 give left 100/800 = 0.125 and right
     * 640/800 = 0.8.
     */
    public static RectF getClip(RectF mediaRect, RectF gridRect, Matrix matrix) {
        RectF rect = new RectF();
        matrix.mapRect(rect, mediaRect);
        if (rect.isEmpty() || gridRect.isEmpty()) {
            return null;
        }
        float w = rect.width();
        float h = rect.height();
        float l = gridRect.left - rect.left;
        float t = gridRect.top - rect.top;
        float r = gridRect.right - rect.left;
        float b = gridRect.bottom - rect.top;
        float left = Math.max(0, l / w);
        float top = Math.max(0, t / h);
        float right = Math.min(1, r / w);
        float bottom = Math.min(1, b / h);
        return new RectF(left, top, right, bottom);
    }

    /**
     * Normalizes the mapped media by the cell size, keeps the part that lies inside 0..1 as a
     * fraction of the media, and scales it to video pixels. A rotation of 90 or 270 swaps width
     * and height. Example: a normalized left of -0.25 and a width of 1.5 give a crop left of
     * 0.25/1.5, about 0.167 of the width.
     */
    public static RectF getCropRect(int videoWidth, int videoHeight, int videoRotation, RectF mediaRect, RectF gridRect, Matrix matrix) {
        RectF rect = new RectF();
        matrix.mapRect(rect, mediaRect);
        if (rect.isEmpty() || gridRect.isEmpty()) {
            return null;
        }
        int w = videoWidth;
        int h = videoHeight;
        if (videoRotation == 90 || videoRotation == 270) {
            w = videoHeight;
            h = videoWidth;
        }
        float rectWidth = gridRect.width();
        float rectHeight = gridRect.height();
        rect = new RectF(rect.left / rectWidth, rect.top / rectHeight, rect.right / rectWidth, rect.bottom / rectHeight);
        float normalizedWidth = rect.width();
        float normalizedHeight = rect.height();
        RectF newRc = new RectF();
        if (rect.left > 0) {
            newRc.left = 0f;
        } else {
            float left = 0 - rect.left;
            newRc.left = left / normalizedWidth;
        }
        if (rect.top > 0) {
            newRc.top = 0f;
        } else {
            float top = 0 - rect.top;
            newRc.top = top / normalizedHeight;
        }
        if (rect.right > 1) {
            float right = 1 - rect.left;
            newRc.right = right / normalizedWidth;
        } else {
            newRc.right = 1.0f;
        }
        if (rect.bottom > 1) {
            float bottom = 1 - rect.top;
            newRc.bottom = bottom / normalizedHeight;
        } else {
            newRc.bottom = 1.0f;
        }

        newRc = new RectF(newRc);
        newRc.left = newRc.left * w;
        newRc.right = newRc.right * w;
        newRc.top = newRc.top * h;
        newRc.bottom = newRc.bottom * h;

        return newRc;
    }

    /**
     * Places the cell-normalized media rect inside normalizedRect and clamps the result to it.
     * Example: normalizedRect starting at 0.5 with width 0.5 and a media left of -0.2 give 0.4,
     * which is clamped to 0.5.
     */
    public static RectF toClipRect(RectF normalizedRect, RectF mediaRect, RectF gridRect, Matrix matrix) {
        RectF src = new RectF();
        matrix.mapRect(src, mediaRect);
        if (src.isEmpty() || gridRect.isEmpty()) {
            return null;
        }
        float rectWidth = gridRect.width();
        float rectHeight = gridRect.height();
        RectF rect = new RectF(src.left / rectWidth, src.top / rectHeight, src.right / rectWidth, src.bottom / rectHeight);
        RectF rc = new RectF();
        float width = normalizedRect.width();
        float height = normalizedRect.height();
        rc.set(normalizedRect.left + rect.left * width, normalizedRect.top + rect.top * height, normalizedRect.left + rect.right * width, normalizedRect.top + rect.bottom * height);

        return new RectF(Math.max(normalizedRect.left, rc.left), Math.max(normalizedRect.top, rc.top),
                Math.min(normalizedRect.right, rc.right), Math.min(normalizedRect.bottom, rc.bottom));
    }

}
