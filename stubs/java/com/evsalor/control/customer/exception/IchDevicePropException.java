package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchDevicePropException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchDevicePropException extends RuntimeException {
    public IchDevicePropException() {
    }

    public IchDevicePropException(String message) {
        super(message);
    }
}
