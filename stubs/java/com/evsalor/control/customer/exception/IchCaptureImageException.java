package com.evsalor.control.customer.exception;

/**
 * Stand-in for the action-camera SDK's IchCaptureImageException (the vendor SDK is not served): raised by the stand-in
 * SDK where the SDK raises it.
 */
public class IchCaptureImageException extends RuntimeException {
    public IchCaptureImageException() {
    }

    public IchCaptureImageException(String message) {
        super(message);
    }
}
