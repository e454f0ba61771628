package com.dalrivio.publik;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.pelvovik.utils.SysAlertDialog;

/**
 * What an editing screen offers the tool fragments it hosts: its player (play, pause, seek,
 * position and duration in ms), the video being edited, the preview's container, position
 * listeners, and confirming or cancelling the tool.
 */
public interface IVideoEditorHandler {

    /**
     * The preview's progress as the player reports it.
     */
    interface EditorPreviewPositionListener {

        /**
         * The preview is at position of total (ms).
         */
        void onEditorGetPosition(int position, int total);

        void onEditorPrepared();

        void onEditorPreviewComplete();
    }

    VirtualVideoView getEditor();

    VirtualVideo getEditorVideo();

    FrameLayout getContainer();

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    /**
     * Rebuilds the preview from the edited video.
     */
    void reload(boolean isPlay);

    void registerPositionListener(EditorPreviewPositionListener listener);

    void unregisterPositionListener(EditorPreviewPositionListener listener);

    /**
     * The tool's changes are kept.
     */
    void onSure();

    /**
     * The tool's changes are dropped.
     */
    void cancel();

    /**
     * Closes the loading dialog the screen shows while its preview is built.
     */
    default void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Previews start..end (ms); a non-negative index is the position to return to. By default
     * playback starts at start.
     */
    default void playRange(int index, int start, int end) {
        seekTo(start);
        start();
    }
}
