package com.dalrivio.publik.tts;

/**
 * Told when the dubbing preview has finished playing.
 */
public interface AudioPlayerCallback {
    void onPlayEnd();
}
