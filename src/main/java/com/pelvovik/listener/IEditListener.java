package com.pelvovik.listener;

import android.graphics.RectF;

import com.alvaza.models.EffectInfo;

/**
 * Adds preview geometry, edit state and text updates to VideoHandlerListener.
 */
public interface IEditListener extends VideoHandlerListener {

    void onRectChange(RectF orgRect, float ratio);

    void batchImportSubtitles();//批量导入字幕

    /**
     * Rect of the edited item in the preview, in 0..1 of the preview's size.
     */
    RectF getShowRect();

    /**
     * Rect the edited item may fill, or null when there is none.
     */
    RectF getWorkspaceRect();

    float getShowAngle();

    int getShowMode();

    /**
     * Freezes the frame saved at path; returns false when it cannot be applied.
     */
    boolean applyFreeze(EffectInfo info, String path, boolean apply);

    void onAdjustStart();

    boolean hasScene();

    boolean isLockSize();

    boolean isLockAngle();
}
