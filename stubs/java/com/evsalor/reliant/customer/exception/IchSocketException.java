package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchSocketException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchSocketException extends RuntimeException {
    public IchSocketException() {
    }

    public IchSocketException(String message) {
        super(message);
    }
}
