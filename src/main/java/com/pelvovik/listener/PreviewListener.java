/*
 * Adds completion, playing-state and prepared events to PreviewPositionListener.
 */
package com.pelvovik.listener;

public interface PreviewListener extends PreviewPositionListener{

    void onCompletion();
    void onPlayingChanged(boolean b);
    void onPrepared();

}
