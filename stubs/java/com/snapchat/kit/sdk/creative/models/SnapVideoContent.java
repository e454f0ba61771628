package com.snapchat.kit.sdk.creative.models;

import com.snapchat.kit.sdk.creative.media.SnapMediaFactory;

/** Stand-in for Snap Kit's video content (not served). */
public class SnapVideoContent extends SnapContent {
    public SnapVideoContent(SnapMediaFactory.SnapVideoFile video) {
        super(video.file, "video/*");
    }
}
