/*
 * Lets an animation panel pause or toggle playback, read the current scene and the scene list, and
 * confirm.
 */
package com.pelvovik.demo.beats.listener;

import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface AnimListener {
    void onVideoPause();

    void setPlaying(boolean playing);

    Scene getScene();

    ArrayList<Scene> getSceneList();

    void onSure();
}
