/*
 * Wraps ObjectTrackEngine to follow one region frame by frame. setReferenceRect stores the
 * starting box in pixels, initTrack records the bitmap size and seeds the engine with that box,
 * and processFrame then traces each bitmap and turns the engine's pixel rect into a rect
 * normalized by the seed bitmap size, plus a scale against the reference box. The calls must come
 * in that order, and bitmaps given to processFrame are measured against the seed bitmap's size.
 */
package com.pelvovik.fragment.track;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.ot.ObjectTrackEngine;

/**
 * 追踪处理
 */

public class TrackingProcessing {
    public static Matrix scaleMatrix = new Matrix();
    public ObjectTrackEngine engine = new ObjectTrackEngine();
    public int bitmapWidth, bitmapHeight;
    /***
     *追踪参考区域
     */
    public Rect referenceRect = new Rect();

    /**
     * Each edge is truncated to int, e.g. left 10.9 becomes 10.
     */
    public void setReferenceRect(RectF baseRect) {
        referenceRect.set((int) baseRect.left,
                (int) baseRect.top,
                (int) baseRect.right,
                (int) baseRect.bottom);
    }

    /**
     * Scales outRect in place about its own center, e.g. 0,0,10,10 at rate 2 becomes -5,-5,15,15;
     * a rate of exactly 1 is skipped.
     */
    public static void scaleRect(RectF outRect, float scaleRate) {
        if (scaleRate != 1) {
            scaleMatrix.reset();
            scaleMatrix.postScale(scaleRate, scaleRate, outRect.centerX(), outRect.centerY());
            scaleMatrix.mapRect(outRect, outRect);
        }
    }

    /**
     * @param offsetX    与原位置在X轴上的差值
     * @param offsetY    与原位置在Y轴上的差值
     * @param regionRect 追踪域
     * @return 轨迹点参数；追踪失败且没有追踪域时返回 null
     */
    public ITrackFrameParam processFrame(int start, Bitmap bitmap, float seconds, RectF srcRect, float offsetX, float offsetY, RectF regionRect) {
        // An empty rect from the engine counts as tracking failure.
        Rect outputRect = engine.tracing(bitmap);
        boolean trackSuccess = !outputRect.isEmpty();
        float s = 1;
        RectF outRect;
        // True only for the frame at the start time, which on failure falls back to srcRect plus
        // the offsets instead of being dropped.
        boolean isSame = seconds == Utils.intMillisToSeconds(start);
        if (!trackSuccess && !isSame) {
            // Failure on a later frame repeats a copy of the previous region with scale 1 and the
            // failure flag.
            if (regionRect != null) {
                return new ITrackFrameParam(seconds - Utils.intMillisToSeconds(start), srcRect, new RectF(regionRect), offsetX, offsetY, 1, false);
            }
            return null;
        } else {
            if (trackSuccess) {
                int ox = outputRect.width();
                int oy = outputRect.height();
                // Larger of the width and height ratios to the reference box, e.g. 120x80 against
                // 100x100 gives 1.2.
                s = Math.max(ox * 1.0f / referenceRect.width(), oy * 1.0f / referenceRect.height());

                // Pixel rect divided by the seed bitmap size, e.g. left 72 in a 720 px wide bitmap
                // gives 0.1.
                outRect = new RectF(outputRect.left * 1.0f / bitmapWidth, outputRect.top * 1.0f / bitmapHeight, outputRect.right * 1.0f / bitmapWidth, outputRect.bottom * 1.0f / bitmapHeight);
            } else {
                //追踪失败，使用原区域加偏移
                LogUtil.i("TrackingProcessing", "processBitmap: failed..");
                outRect = new RectF(srcRect);
                outRect.offset(offsetX, offsetY);
            }
        }

        // Time is stored relative to start, converted with Utils.intMillisToSeconds.
        return new ITrackFrameParam(seconds - Utils.intMillisToSeconds(start), srcRect, outRect, offsetX, offsetY, s, trackSuccess);
    }

    public Rect initTrack(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        engine.startTrack(bitmap, referenceRect);
        return new Rect(referenceRect);
    }
}
