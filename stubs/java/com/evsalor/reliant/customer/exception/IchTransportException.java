package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchTransportException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchTransportException extends RuntimeException {
    public IchTransportException() {
    }

    public IchTransportException(String message) {
        super(message);
    }
}
