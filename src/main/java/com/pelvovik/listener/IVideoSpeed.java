package com.pelvovik.listener;

/**
 * Toggles speed editing and reports speed changes, without passing a value.
 */
public interface IVideoSpeed {
    void setSpeedEnabled(boolean enable);
    void onSpeedChanged();
}
