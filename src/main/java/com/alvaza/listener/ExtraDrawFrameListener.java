package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws on a frame before it is shown or encoded. tag tells which layer the frame came from (a
 * Boolean where the caller has one, else null). Returns the time up to which the drawing holds.
 */
public interface ExtraDrawFrameListener {

    long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object tag);
}
