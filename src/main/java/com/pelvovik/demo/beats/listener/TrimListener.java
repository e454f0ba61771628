/*
 * Trim and close callbacks, plus a getter for a SoundInfo.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

public interface TrimListener {
    void onTrim();

    void onClose();

    SoundInfo getSoundInfo();
}
