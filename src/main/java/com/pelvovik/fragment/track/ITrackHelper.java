/*
 * Contract for a tracking overlay: create it with initTrackView, then feed it a base rect, crop
 * offsets and core points, read back the tracking box, and reset it.
 */
package com.pelvovik.fragment.track;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.ITrackerListener;

public interface ITrackHelper {
    void setBaseRect(RectF baseRect);

    View getView();

    /**
     * 获取追踪框.
     */
    RectF getCoreRect();

    void updateCoreRect(Rect cropRectOffset);

    void initTrackView(Context activity, int parentWidth, int parentHeight, ITrackerListener callback);

    void updateCorePoint(int point_x, int point_y);

    /**
     * 重置
     */
    void reset();
}
