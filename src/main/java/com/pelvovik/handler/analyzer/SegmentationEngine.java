package com.pelvovik.handler.analyzer;

import android.graphics.Bitmap;

import com.pelvovik.listener.OnEngineSegmentationListener;

/**
 * Matting backend. init() prepares it, segment() runs one frame, release() frees it; the type
 * passed to segment chooses whether the result comes back as a raw mask buffer or as a bitmap.
 */
public abstract class SegmentationEngine {
    public abstract void init();

    /**
     * @param bitmap   the frame
     * @param listener receives the mask or the failure
     * @param type     1: the raw mask data; anything else: a mask bitmap
     */
    public abstract void segment(Bitmap bitmap, OnEngineSegmentationListener listener, int type);

    public abstract void release();
}
