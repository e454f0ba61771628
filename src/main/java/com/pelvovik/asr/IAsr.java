/*
 * Contract for a recognizer: it transcribes an audio file and sends the result to a listener, or
 * it is cancelled.
 */
package com.pelvovik.asr;

import android.content.Context;

public interface IAsr {
    void startRecognition(Context context, IAsrListener listener,String audioPath);
    void cancel();
}
