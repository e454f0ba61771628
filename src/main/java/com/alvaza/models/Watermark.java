package com.alvaza.models;

import android.graphics.RectF;

/**
 * A picture laid over the video for a time range: placed by gravity plus offsets (pixels), or by a
 * rectangle. With MODE_DEFAULT the rectangle's left/top place the picture in the free space and
 * right/bottom scale it; with the custom modes it is the picture's area as fractions of the video,
 * filled as is (NONE), fitted (KEEP) or filled and cropped (EXPANDING).
 */
public class Watermark {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_CUSTOM_RECT_NONE = 1;
    public static final int MODE_CUSTOM_RECT_KEEP = 2;
    public static final int MODE_CUSTOM_RECT_EXPANDING = 3;

    private final String path;
    private RectF showRect;
    private int showMode = MODE_DEFAULT;
    private boolean gravityMode;
    private int gravity;
    private int xAdj;
    private int yAdj;
    private float startTime;
    private float endTime;
    private boolean useLayoutRect;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public Watermark setShowRect(RectF showRect) {
        this.showRect = showRect != null ? new RectF(showRect) : null;
        return this;
    }

    public int getShowMode() {
        return showMode;
    }

    public Watermark setShowMode(int showMode) {
        this.showMode = showMode;
        return this;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    /** Places the picture by android.view.Gravity flags plus the x/y offsets. */
    public Watermark setGravity(int gravity) {
        this.gravity = gravity;
        gravityMode = true;
        return this;
    }

    public int getXAdj() {
        return xAdj;
    }

    public Watermark setXAdj(int xAdj) {
        this.xAdj = xAdj;
        return this;
    }

    public int getYAdj() {
        return yAdj;
    }

    public Watermark setYAdj(int yAdj) {
        this.yAdj = yAdj;
        return this;
    }

    /** Shown from startTime to endTime (seconds); an endTime of 0 or less shows it to the end. */
    public float getStartTime() {
        return startTime;
    }

    public Watermark setStartTime(float startTime) {
        this.startTime = startTime;
        return this;
    }

    public float getEndTime() {
        return endTime;
    }

    public Watermark setEndTime(float endTime) {
        this.endTime = endTime;
        return this;
    }

    /** Whether the rectangle is relative to the shown layout (true) or to the whole video. */
    public boolean isUseLayoutRect() {
        return useLayoutRect;
    }

    public Watermark setUseLayoutRect(boolean useLayoutRect) {
        this.useLayoutRect = useLayoutRect;
        return this;
    }
}
