/*
 * Callbacks a decoder uses to report each decoded frame's timestamp, completion, or an error.
 */
package com.altavan.supersteady.decoder;

public interface VideoDecoderListener {
    void onComplete();

    void onFrame(long presentationTimeUS);

    void onError(Exception e);
}
