/*
 * Broadcast receiver that asks the attached WordInfoExt to refresh its font size whenever a
 * LabelStatusUpdatedIntent arrives.
 */
package com.dalrivio.publik.model;

import android.content.BroadcastReceiver;
import com.pelvovik.model.WordInfoExt;
import android.content.Context;
import android.content.Intent;

import com.alvaza.models.internal.LabelStatusUpdatedIntent;

public class CaptionBroadcastReceiver extends BroadcastReceiver {

    public WordInfoExt wordInfo;

    public CaptionBroadcastReceiver() {}

    public void setWordInfo(WordInfoExt wordInfo) {
        this.wordInfo = wordInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent instanceof LabelStatusUpdatedIntent) {
            // Reading the field once means the null check and the call use the same reference.
            // Broadcasts are ignored while no word info is set.
            WordInfoExt wordInfo = this.wordInfo;
            if (wordInfo != null) {
                wordInfo.refreshFontSize();
            }
        }
    }
}
