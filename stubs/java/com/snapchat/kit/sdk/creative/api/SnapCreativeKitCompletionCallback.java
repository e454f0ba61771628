package com.snapchat.kit.sdk.creative.api;

/** Stand-in for Snap Kit's send result callback (not served). */
public interface SnapCreativeKitCompletionCallback {
    void onSendSuccess();

    void onSendFailed(SnapCreativeKitSendError error);
}
