package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchInvalidArgumentException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchInvalidArgumentException extends RuntimeException {
    public IchInvalidArgumentException() {
    }

    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
