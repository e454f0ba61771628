/*
 * Sets and reads an integer volume, and signals confirmation.
 */
package com.pelvovik.demo.beats.listener;

public interface VolumeListener {
    void setVolume(int voice);

    int getVolume();

    void onSure();
}
