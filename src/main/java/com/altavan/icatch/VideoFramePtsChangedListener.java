package com.altavan.icatch;

/**
 * Told the presentation time, in seconds, of each frame a decoder thread shows.
 */
public interface VideoFramePtsChangedListener {
    void onFramePtsChanged(double pts);
}
