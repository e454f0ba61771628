package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;

/**
 * An item that object tracking can drive (captions, magnifiers): TrackFragment writes the tracked
 * frames into it as keyframes.
 */
public interface ITracker {

    void trackerRefresh(VirtualVideo vv);

    RectF getTrackRectF();

    void setTrackRectF(RectF rect);

    int getTimeLineFrom();

    int getTimeLineTo();

    void setEnableTracking(boolean enableTracking);

    boolean isEnableTracking();

    void addFrameRect(float frameTime, RectF orignScale, RectF newScale, float biasx, float biasy, float scale);

    void clearAllKeyFrame();
}
