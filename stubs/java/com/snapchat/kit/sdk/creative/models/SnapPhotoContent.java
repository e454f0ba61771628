package com.snapchat.kit.sdk.creative.models;

import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;

/** Stand-in for Snap Kit's photo content (not served). */
public class SnapPhotoContent extends SnapContent {
    public SnapPhotoContent(SnapMediaFactory.SnapPhotoFile photo) {
        super(photo.file, "image/*");
    }
}
