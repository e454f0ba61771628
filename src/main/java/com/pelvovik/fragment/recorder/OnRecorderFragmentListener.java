package com.pelvovik.fragment.recorder;

/**
 * The recorder screen hosting a filter or toning panel: told when the panel is confirmed.
 */
public interface OnRecorderFragmentListener {
    void onSure();
}
