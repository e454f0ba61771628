package com.alvaza.models;

/** Kind of a MediaObject's source. */
public enum MediaType {
    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE
}
