package com.alvaza.tts;

import com.alvaza.tts.constant.Error;

import java.util.List;

/**
 * What a synthesis reports: the words it spoke, then the audio file, or the failure.
 */
public interface Callback {

    void onSuccess(String path, String key);

    void onText(List<TextNode> list, String key);

    void onFailed(Error error, String message);
}
