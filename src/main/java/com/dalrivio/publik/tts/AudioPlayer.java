package com.dalrivio.publik.tts;

/**
 * Plays the dubbing preview and tells its callback when playback ends.
 */
public class AudioPlayer {
    private final AudioPlayerCallback callback;

    public AudioPlayer(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    /** Ends the preview; the callback hears it as the end of playback. */
    public void stop() {
        if (callback != null) {
            callback.onPlayEnd();
        }
    }
}
