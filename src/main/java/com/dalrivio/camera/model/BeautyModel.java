package com.dalrivio.camera.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.alvaza.infer.AIEffect;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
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
    /** The sticker chosen on the camera; kept here so it can be put back after a reset. */
    private final MutableLiveData<Sticker> stickerData = new MutableLiveData<>(null);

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

    /**
     * The face processor (beauty and stickers); null until the first processed frame on a
     * supported device has created it.
     */
    public AIEffect getFaceProcessor() {
        return frameListener.getAiEffect();
    }

    public MutableLiveData<Sticker> getStickerData() {
        return stickerData;
    }

    public void applySticker(Sticker sticker) {
        stickerData.setValue(sticker);
        frameListener.setSticker(sticker);
    }

    public void setBeautyValue(BeautyValue beautyValue) {
        frameListener.beautyValue = beautyValue;
    }

    /**
     * The camera is open again: the first processed frame is reported once more.
     */
    public void onCameraStart() {
        frameListener.waitingFirstFrame = true;
    }

    /**
     * The camera changes sides: the switch animation starts with the next frame.
     */
    public void onSwitchCamera() {
        frameListener.stopSwitchCamera();
    }

    /**
     * Drops the face processor with its sticker; the next frame creates a new one.
     */
    public void reset() {
        frameListener.onDestroyed();
        frameListener.sticker = null;
    }
}
