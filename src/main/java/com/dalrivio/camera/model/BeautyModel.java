package com.dalrivio.camera.model;

import android.content.Context;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.listener.AIEffectCallback;
import com.dalrivio.camera.listener.ExtraPreviewFrameListener;

/**
 * The processing of the camera picture (beauty, stickers, portrait segmentation), done by an
 * ExtraPreviewFrameListener set on the recorder's camera. Segmentation ("segment" mode of an AE
 * template) cuts the person out of the background.
 */
public class BeautyModel {
    private final ExtraPreviewFrameListener frameListener;
    private boolean segmentOpen;

    /**
     * @param passThrough  the picture goes through unprocessed (slow motion)
     * @param firstFrame   told once the first processed frame is drawn
     */
    public BeautyModel(Context context, boolean segmentOpen, boolean passThrough, AIEffectCallback firstFrame) {
        this.segmentOpen = segmentOpen;
        frameListener = new ExtraPreviewFrameListener(context, 0, segmentOpen, passThrough);
        frameListener.setEffectCallback(firstFrame);
        RecorderCore.setCameraExtraDrawListener(frameListener);
    }

    public void openSegment() {
        segmentOpen = true;
        frameListener.setMattingEnabled(true);
    }

    public void closeSegment() {
        segmentOpen = false;
        frameListener.setMattingEnabled(false);
    }

    /**
     * Segmentation runs again if it was open before onPause.
     */
    public void onResume() {
        frameListener.setMattingEnabled(segmentOpen);
    }

    /**
     * No segmentation runs while the screen is paused.
     */
    public void onPause() {
        frameListener.setMattingEnabled(false);
    }
}
