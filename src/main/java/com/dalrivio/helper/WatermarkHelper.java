/*
 * Builds a watermark overlay as a media object placed in the bottom-right corner of the frame. Its
 * size comes from the video and watermark aspect ratios, it takes the given alpha, and its time
 * range covers the whole video. A lazily created shared instance is handed out.
 */
package com.dalrivio.helper;

import android.graphics.RectF;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class WatermarkHelper {
    public static volatile WatermarkHelper sInstance = null;

    public static WatermarkHelper getInstance() {
        if (sInstance == null) {
            synchronized (WatermarkHelper.class) {
                if (sInstance == null) {
                    sInstance = new WatermarkHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null if the MediaObject constructor rejects the source path.
     */
    public MediaObject createWatermark(String srcWatermarkPath, float videoRatio, float videoDuration, float watermarkAlpha) {

        MediaObject mediaObject = null;
        try {
            mediaObject = new MediaObject(srcWatermarkPath);
        } catch (InvalidArgumentException e) {
            return null;
        }
        mediaObject.setClearImageDefaultAnimation(true);
        float wannermarkRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight(); //水印宽高比
        float newSize = 0.18f;
        final float borderSize   = 0.01f;
        float newWidth;
        float newHeight;

        // The watermark fills 0.18 of the frame along the limiting side, or 0.30 for an aspect of
        // 3 or more. For example, video 1.78 with watermark 2.0 gives width 0.18, height 0.16 and
        // the rect 0.81,0.83 to 0.99,0.99.
        if(videoRatio > wannermarkRatio) { //视频比较宽
            if(!(wannermarkRatio < 3.0f)) {
                newSize = 0.30f;
            }
            newHeight   = newSize;
            newWidth    = newSize * wannermarkRatio / videoRatio;
        } else { //图片比较宽
            if(!(wannermarkRatio < 3.0f)) {
                newSize = 0.30f;
            }
            newWidth    = newSize;
            newHeight   = newSize * videoRatio / wannermarkRatio;
        }
        RectF rectF = new RectF(1.0f - newWidth - borderSize, 1.0f - newHeight - borderSize, 0.99f, 0.99f);
        mediaObject.setShowRectF(rectF);
        mediaObject.setAlpha(watermarkAlpha);
        mediaObject.setTimelineRange(0f, videoDuration);
        return mediaObject;
    }
}
