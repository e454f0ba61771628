package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchStreamNotSupportException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchStreamNotSupportException extends RuntimeException {
    public IchStreamNotSupportException() {
    }

    public IchStreamNotSupportException(String message) {
        super(message);
    }
}
