package com.snapchat.kit.sdk.creative.exceptions;

/** Stand-in for Snap Kit's media error (not served): the file cannot be sent. */
public class SnapMediaSizeException extends Exception {
    public SnapMediaSizeException(String message) {
        super(message);
    }
}
