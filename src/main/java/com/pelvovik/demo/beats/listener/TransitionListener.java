package com.pelvovik.demo.beats.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * getMaxTransitionDuration is a float, unlike the int volume in VolumeListener.
 */
public interface TransitionListener {
    void setPlaying(boolean playing);

    ArrayList<Scene> getSceneList();

    VirtualVideo getVirtualVideo();

    float getMaxTransitionDuration();

    Scene getScene();

    void onSure();
}
