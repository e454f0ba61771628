package com.pelvovik.fragment.subtitle.helper.callback;

/**
 * Reports playback start, or failure as a alvaza TTS Error.
 */
public interface TTSListener {

    /**
     * 开始播放
     */
    void onStart();

    /**
     * 错误
     */
    void onError(com.alvaza.tts.constant.Error err);
}
