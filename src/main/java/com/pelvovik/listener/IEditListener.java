package com.pelvovik.listener;

import android.graphics.RectF;

import com.alvaza.models.EffectInfo;

/**
 * Adds preview geometry, edit state and text updates to VideoHandlerListener.
 */
public interface IEditListener extends VideoHandlerListener {

    void onRectChange(RectF orgRect, float ratio);

    void batchImportSubtitles();//批量导入字幕

    boolean hasScene();
}
