package com.evsalor.reliant.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchDeviceException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchDeviceException extends RuntimeException {
    public IchDeviceException() {
    }

    public IchDeviceException(String message) {
        super(message);
    }
}
