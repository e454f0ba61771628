package com.pelvovik.utils.helper;

import android.graphics.RectF;
import android.view.View;

/**
 * Where a newly added picture-in-picture shows in the preview.
 */
public class PipHelper {
    /**
     * Share of the preview's width or height the longer side of a new picture-in-picture takes.
     */
    private static final float DEFAULT_SCALE = 0.5f;

    /**
     * The show rect (0 to 1 of the preview) of a picture-in-picture of aspect ratio (width /
     * height) ratio: centred, keeping its shape on screen, half as wide or half as high as the
     * preview, whichever it reaches first. A preview with no size yet or a ratio that is not a
     * number gives the centred half square.
     */
    public static RectF getDefaultShowRect(View container, float ratio) {
        float containerRatio = container == null || container.getHeight() == 0 ? 1f
                : container.getWidth() * 1f / container.getHeight();
        if (ratio <= 0 || Float.isNaN(ratio) || Float.isInfinite(ratio) || containerRatio <= 0) {
            ratio = containerRatio > 0 ? containerRatio : 1f;
        }
        float width, height;
        if (ratio > containerRatio) {
            width = DEFAULT_SCALE;
            height = DEFAULT_SCALE * containerRatio / ratio;
        } else {
            height = DEFAULT_SCALE;
            width = DEFAULT_SCALE * ratio / containerRatio;
        }
        return new RectF(0.5f - width / 2, 0.5f - height / 2, 0.5f + width / 2, 0.5f + height / 2);
    }
}
