/*
 * Wraps RecorderConfig: setVideoSize2 writes the output size into its VideoParams, and the getters
 * read sizes and aspect ratio back from it. The overrides of applyChange, getAudioConfig and
 * getVideoConfiguration just delegate to the parent.
 */
package com.alvaza.recorder;

import recorder.request.AudioParams;
import recorder.request.VideoParams;

import com.alvaza.recorder.api.RecorderConfig;

class VideoRecorderConfig extends RecorderConfig {

    public VideoRecorderConfig() {
    }

    public void setVideoSize2(int width, int height) {
        getVideoConfiguration().setOutputSize(width, height);
    }

    @Override
    public void applyChange(RecorderConfig configuration) {
        super.applyChange(configuration);
    }

    public int getConfiguredWidth() {
        return getVideoConfiguration().getOutputHeight();
    }

    public int getMaxConfiguredSize() {
        // Returns the larger output side whichever getter supplies it, for example 720 and 1280
        // give 1280.
        return Math.max(getConfiguredHeight(), getConfiguredWidth());
    }

    public int getConfiguredHeight() {
        return getVideoConfiguration().getOutputWidth();
    }

    public float getVideoScale() {
        return getVideoConfiguration().getAspectRatio();
    }

    @Override
    public AudioParams getAudioConfig() {
        return super.getAudioConfig();
    }

    @Override
    public VideoParams getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    @Override
    public int getVideoHeight() {
        return getVideoConfiguration().getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return getVideoConfiguration().getVideoWidth();
    }

    public int getMaxVideoSide() {
        // Uses the video width and height, not the output size set by setVideoSize2.
        return Math.max(getVideoWidth(), getVideoHeight());
    }
}
