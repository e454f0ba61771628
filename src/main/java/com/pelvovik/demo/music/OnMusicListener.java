/*
 * Callbacks from the music picker: closing it, or choosing a sound.
 */
package com.pelvovik.demo.music;

import com.pelvovik.model.SoundInfo;

public interface OnMusicListener {
    void onClose();

    void onSoundSelected(SoundInfo info);
}
