package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchStreamNotRunningException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchStreamNotRunningException extends RuntimeException {
    public IchStreamNotRunningException() {
    }

    public IchStreamNotRunningException(String message) {
        super(message);
    }
}
