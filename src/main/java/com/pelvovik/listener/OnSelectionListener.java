/*
 * Reports a chosen AudioMusicInfo, or that the selection was cancelled.
 */
package com.pelvovik.listener;

import com.pelvovik.model.AudioMusicInfo;

public interface OnSelectionListener {
    void onSelected(AudioMusicInfo it);
    void onCancel();
}
