package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchListenerNotExistsException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchListenerNotExistsException extends RuntimeException {
    public IchListenerNotExistsException() {
    }

    public IchListenerNotExistsException(String message) {
        super(message);
    }
}
