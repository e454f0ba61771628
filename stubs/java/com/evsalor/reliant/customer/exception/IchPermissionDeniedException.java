package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchPermissionDeniedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchPermissionDeniedException extends RuntimeException {
    public IchPermissionDeniedException() {
    }

    public IchPermissionDeniedException(String message) {
        super(message);
    }
}
