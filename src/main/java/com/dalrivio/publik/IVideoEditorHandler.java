package com.dalrivio.publik;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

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
}
