package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

/**
 * getSoundInfo2 is separate from MusicListener's getSoundInfo; the two are not interchangeable.
 */
public interface BeatsListener {
    void onApply();

    void onClose();

    SoundInfo getSoundInfo2();
}
