package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchInvalidSessionException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchInvalidSessionException extends RuntimeException {
    public IchInvalidSessionException() {
    }

    public IchInvalidSessionException(String message) {
        super(message);
    }
}
