/*
 * Extends the anchor contract with range updates, a background query and applying edited text.
 */
package com.pelvovik.demo.textToSpeech.listener;

import com.pelvovik.fragment.subtitle.tts.ItemText;

public interface TTSListener extends IAnchor {

    void updateRange(int type, float newInpoint, float newOutPoint, int duration, int progress, int drawedProgress);

    boolean isBackground();

    void applyText(ItemText itemText);
}
