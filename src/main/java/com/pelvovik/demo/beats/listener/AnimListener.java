package com.pelvovik.demo.beats.listener;

import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * getSceneList returns a raw ArrayList; callers cast each element to Scene.
 */
public interface AnimListener {
    void onVideoPause();

    void setPlaying(boolean playing);

    Scene getScene();

    ArrayList getSceneList();

    void onSure();
}
