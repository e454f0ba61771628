package com.snapchat.kit.sdk.creative.exceptions;

/** Stand-in for Snap Kit's sticker error (not served): the sticker file cannot be used. */
public class SnapStickerSizeException extends Exception {
    public SnapStickerSizeException(String message) {
        super(message);
    }
}
