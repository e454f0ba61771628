package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchPauseFailedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchPauseFailedException extends RuntimeException {
    public IchPauseFailedException() {
    }

    public IchPauseFailedException(String message) {
        super(message);
    }
}
