/*
 * Static helpers for FaceHandler's draw path: copying a frame into a bitmap, rescaling a clip rect
 * from media size to frame pixels, and mirroring a face box to match the media's flip.
 */
package com.pelvovik.utils.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

class FaceHelper {

    /**
     * Null or empty rects are skipped; otherwise the rect changes in place, so the caller reads
     * frame pixels from it afterwards.
     */
    public static void mapRectToFrame(RectF rectF, MediaObject mo, ExtraDrawFrame frame) {

        if (rectF != null && rectF.width() > 0 && rectF.height() > 0) {
            float left = rectF.left / mo.getWidth();
            float right = rectF.right / mo.getWidth();

            float top = rectF.top / mo.getHeight();
            float bottom = rectF.bottom / mo.getHeight();

            rectF.set(left * frame.width, top * frame.height, right * frame.width, bottom * frame.height);
        }
    }

    /**
     * Mirrors about mCoreRect's center; with a horizontal flip and center x 0.5, left 0.1 and
     * right 0.3 become 0.7 and 0.9. Any other flip type keeps an identity matrix and returns a
     * plain copy, and mapRect yields sorted edges.
     */
    public static RectF flipRect(FlipType flipType, RectF mCoreRect, RectF showRectF) {

        Matrix flipM = new Matrix();
        RectF crect = new RectF(showRectF);

        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            flipM.postScale(-1, 1, mCoreRect.centerX(), mCoreRect.centerY());
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            flipM.postScale(1, -1, mCoreRect.centerX(), mCoreRect.centerY());
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            flipM.postScale(-1, 1, mCoreRect.centerX(), mCoreRect.centerY());
            flipM.postScale(1, -1, mCoreRect.centerX(), mCoreRect.centerY());
        }

        flipM.mapRect(crect, showRectF);

        return crect;
    }

    /**
     * The frame writes its pixels into a newly allocated ARGB_8888 bitmap, which the caller owns
     * and must recycle.
     */
    public static Bitmap frameToBitmap(ExtraDrawFrame frame, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        frame.asBitmap(bitmap);

        return bitmap;
    }
}
