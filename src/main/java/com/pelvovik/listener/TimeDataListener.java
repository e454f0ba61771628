/*
 * Gives timeline code the editor view and video, the current position and seeking, and tells it
 * when items of type T change.
 */
package com.pelvovik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

public interface TimeDataListener<T> {
    VirtualVideoView getEditorView();

    VirtualVideo getEditorVideo();

    void onDataChanged(T t, boolean isRenew);

    int getCurrentPosition();

    void seekTo(int pts);
}
