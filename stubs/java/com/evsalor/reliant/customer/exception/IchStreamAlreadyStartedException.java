package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchStreamAlreadyStartedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchStreamAlreadyStartedException extends RuntimeException {
    public IchStreamAlreadyStartedException() {
    }

    public IchStreamAlreadyStartedException(String message) {
        super(message);
    }
}
