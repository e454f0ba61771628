package com.pelvovik.listener;

import android.graphics.RectF;

import com.alvaza.models.EffectInfo;

/**
 * Adds preview geometry, edit state and text updates to VideoHandlerListener.
 */
public interface IEditListener extends VideoHandlerListener {

    /**
     * Rect of the edited item in the preview, in 0..1 of the preview's size.
     */
    RectF getShowRect();

    /**
     * Rect the edited item may fill, or null when there is none.
     */
    RectF getWorkspaceRect();

    boolean isRotateLocked();

    boolean isScaleLocked();

    float getShowAngle();

    int getShowMode();

    void onRectChange(RectF orgRect, float ratio);

    /**
     * Called once when the user starts adjusting, before the first change.
     */
    void onAdjustStart();

    /**
     * Freezes the frame saved at path; returns false when it cannot be applied.
     */
    boolean applyFreeze(EffectInfo info, String path, boolean apply);

    void batchImportSubtitles();//批量导入字幕

    boolean hasScene();
}
