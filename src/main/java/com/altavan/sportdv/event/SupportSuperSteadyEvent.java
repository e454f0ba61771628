package com.altavan.sportdv.event;

import com.altavan.sportdv.db.entity.MediaBean;

/**
 * Posted on RxBus when a camera file is found to support super-steady stabilisation; the album
 * updates that file's entry.
 */
public class SupportSuperSteadyEvent {
    private final MediaBean mediaBean;

    public SupportSuperSteadyEvent(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }
}
