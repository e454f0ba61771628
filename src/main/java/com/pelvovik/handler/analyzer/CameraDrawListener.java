/*
 * Passes each recorder frame draw to a wrapped dalrivio camera preview listener and returns its
 * texture result unchanged, adding only a switch for that listener's matting.
 */
package com.pelvovik.handler.analyzer;

import android.content.Context;

import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;

/**
 * 相机展示监听
 */
public class CameraDrawListener extends RecorderExtraDrawFrameListener {

    public final com.dalrivio.camera.listener.ExtraPreviewFrameListener previewListener;

    public CameraDrawListener(Context context) {

        // Wraps the dalrivio camera ExtraPreviewFrameListener, not the class of the same name in this
        // package.
        previewListener = new com.dalrivio.camera.listener.ExtraPreviewFrameListener(context, 0, false, false);
    }

    /**
     * The flag goes straight to the wrapped listener's matting toggle; nothing is stored here.
     */
    public void setEnabled(boolean enabled) {
        previewListener.setMattingEnabled(enabled);
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object uri) {
        return previewListener.onDrawFrame(frame, timestamp, uri);
    }
}
