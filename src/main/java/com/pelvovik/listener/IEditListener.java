package com.pelvovik.listener;

import android.graphics.RectF;

import com.alvaza.models.EffectInfo;

/**
 * Adds preview geometry, edit state and text updates to VideoHandlerListener.
 */
public interface IEditListener extends VideoHandlerListener {

    RectF getShowRect();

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
     * Returns a boolean result. autoWrap is passed through with the new text.
     */
    boolean applyFreeze(EffectInfo info, String text, boolean autoWrap);

    void batchImportSubtitles();//批量导入字幕

    boolean hasScene();
}
