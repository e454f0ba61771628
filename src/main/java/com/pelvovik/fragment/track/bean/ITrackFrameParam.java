package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

/**
 * One tracked frame, as TrackingProcessing.processFrame makes it and ITracker.addFrameRect takes it:
 * time from the start (s), the source rect, the tracked rect, the offsets and the scale.
 */
public class ITrackFrameParam {
    public float frameTime;
    /** the source rect */
    public RectF left;
    /** the tracked rect */
    public RectF top;
    /** x offset from the source position */
    public float right;
    /** y offset from the source position */
    public float bottom;
    /** scale against the reference rect */
    public float angle;
    public boolean trackSuccess;
    /** the tracked rect, the region the next frame starts from */
    public RectF trackRect;

    public ITrackFrameParam(float frameTime, RectF srcRect, RectF outRect, float offsetX, float offsetY, float scale, boolean trackSuccess) {
        this.frameTime = frameTime;
        this.left = srcRect;
        this.top = outRect;
        this.right = offsetX;
        this.bottom = offsetY;
        this.angle = scale;
        this.trackSuccess = trackSuccess;
        this.trackRect = outRect;
    }
}
