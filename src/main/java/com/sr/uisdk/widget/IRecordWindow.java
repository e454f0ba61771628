package com.sr.uisdk.widget;

/**
 * A floating window that shows the recording state.
 */
public interface IRecordWindow {
    void setRecording(boolean isRecording);

    void setPaused(boolean paused);

    void setProgress(int progress);
}
