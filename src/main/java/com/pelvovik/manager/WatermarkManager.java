package com.pelvovik.manager;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.CollageInfo;

/**
 * Builds the picture watermark laid over the whole video: in the bottom right corner, a quarter
 * of the preview wide, with a margin of 12 dp of the device's screen.
 */
public class WatermarkManager {
    private static final float WIDTH_FRACTION = 0.25f;
    private static final float MARGIN_DP = 12;
    private static WatermarkManager instance;

    /**
     * Margin from the preview's edges, as a fraction of its width.
     */
    private float marginFraction = 0.03f;

    public static synchronized WatermarkManager getInstance() {
        if (instance == null) {
            instance = new WatermarkManager();
        }
        return instance;
    }

    /**
     * Takes the margin from the device's screen.
     */
    public void initDefault(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (screenWidth > 0) {
            marginFraction = MARGIN_DP * metrics.density / screenWidth;
        }
    }

    /**
     * @param path     the watermark picture
     * @param ratio    the preview's width / height
     * @param duration the video's length (s); the watermark lasts all of it
     * @param alpha    0 to 1
     * @return the watermark, or null when the picture cannot be read
     */
    public CollageInfo getWatermark(String path, float ratio, float duration, float alpha) {
        MediaObject mediaObject;
        try {
            mediaObject = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
        if (ratio <= 0 || Float.isInfinite(ratio) || Float.isNaN(ratio)) {
            ratio = 1f;
        }
        float width = WIDTH_FRACTION;
        // Height in preview fractions: the picture's height over width, times the preview's width
        // over height.
        float height = mediaObject.getWidth() > 0
                ? width * mediaObject.getHeight() / mediaObject.getWidth() * ratio : width * ratio;
        float marginX = marginFraction;
        float marginY = marginFraction * ratio;
        float right = 1 - marginX, bottom = 1 - marginY;
        mediaObject.setShowRectF(new RectF(right - width, bottom - height, right, bottom));
        mediaObject.setTimelineRange(0, duration);
        mediaObject.setAlpha(alpha);
        CollageInfo collageInfo = new CollageInfo(mediaObject, path);
        collageInfo.setAlpha(alpha);
        return collageInfo;
    }
}
