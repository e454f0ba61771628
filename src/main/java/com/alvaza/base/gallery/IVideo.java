package com.alvaza.base.gallery;

/** A video of the device gallery. */
public interface IVideo extends IImage {

    /** Length in milliseconds. */
    long getDuration();
}
