package com.snapchat.kit.sdk.creative.api;

/** Stand-in for Snap Kit's send errors (not served). */
public enum SnapCreativeKitSendError {
    SNAPCHAT_NOT_INSTALLED
}
