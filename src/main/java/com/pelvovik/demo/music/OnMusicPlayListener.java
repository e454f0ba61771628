/*
 * Receives playback progress updates and notice that playback started or stopped.
 */
package com.pelvovik.demo.music;

public interface OnMusicPlayListener {

    void onPlayProgress(String content, String value, float seconds);

    void onPlayStateChanged(boolean playing);
}
