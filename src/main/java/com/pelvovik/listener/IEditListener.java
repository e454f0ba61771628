package com.pelvovik.listener;

import android.graphics.RectF;

import com.alvaza.models.EffectInfo;

/**
 * Adds preview geometry, edit state and text updates to VideoHandlerListener.
 */
public interface IEditListener extends VideoHandlerListener {

    RectF getPreviewRect();

    RectF getVideoRect();

    boolean isEditMode();

    boolean isFullScreen();

    float getPreviewRatio();

    int getEditIndex();

    void onRectChange(RectF orgRect, float ratio);

    /**
     * Returns a boolean result. autoWrap is passed through with the new text.
     */
    boolean updateText(EffectInfo info, String text, boolean autoWrap);

    void batchImportSubtitles();//批量导入字幕
}
