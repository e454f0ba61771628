package com.pelvovik.listener;

/**
 * A screen that plays a video: seek, pause, and the playing state and position (milliseconds).
 */
public interface VideoListener {
    void onSeekTo(int position, boolean smooth);

    void onVideoPause();

    boolean isPlaying();

    int getCurrentPosition();
}
