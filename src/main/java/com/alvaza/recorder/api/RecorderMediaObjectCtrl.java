package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

/** Control of a media object (picture or video) on the camera preview. */
public interface RecorderMediaObjectCtrl extends RecorderResourceCtrlBase {

    MediaObject getMediaObject();

    boolean isBackground();

    MediaObject setTimelineRange(float start, float end);
}
