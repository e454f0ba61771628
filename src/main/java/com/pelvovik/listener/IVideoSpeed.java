package com.pelvovik.listener;

/**
 * Toggles speed editing and reports speed changes, without passing a value.
 */
public interface IVideoSpeed {
    void setSpeedEnabled(boolean enable);
    void onSpeedChanged();

    void onSceneMediaChanged();

    /**
     * Frame interpolation finished; applied is false when it was not applied.
     */
    void onInterpolationApplied(boolean applied);
}
