/*
 * Exposes tracking state, the track and drag-view rectangles, and the TrackView to refresh.
 */
package com.pelvovik.listener;

import android.graphics.RectF;

import com.pelvovik.ui.TrackView;

public interface ITrackerListener {
    void setTracking(boolean b);
    boolean isTrackEditing();
    RectF getTrackRect();
    void refreshTrack();
    RectF getEditDragViewRectF();
    TrackView getTrackView();
}
