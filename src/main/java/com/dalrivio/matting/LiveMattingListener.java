/*
 * Passes segmentation engine results to a MattingCallback. It wraps bitmap or raw-buffer masks in
 * ExtraDrawMaskFrame without rotating them.
 */
package com.dalrivio.matting;

import android.graphics.Bitmap;

import com.alvaza.models.ExtraDrawMaskFrame;
import com.dalrivio.lite.demo.matting.analyzer.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

class LiveMattingListener implements OnEngineSegmentationListener {
    /**
     * Must be set before the engine calls back, because each method dereferences it.
     */
    public MattingCallback callback;

    @Override
    public void onSuccess(Bitmap bitmap) {
        callback.onResult(new ExtraDrawMaskFrame(bitmap));
    }

    @Override
    public void onSuccess(ByteBuffer buffer, int width, int height) {
        callback.onResult(new ExtraDrawMaskFrame(buffer, width, height));
    }

    @Override
    public void onFail(String msg) {
        callback.onFailed();
    }
}
