/*
 * Runs an immediate measurement pass over captions whose font size changed, then tells a listener
 * once every caption has finished. measureImmediatelyAll registers a broadcast receiver for each
 * qualifying caption, moves its timeline to start at zero and asks it to measure. On a label
 * status update, each receiver calls measureWord. That method either registers again for a second
 * measurement after a font-size cutover, or restores the timeline and calls notifyIfDone. The
 * receivers map, keyed by caption id, is the shared record of captions still waiting, and when it
 * empties the listener fires.
 */
package com.dalrivio.publik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.pelvovik.listener.OnMeasureImmediatelyListener;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description：文字立即测量管理类
 */

public class WordMeasureImmediatelyHandler {
    public final HashMap<String, CaptionBroadcastReceiver> receivers = new HashMap<>();
    public OnMeasureImmediatelyListener listener;

    public WordMeasureImmediatelyHandler(OnMeasureImmediatelyListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true while any receiver is pending, including receivers left from earlier calls, so
     * a null or empty list can still return true. The original start is saved in previousTimeFrom
     * before the timeline is moved to 0..end, and measureWord puts it back.
     */
    public boolean measureImmediatelyAll(ArrayList<WordInfoExt> frameInfoExts) {
        boolean isImmediately = false;
        if (frameInfoExts != null && frameInfoExts.size() > 0) {
            for (WordInfoExt info : frameInfoExts) {
                if (info.isFontSize() && info.getIsExtractWord()) {
                    if (registerCaption(info) != null) {
                        info.setPreviousTimeFrom(info.getStart());
                        info.setTimeline(0, info.getEnd());
                        info.refresh(false);
                        info.measureImmediately();
                    }
                }
            }
        }
        if (receivers.size() > 0) {
            isImmediately = true;
        }
        return isImmediately;
    }


    /**
     * 字号变化时改为固定大小的底板并重新测量
     **/
    public final void measureWord(final WordInfoExt info) {
        // Removes this caption from the pending map first, so each broadcast is handled once and
        // the map empties as captions finish.
        unregisterCaption(info);
        CaptionExtObject captionObj = info.getCaption();
        if (info.isFontSize()) {
            boolean cutover = captionObj.refreshFontSize();
            // Cleared so the next broadcast for this caption takes the plain-size branch below.
            info.setFontSize(false);
            if (cutover) {
                captionObj.setAutoSize(false);
                BroadcastReceiver captionBroadcastReceiver = registerCaption(info);
                if (captionBroadcastReceiver != null) {
                    captionObj.cutoverCaption(captionBroadcastReceiver);
                    info.measureImmediately();
                    // The caption stays pending under the new receiver, and its next status
                    // broadcast re-enters measureWord.
                    return;
                }
            }
            int startTime = info.getPreviousTimeFrom();
            // A saved start of 0 needs no restore, since the timeline already begins at 0.
            // Example: a caption with start 3000 and end 8000 was measured at 0..8000 and is reset
            // here to 3000..8000.
            if (startTime > 0) {
                info.setTimeline(startTime, info.getEnd());
                info.setPreviousTimeFrom(0);
            }
            captionObj.refresh(true, false);
            notifyIfDone();
        } else {
            int startTime = info.getPreviousTimeFrom();
            if (startTime > 0) {
                info.setTimeline(startTime, info.getEnd());
                info.setPreviousTimeFrom(0);
            }
            captionObj.refreshSize();
            notifyIfDone();
        }
    }

    /**
     * Returns null, and stores nothing, when the caption refuses the receiver. Receivers are keyed
     * by caption id, so registering the same id again replaces the map entry and unregisters the
     * receiver it held.
     */
    public final BroadcastReceiver registerCaption(WordInfoExt aCapObj) {
        BroadcastReceiver receiver = null;
        CaptionExtObject captionObj = aCapObj.getCaption();
        CaptionBroadcastReceiver receiver1 = new CaptionBroadcastReceiver();
        if (captionObj.registered(receiver1) != null) {
            receiver = receiver1;
            CaptionBroadcastReceiver previous = receivers.put(String.valueOf(aCapObj.getId()), receiver1);
            if (previous != null)
                captionObj.unRegistered(previous);
            // The word info is attached after the map entry is stored; onReceive ignores
            // broadcasts while it is still null.
            receiver1.setWordInfo(aCapObj);
        }
        return receiver;
    }

    /**
     * Fires when no receivers remain. The listener is then cleared, so it fires at
     * most once per handler.
     */
    public final void notifyIfDone() {
        if (receivers.isEmpty() && listener != null) {
            listener.onSuccess();
            listener = null;
        }
    }

    public void unregisterCaption(WordInfoExt aCapObj) {
        CaptionBroadcastReceiver remove = receivers.remove(String.valueOf(aCapObj.getId()));
        if (remove != null)
            aCapObj.getCaption().unRegistered(remove);
    }

    /**
     * Inner rather than static, so onReceive can call the handler's measureWord; the private
     * constructor keeps creation inside this handler.
     */
    public class CaptionBroadcastReceiver extends BroadcastReceiver {

        public WordInfoExt wordInfo;

        private CaptionBroadcastReceiver() {
        }

        public void setWordInfo(WordInfoExt info) {
            wordInfo = info;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other intent types are ignored.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordInfo != null) {
                    measureWord(wordInfo);
                }
            }
        }
    }
}
