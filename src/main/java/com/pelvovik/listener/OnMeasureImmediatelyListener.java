package com.pelvovik.listener;

/**
 * Told when the captions have been measured.
 */
public interface OnMeasureImmediatelyListener {
    void onSuccess();
}
