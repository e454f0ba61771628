package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchNoSDCardException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchNoSDCardException extends RuntimeException {
    public IchNoSDCardException() {
    }

    public IchNoSDCardException(String message) {
        super(message);
    }
}
