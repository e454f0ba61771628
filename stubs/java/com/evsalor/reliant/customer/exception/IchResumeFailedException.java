package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchResumeFailedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchResumeFailedException extends RuntimeException {
    public IchResumeFailedException() {
    }

    public IchResumeFailedException(String message) {
        super(message);
    }
}
