/*
 * Gives callers the editor's VirtualVideo, its view, the current scene, the playback position and
 * the scene list.
 */
package com.dalrivio.publik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;

import java.util.List;

public interface VideoHandleListener {
    VirtualVideo getEditorVideo();

    Scene getCurrentScene();

    VirtualVideoView getEditor();

    int getCurrentPosition();

    List getSceneList();
}
