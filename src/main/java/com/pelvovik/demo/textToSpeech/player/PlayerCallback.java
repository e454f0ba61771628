/*
 * Supplies timing, volume, speed, mix and filter values for playback.
 */
package com.pelvovik.demo.textToSpeech.player;

public interface PlayerCallback {

    float getStartTime();

    float getVolume();

    float getSpeed();

    int getMixFactor();

    float getBaseTime();

    float getFilterStrength();

}
