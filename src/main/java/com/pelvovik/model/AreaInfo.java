package com.pelvovik.model;

import android.graphics.RectF;

/**
 * Where another caption item sits in the caption (a fraction of it) and its rotation, drawn as a
 * guide while one item is edited.
 */
public class AreaInfo {

    private final RectF showRect;
    private final float angle;

    public AreaInfo(RectF showRect, float angle) {
        this.showRect = showRect != null ? new RectF(showRect) : null;
        this.angle = angle;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getAngle() {
        return angle;
    }
}
