/*
 * Two flags hold the state: start5 sets recording and resumes the control, pause and resume return
 * false unless recording and in the other state, and stop acts only while recording; audio setters
 * just store values.
 */
package com.welnelin.screen;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.welnelin.api.CaptureInfo;
import com.welnelin.api.MusicFilterType;
import com.welnelin.api.StateListener;

/**
 * Stand-in for the screen-capture engine (native libScreenRecorder behind Recorder, not in the
 * sources): keeps the capture state CaptureManager reads and reports start and stop through the
 * RecordControl it is handed; it captures no frames and writes no file.
 */
public class ScreenCapture {

    private final Context context;
    private final StateListener stateListener;
    private RecordControl control;
    private CaptureInfo captureInfo;
    private boolean recording;
    private boolean paused;
    private boolean audioMute;
    private int recordVolume = 100;
    private int micVolume = 100;
    private int audioDelay;
    private MusicFilterType musicFilter = MusicFilterType.MUSIC_FILTER_NORMAL;

    public ScreenCapture(Context context, StateListener stateListener) {
        this.context = context;
        this.stateListener = stateListener;
    }

    public void start5(CaptureInfo captureInfo, RecordControl control, MediaProjection projection) {
        this.captureInfo = captureInfo;
        this.control = control;
        recording = true;
        paused = false;
        control.resume();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean pauseRecording() {
        if (!recording || paused) {
            return false;
        }
        paused = true;
        return true;
    }

    public boolean resumeRecording() {
        if (!recording || !paused) {
            return false;
        }
        paused = false;
        return true;
    }

    public void setRecordVolume(int volume) {
        recordVolume = volume;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public void setMicVolume(int volume) {
        micVolume = volume;
    }

    public void setMusicFilter(MusicFilterType filterType, int value) {
        musicFilter = filterType;
    }

    public boolean setAudioDelay(int type) {
        audioDelay = type;
        return true;
    }

    public void stop(boolean hasStat, boolean hasAe) {
        if (!recording) {
            return;
        }
        recording = false;
        paused = false;
        control.pause();
    }
}
