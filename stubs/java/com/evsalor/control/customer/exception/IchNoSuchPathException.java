package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchNoSuchPathException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchNoSuchPathException extends RuntimeException {
    public IchNoSuchPathException() {
    }

    public IchNoSuchPathException(String message) {
        super(message);
    }
}
