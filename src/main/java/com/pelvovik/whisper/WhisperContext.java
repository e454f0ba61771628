/*
 * Owns a native recognizer handle, where 0 means none. free and stop zero it, so a second call
 * does nothing, and transcribe turns native text segments into ResultText objects.
 */
package com.pelvovik.whisper;

import java.util.ArrayList;

public class WhisperContext {
    public long nativeContext;

    public WhisperContext(long nativeContext) {
        this.nativeContext = nativeContext;
    }

    public void free() {
        if (nativeContext != 0) {
            WhisperLib.freeContext(nativeContext);
            nativeContext = 0;
        }
    }

    public void stop() {
        if (nativeContext != 0) {
            WhisperLib.stopContext(nativeContext);
            nativeContext = 0;
        }
    }

    /**
     * Returns null if the handle was zeroed, as stop does, while fullTranscribe ran; null segments
     * are skipped.
     */
    public ArrayList<ResultText> transcribe(float[] audioData) {
        WhisperLib.fullTranscribe(nativeContext, audioData);
        if (nativeContext == 0) {
            return null;
        }
        ArrayList<ResultText> results = new ArrayList<>();
        int textCount = WhisperLib.getTextSegmentCount(nativeContext);
        for (int i = 0; i < textCount; i++) {
            String sentence = WhisperLib.getTextSegment(nativeContext, i);
            if (sentence != null) {
                results.add(new ResultText(sentence));
            }
        }
        return results;
    }
}
