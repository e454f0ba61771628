/*
 * Keeps the on-screen frame of one caption in step with changes to that caption. registerReceiver
 * attaches a CaptionBroadcastReceiver to the caption unless the caption sizes itself, and stores
 * the key the caption returns. When a LabelStatusUpdatedIntent arrives, the word is refreshed and
 * updateDrawRect recomputes the rotated corners through SubtitleFragmentHelper. It does this only
 * while the position reported by OnWordListener lies within the word's start and end. Call setWord
 * and setDrawRect before events arrive, and call unregisterReceiver with the same word to detach.
 */
package com.dalrivio.publik.fragment.subtitle.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.ui.CaptionDrawRect;

public class EditDragHandler implements PreviewPositionListener {

    public final Context context;
    public WordInfoExt word;
    public final OnWordListener wordListener;
    public CaptionDrawRect drawRect;
    public CaptionBroadcastReceiver receiver;


    public EditDragHandler(Activity context, OnWordListener wordListener) {
        this.context = context;
        this.wordListener = wordListener;
    }

    /**
     * A null word is ignored and the previous word is kept.
     */
    public void setWord(WordInfoExt word) {
        if (word == null) {
            return;
        }
        this.word = word;
    }

    /**
     * With a word set, this detaches any existing receiver and returns a new one that is not yet
     * registered and has no key; with no word it returns the current receiver, which may be null.
     */
    public BroadcastReceiver obtainReceiver() {
        if (word != null) {
            if (receiver != null) {
                unregisterReceiver(word);
            }
            receiver = new CaptionBroadcastReceiver();
        }
        return receiver;
    }

    public void updateDrawRect(int currentPosition) {
        // The time check includes both ends; with no word or no frame nothing changes.
        if (word != null && drawRect != null && word.getStart() <= currentPosition && word.getEnd() >= currentPosition) {
            float angle = word.getCaption().getRotateCaption();
            drawRect.setAngle(angle);
            drawRect.setDrawRect(SubtitleFragmentHelper.getCornerPoints(word.getCaption(), drawRect));
        }
    }

    public void registerReceiver(WordInfoExt word) {
        // Captions that size themselves get no receiver, and the receiver field is left as it was.
        if (word == null || word.getCaption().isAutoSize()) {
            return;
        }
        receiver = new CaptionBroadcastReceiver();
        String registeredKey = word.getCaption().registered(receiver);
        receiver.setRegisteredKey(registeredKey);
    }

    public void setDrawRect(CaptionDrawRect drawRect) {
        this.drawRect = drawRect;
    }

    public void unregisterReceiver(WordInfoExt word) {
        if (receiver != null && word != null) {
            word.getCaption().unRegistered(receiver);
        }
        // The field is cleared even when no word was given.
        receiver = null;
    }

    /**
     * An inner class, so it can read the handler's current word and call updateDrawRect.
     */
    public class CaptionBroadcastReceiver extends BroadcastReceiver {

        public String registeredKey;

        public void setRegisteredKey(String registeredKey) {
            this.registeredKey = registeredKey;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other intent is ignored.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (word != null) {
                    word.refresh();
                }
                updateDrawRect(wordListener.getCurrentPosition());
            }
        }
    }

    public interface OnWordListener {
        int getCurrentPosition();
    }
}
