package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchListenerExistsException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchListenerExistsException extends RuntimeException {
    public IchListenerExistsException() {
    }

    public IchListenerExistsException(String message) {
        super(message);
    }
}
