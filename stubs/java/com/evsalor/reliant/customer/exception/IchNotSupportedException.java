package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchNotSupportedException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchNotSupportedException extends RuntimeException {
    public IchNotSupportedException() {
    }

    public IchNotSupportedException(String message) {
        super(message);
    }
}
