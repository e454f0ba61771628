/*
 * Gives a background panel the video container, the VirtualVideo, the current scene and all
 * scenes, plus a pause callback.
 */
package com.pelvovik.demo.beats.listener;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface BackgroundListener {

    void onVideoPause();

    FrameLayout getContainer();

    VirtualVideo getVirtualVideo();

    Scene getScene();

    ArrayList<Scene> getSceneList();
}
