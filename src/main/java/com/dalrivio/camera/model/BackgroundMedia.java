package com.dalrivio.camera.model;

import com.alvaza.models.MediaObject;

/**
 * A picture or video of an AE template shown behind the camera picture.
 */
public class BackgroundMedia {
    private final MediaObject mediaObject;

    public BackgroundMedia(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * A new copy each time, so the recorder can change it without touching the template.
     */
    public MediaObject toMediaObject() {
        return new MediaObject(mediaObject);
    }
}
