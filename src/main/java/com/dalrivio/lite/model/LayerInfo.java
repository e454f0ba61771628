package com.dalrivio.lite.model;

/**
 * One scene of the lite MV's album timeline, in seconds: its length, where it starts on the MV's
 * timeline (after the template's lead-in), and the summed length of the scenes before it.
 */
public class LayerInfo {
    private final float duration;
    private final float startTime;
    private final float sceneStart;

    public LayerInfo(float duration, float startTime, float sceneStart) {
        this.duration = duration;
        this.startTime = startTime;
        this.sceneStart = sceneStart;
    }

    public float getDuration() {
        return duration;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getSceneStart() {
        return sceneStart;
    }
}
