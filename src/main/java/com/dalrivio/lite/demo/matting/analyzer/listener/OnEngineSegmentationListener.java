/*
 * Receives a segmentation result as a bitmap or as a raw mask buffer with its size, or else a
 * failure.
 */
package com.dalrivio.lite.demo.matting.analyzer.listener;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface OnEngineSegmentationListener {
    void onSuccess(Bitmap bitmap);

    void onSuccess(ByteBuffer buffer, int width, int height);

    void onFail(String des);
}
