/*
 * Refreshes caption font sizes when a label status update broadcast arrives, acting on whichever
 * caption model was set through the setters.
 */
package com.pelvovik.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordTemplateInfo;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.Objects;

/**
 * @Description: 文字广播
 */
public class CaptionBroadcastReceiver extends BroadcastReceiver {
    public WordTemplateInfo wordTemplateInfo;
    public WordBaseExt wordInfoExt;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents of any other type are ignored, so only label status updates trigger a refresh.
        if (intent instanceof LabelStatusUpdatedIntent) {
            toString();
            Objects.toString(wordInfoExt);
            // The extended word info takes precedence. The template info is refreshed only when no
            // extended info is set.
            if (null != wordInfoExt) {
                wordInfoExt.refreshFontSize();
            }else if (null != wordTemplateInfo) {
                wordTemplateInfo.refreshFontSize();
            }
        }
    }

    public void setWordInfoExt(WordBaseExt wordInfoExt) {
        this.wordInfoExt = wordInfoExt;
    }

    @Deprecated
    public void setWordTemplateInfo(WordTemplateInfo wordTemplateInfo) {
        this.wordTemplateInfo = wordTemplateInfo;
    }
}
