/*
 * Gives export code durations, the scene list, and a hook to pause the video.
 */
package com.pelvovik.listener;

import java.util.List;

public interface VideoExportListener {
    float getEditDuration();
    int getDuration();

     List getSceneList();

    void onVideoPause();
}
