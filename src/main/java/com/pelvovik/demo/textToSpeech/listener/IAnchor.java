/*
 * Exposes an item's voice and text, and a confirmation callback.
 */
package com.pelvovik.demo.textToSpeech.listener;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

public interface IAnchor {

    ItemVoice getVoice();

    String getText();

    void setVoice(ItemVoice voice);

    void onSure();
}
