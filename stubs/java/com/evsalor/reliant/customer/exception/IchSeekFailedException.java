package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchSeekFailedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchSeekFailedException extends RuntimeException {
    public IchSeekFailedException() {
    }

    public IchSeekFailedException(String message) {
        super(message);
    }
}
