/*
 * Contract a TTS handler uses to read its text, sort id and TTSItem from the host, and to set a
 * language key.
 */
package com.pelvovik.fragment.subtitle.tts;

import com.pelvovik.model.tts.TTSItem;

public interface Callback {
    void setLanguageKey(String key);

    /**
     * 获取要合成的文本内容
     */
    String getText();

    String getSortId();

    void reset();

    TTSItem getTTSItem();
}
