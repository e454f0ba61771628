/*
 * Converts RectFs between normalized 0-1 and pixel coordinates and scales them about their centre.
 * Each method builds a new RectF, and the null checks return null for a null input.
 */
package com.alvaza.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The type Rect f helper.
 * @hide
 */
public class RectFHelper {

    /**
     * 矫正ROI
     */
    public static RectF fixShow(RectF roi, float cw, float ch) {
        if (roi != null) {
            RectF hst = new RectF(roi);
            // Example: (0.25,0,0.75,1) on 200x100 gives (50,0,150,100).
            hst.left *= cw;
            hst.top *= ch;
            hst.right *= cw;
            hst.bottom *= ch;
            return hst;
        }
        return null;
    }

    public static RectF px2F(RectF srcF, int w, int h) {
        if (srcF != null) {
            RectF hstF = new RectF(srcF);
            hstF.left = hstF.left / w;
            hstF.top = hstF.top / h;
            hstF.right /= w;
            hstF.bottom /= h;
            return hstF;
        }
        return null;
    }

    public static RectF zoomRectF(RectF src, float ox, float oy) {
        // Unlike MiscUtils.zoomRectF, negative factors are not rejected here.
        Matrix funcMatrix = new Matrix();
        funcMatrix.postScale(ox, oy,
                src.centerX(), src.centerY());
        RectF temp = new RectF();
        funcMatrix.mapRect(temp, src);
        return temp;
    }
}
