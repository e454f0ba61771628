package com.pelvovik.model;

import android.graphics.RectF;

/**
 * A keyframe mark on a timeline item: its time (ms) and where its mark is drawn, for hit tests.
 */
public class KeyframeInfo {

    private int time;
    private final RectF rectF = new RectF();

    public KeyframeInfo(int time, RectF rectF) {
        upData(time, rectF);
    }

    public void upData(int time, RectF rectF) {
        this.time = time;
        this.rectF.set(rectF);
    }

    public void reset() {
        time = 0;
        rectF.setEmpty();
    }

    public int getTime() {
        return time;
    }

    public RectF getRectF() {
        return rectF;
    }
}
