package com.pelvovik.listener;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The answer of a person-segmentation engine: the mask, or why there is none.
 */
public interface OnEngineSegmentationListener {
    void onSuccess(Bitmap mask);

    /** The mask as raw confidences, width by height. */
    void onSuccess(ByteBuffer mask, int width, int height);

    void onFail(String message);
}
