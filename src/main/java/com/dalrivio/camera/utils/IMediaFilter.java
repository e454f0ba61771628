package com.dalrivio.camera.utils;

/**
 * Receives the tone panel's edits: value changes preview, onChange commits.
 */
public interface IMediaFilter {
    /**
     * Commits the current parameters.
     */
    void onChange();

    IMediaParamImp getMediaParam();

    /**
     * A drag on the parameter named by type starts from value.
     */
    void onParamChange(int type, float value);

    /**
     * Previews a new value without committing it.
     */
    void onValueChange(float value);
}
