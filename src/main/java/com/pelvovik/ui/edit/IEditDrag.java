package com.pelvovik.ui.edit;

import android.graphics.PointF;

/**
 * A drag frame over the preview (EditDragView, EditDragMediaView) as the drag handlers' centre
 * snapping sees it; positions are in the frame view's pixels.
 */
public interface IEditDrag {

    /** The centre of the frame. */
    PointF getCenter();

    int getWidth();

    int getHeight();

    /** Moves the frame to this rect without reporting it back. */
    void setMoveShowRect(float left, float top, float right, float bottom);
}
