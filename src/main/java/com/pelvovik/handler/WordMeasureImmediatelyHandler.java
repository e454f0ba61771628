/*
 * Measures caption words and calls a listener once every one of them has been re-measured.
 * measureWords registers a CaptionBroadcastReceiver per eligible word in the receivers map, moves
 * the word's timeline start to 0 and starts an immediate measure. Each LabelStatusUpdatedIntent
 * delivered to a receiver runs refreshWord, which either starts one more font-size measure or
 * restores the word and drops its receiver. notifySuccessIfDone fires
 * OnMeasureImmediatelyListener.onSuccess when the map becomes empty, so every word registered here
 * must reach refreshWord's final branch before the listener runs.
 */
package com.pelvovik.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.listener.OnMeasureImmediatelyListener;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.HashMap;

public class WordMeasureImmediatelyHandler {

    /**
     * Keyed by String.valueOf(word id) with CaptionBroadcastReceiver values, so a word has at most
     * one pending receiver; an empty map means no measure is outstanding.
     */
    public final HashMap receivers = new HashMap<>();
    public OnMeasureImmediatelyListener listener;

    public WordMeasureImmediatelyHandler(OnMeasureImmediatelyListener listener) {

        this.listener = listener;
    }

    /**
     * Only words flagged both font-size and template, and whose receiver registration succeeds,
     * are measured; the saved start lets refreshWord put the timeline back. Returns false for a
     * null or empty list, or when no receiver is pending, and the listener is not called from
     * here.
     */
    public boolean measureWords(ArrayList<WordInfoExt> list) {

        if (list != null && !list.isEmpty()) {
            for (WordInfoExt word : list) {
                if (word.isFontSize() && word.isTemplate() && registerReceiver(word) != null) {
                    word.setPreviousTimeFrom(word.getTimeLineFrom());
                    word.setTimeline(0, word.getTimeLineTo());
                    word.refresh(false);
                    word.measureImmediately();
                }
            }
        }
        return !receivers.isEmpty();
    }

    /**
     * Two-pass example for a font-size word: on the first broadcast refreshFontSize returns true,
     * the flag is cleared, auto size is turned off and a fresh receiver waits for a second
     * measure; that second broadcast takes the else branch because the flag is now false, restores
     * the timeline, calls refreshSize and checks for completion.
     */
    public final void refreshWord(WordInfoExt word) {

        unregisterReceiver(word);
        CaptionExtObject captionObject = word.getCaption();
        if (word.isFontSize()) {
            boolean result = captionObject.refreshFontSize();
            word.setFontSize(false);
            if (result) {
                captionObject.setAutoSize(false);
                BroadcastReceiver receiver = registerReceiver(word);
                if (receiver != null) {
                    captionObject.cutoverCaption(receiver);
                    word.measureImmediately();
                    return;
                }
            }
            // A saved start of 0 means nothing to restore. For example, a saved 1500 makes the
            // timeline 1500 to its current end and clears the saved value.
            int from = word.getPreviousTimeFrom();
            if (from > 0) {
                word.setTimeline(from, word.getTimeLineTo());
                word.setPreviousTimeFrom(0);
            }
            captionObject.refresh(true, false);
            notifySuccessIfDone();
        } else {
            int from = word.getPreviousTimeFrom();
            if (from > 0) {
                word.setTimeline(from, word.getTimeLineTo());
                word.setPreviousTimeFrom(0);
            }
            captionObject.refreshSize();
            notifySuccessIfDone();
        }
    }

    /**
     * Returns null, and stores nothing, when the caption rejects the new receiver; callers treat
     * null as "not measured".
     */
    public final BroadcastReceiver registerReceiver(WordInfoExt word) {

        CaptionExtObject captionObject = word.getCaption();
        CaptionBroadcastReceiver receiver = new CaptionBroadcastReceiver();
        // The receiver is stored only if registered returns non-null; otherwise the word is not
        // tracked. A receiver still pending for the same word is unregistered as it is replaced.
        if (captionObject.registered(receiver) != null) {
            CaptionBroadcastReceiver previous = (CaptionBroadcastReceiver) receivers.put(String.valueOf(word.getId()), receiver);
            if (previous != null) {
                captionObject.unRegistered(previous);
            }
            receiver.setWordInfo(word);
            return receiver;
        }
        return null;
    }

    public final void notifySuccessIfDone() {

        // Fires once no receiver is still registered. Clearing the listener means
        // onSuccess runs at most once per handler.
        if (receivers.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
                listener = null;
            }
        }
    }

    /**
     * Does nothing when no receiver is stored for the word's id.
     */
    public void unregisterReceiver(WordInfoExt word) {

        CaptionBroadcastReceiver receiver = (CaptionBroadcastReceiver) receivers.remove(String.valueOf(word.getId()));
        if (receiver != null) {
            word.getCaption().unRegistered(receiver);
        }
    }

    /**
     * Inner, non-static class so onReceive can call refreshWord on the owning handler; wordInfo
     * stays null until registerReceiver sets it, and a broadcast before then is ignored.
     */
    public class CaptionBroadcastReceiver extends BroadcastReceiver {

        public WordInfoExt wordInfo;

        private CaptionBroadcastReceiver() {
        }

        public void setWordInfo(WordInfoExt wordInfo) {
            this.wordInfo = wordInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordInfo != null) {
                    refreshWord(wordInfo);
                }
            }
        }
    }
}
