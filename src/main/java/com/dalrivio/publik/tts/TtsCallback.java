package com.dalrivio.publik.tts;

/**
 * Results of a dubbing synthesis; the caption tool reacts to none of them yet.
 */
public interface TtsCallback {
}
