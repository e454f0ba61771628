package com.pelvovik.utils.helper;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.VideoOb;

/**
 * The editor's tag of a clip, made from its current trim when the clip has none yet.
 */
public class VideoObHelper {

    public static VideoOb getVideoOb(MediaObject mediaObject) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            return (VideoOb) tag;
        }
        VideoOb videoOb = new VideoOb(mediaObject);
        mediaObject.setTag(videoOb);
        return videoOb;
    }
}
