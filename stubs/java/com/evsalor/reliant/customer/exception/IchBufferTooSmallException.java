package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchBufferTooSmallException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchBufferTooSmallException extends RuntimeException {
    public IchBufferTooSmallException() {
    }

    public IchBufferTooSmallException(String message) {
        super(message);
    }
}
