package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

/**
 * getMusicInfo is separate from MusicListener's getSoundInfo; the two are not interchangeable.
 */
public interface BeatsListener {
    void onApply();

    void onClose();

    SoundInfo getMusicInfo();
}
