/*
 * Extends VideoListener with what an edit screen's preview exposes. That covers the player view
 * and its container, the video, the scenes and the duration, plus the edit data handler. Position
 * listeners are registered and unregistered through it.
 */
package com.pelvovik.listener;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.pelvovik.handler.edit.EditDataHandler;

import java.util.List;

public interface BaseVideoHandlerListener extends VideoListener {

    void registerPositionListener(PreviewPositionListener positionListener);

    void unregisterPositionListener(PreviewPositionListener positionListener);

    void refreshPreview();

    FrameLayout getContainer();

    VirtualVideoView getEditor();

    void setPreviewEnabled(boolean b);

    /**
     * A raw List, so callers must cast its elements.
     */
    List getSceneList();

    VirtualVideo getEditorVideo();

    int getDuration();

    /**
     * The handler that holds the edit's data (clips, captions, stickers, audio...).
     */
    EditDataHandler getParamHandler();

    void onSure(boolean show);
}
