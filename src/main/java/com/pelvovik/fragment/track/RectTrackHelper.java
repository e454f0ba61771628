/*
 * Implements ITrackHelper by handing each call to a TrackView created in initTrackView, and
 * bridges that view's callback to the caller's ITrackerListener. initTrackView must run before any
 * other method, since each of them uses trackView.
 */
package com.pelvovik.fragment.track;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.ui.TrackView;

public class RectTrackHelper implements ITrackHelper {
    public TrackView trackView;

    @Override
    public void setBaseRect(RectF baseRect) {
        trackView.setBaseRect(baseRect);
    }

    @Override
    public View getView() {
        return trackView;
    }


    @Override
    public RectF getCoreRect() {
        return trackView.getCoreRect();
    }

    @Override
    public void updateCoreRect(Rect rect) {
        trackView.updateCoreRect(rect);
    }

    @Override
    public void initTrackView(Context activity, int parentWidth, int parentHeight, final ITrackerListener callback) {
        trackView = new TrackView(activity);
        // The parent width and height are passed as the view's initial core point.
        trackView.setCorePoint(parentWidth, parentHeight);

        // onTouched turns tracking off in the listener; switch2DragView turns it on and then
        // disables track touches on the view, in that order.
        trackView.setCallback(new TrackView.Callback() {
            @Override
            public android.graphics.RectF getEditDragViewRectF() {
                return callback.getEditDragViewRectF();
            }

            @Override
            public void onTouched() {
                callback.setTracking(false);
            }

            @Override
            public void switch2DragView() {
                callback.setTracking(true);
                trackView.unableTrackTouch(true);
            }
        });
    }

    @Override
    public void updateCorePoint(int point_x, int point_y) {
        trackView.updateCorePoint(point_x, point_y);
    }

    @Override
    public void reset() {
        trackView.reset();
    }
}
