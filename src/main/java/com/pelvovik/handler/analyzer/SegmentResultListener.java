package com.pelvovik.handler.analyzer;

import android.graphics.Bitmap;

/**
 * Receives the person mask of a picture; null when none was found.
 */
public interface SegmentResultListener {
    void onResult(Bitmap mask);
}
