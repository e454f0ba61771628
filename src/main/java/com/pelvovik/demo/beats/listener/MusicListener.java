/*
 * Supplies one SoundInfo on request through its only method.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

public interface MusicListener {
    SoundInfo getSoundInfo();
}
