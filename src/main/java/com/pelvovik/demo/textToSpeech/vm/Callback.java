package com.pelvovik.demo.textToSpeech.vm;

/**
 * Outcome of one synthesis run. onSuccess and onFailed are raised only for the first chunk.
 */
public interface Callback {
    void onSuccess();


    void onComplete();

    /**
     * @param error 错误类型
     * @param msg   错误信息
     */
    void onFailed(com.alvaza.tts.constant.Error error, String msg);
}
