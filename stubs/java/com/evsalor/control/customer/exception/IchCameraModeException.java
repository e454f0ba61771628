package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchCameraModeException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchCameraModeException extends RuntimeException {
    public IchCameraModeException() {
    }

    public IchCameraModeException(String message) {
        super(message);
    }
}
