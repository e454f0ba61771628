/*
 * Resizes a rectangle to a target size about its own center, then shifts it relative to a bounding
 * rectangle on the edges that are kept.
 */
package com.pelvovik.demo.splice.helper;

import android.graphics.Matrix;
import android.graphics.RectF;

class ShowRectHelper {
    public static RectF fitRect(RectF src, RectF dst, boolean keepLeft,
                                boolean keepTop, boolean keepRight, boolean keepBottom, RectF maxRect) {
        // 矩阵对象
        Matrix matrix = new Matrix();

        // src must have nonzero width and height; the scaled rect ends up with dst's size but
        // src's center.
        float sx = dst.width() / src.width();
        float sy = dst.height() / src.height();
        // 缩放
        matrix.postScale(sx,
                sy, src.centerX(), src.centerY());
        RectF rect = new RectF();
        matrix.mapRect(rect, src);
        RectF middleRect = rect;


        // When both sides of an axis are kept, or neither is, the rect stays centered on that
        // axis. Otherwise it moves by the gap between its left (or top) edge and maxRect's left
        // (or top).
        if (keepLeft && keepRight) {
            //居中

        } else if (keepLeft) {
           //只保留左侧
            middleRect.offset(-(maxRect.left - middleRect.left), 0);
        } else if (keepRight) {
            //只保留右侧
            middleRect.offset((maxRect.left - middleRect.left), 0);
        }


        if (keepTop && keepBottom) {
            //居中

        } else if (keepTop) {
            //只保留上侧
            middleRect.offset(0, -(maxRect.top - middleRect.top));
        } else if (keepBottom) {
            //只保留下侧
            middleRect.offset(0, (maxRect.top - middleRect.top));
        }
        return middleRect;
    }
}
